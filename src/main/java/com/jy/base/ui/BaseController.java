/*
 * Helper UI piece that a BaseUiProxy builds by reflection through the (Activity, View)
 * constructor, calls onCreate on and destroys together with itself. Each controller gets its own
 * proxy from the app, bound to the host activity, and uses it for ticks and dialog listeners. Its
 * handlers come from the shared registry.
 */
package com.jy.base.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;
import com.jy.base.module.BaseModule;

public class BaseController implements UiCallback {
    protected Activity activity;
    protected View rootView;
    protected BaseUiProxy uiProxy;
    protected BaseModel registry;

    /**
     * Subclasses must keep this two-argument constructor, because getController looks it up by
     * exactly these parameter types.
     */
    public BaseController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        BaseApp app = (BaseApp) this.activity.getApplicationContext();
        this.registry = app.getCore();

        this.uiProxy = app.createDelegate(this.activity, this);
    }

    public void onCreate() {
    }

    public void destroy() {
        // Ticks stop before the proxy is destroyed and nulled. destroy is meant to run once, as
        // the owning proxy's destroy does.
        stopTick();
        uiProxy.destroy();
        uiProxy = null;
    }

    @Override
    public boolean isActive() {
        return !isUiDestroyed();
    }

    @Override
    public Handler getHandler() {
        // return deputy handler
        return registry.getMainHandler();
    }

    // The model's worker thread: controllers run blocking player work there and post back through
    // getHandler() to touch views.
    public Handler getWorkerHandler() {
        return registry.getWorkerHandler();
    }

    @Override
    public void onStepDone(int step, int mask, int total) {
    }

    @Override
    public void onNetworkChanged(int from, int to) {
    }

    /**
     * A controller owns no state views, so any state switch or schema request made through its
     * proxy ends in this exception.
     */
    @Override
    public View getStateView(int state) {
        throw new RuntimeException("controller could not call setupUiForState");
    }

    @Override
    public void onBeforeStateSwitch(int fromState, int toState) {
    }

    @Override
    public void onStateSwitched(int fromState, int toState) {
    }

    public boolean isUiDestroyed() {
        return null == uiProxy;
    }

    public <T extends BaseModule> T getModule(Class<T> module) {
        return registry.getModule(module);
    }

    @Override
    public void setDialogListener(final int state,
                                  final int dialogId,
                                  final UiCallback.DialogCallback listener) {
        if (null != uiProxy) {
            uiProxy.setDialogListener(state, dialogId, listener);
        }
    }

    /**
     * Starts its proxy's tick at this interval. If the proxy is already ticking, only the interval
     * changes, taking effect from the next repost.
     */
    public void setTickInterval(float seconds) {
        if (null != uiProxy) {
            uiProxy.startTick(seconds);
        }
    }

    @Override
    public void onTick() {
    }

    public void stopTick() {
        if (null != uiProxy) {
            uiProxy.stopTick();
        }
    }
}
