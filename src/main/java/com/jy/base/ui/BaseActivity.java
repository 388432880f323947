/*
 * Base Activity that routes its UI work through a BaseUiProxy built by the app: state views,
 * dialogs, ticks, permission results and controllers. onCreate takes the shared registry from the
 * app, registers this activity with it and builds the proxy. onDestroy undoes both and nulls
 * uiProxy, after which the guarded forwarders do nothing or return null. Resume and pause are also
 * reported to the two analytics agents.
 */
package com.jy.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;
import com.jy.base.module.BaseModule;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;

public class BaseActivity extends Activity implements UiCallback {
    protected BaseModel registry;
    protected BaseUiProxy uiProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApp app = (BaseApp) getApplicationContext();

        registry = app.getCore();
        registry.addListener(this);

        // The activity is both the proxy's host and its UiCallback, so the proxy calls back here
        // for state views, the handler, ticks and network changes.
        uiProxy = app.createDelegate(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registry registration is removed before the proxy is destroyed. uiProxy is then
        // nulled, and isUiDestroyed and isActive depend on that null.
        registry.removeListener(this);
        uiProxy.destroy();
        uiProxy = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics resume here pairs with a pause in onPause; HiidoSDK also receives the
        // current user id from BaseApp.
        MobclickAgent.onResume(this);
        HiidoSDK.instance().onResume(
                ((BaseApp) getApplication()).getCurrentUserId(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        HiidoSDK.instance().onPause(this,
                HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setDefaultState(int state) {
        if( null != uiProxy ) {
            uiProxy.setDefaultState(state);
        }
    }

    public void switchState(int state) {
        if( null != uiProxy ) {
            uiProxy.switchState(state);
        }
    }

    @Override
    public View getStateView(int state) {
        // The proxy calls back here when switchState first needs a view. Unless a subclass
        // overrides this, the proxy inflates the layout it lists for that state.
        return null == uiProxy ? null : uiProxy.getStateView(state);
    }

    @Override
    public void onBeforeStateSwitch(int fromState, int toState) {
    }

    @Override
    public void onStateSwitched(int fromState, int toState) {
    }

    public final View getViewForState(int state) {
        return null == uiProxy ? null : uiProxy.getViewForState(state);
    }

    public View getRootView() {
        // Returns the state-0 container. The first call also queues a switch to the default state,
        // so setDefaultState must be called before that queued switch runs.
        return null == uiProxy ? null : uiProxy.getSchemaView();
    }

    public final void displayDialog(int dialogId, String title, String meta) {
        if( null != uiProxy ) {
            uiProxy.displayDialog(dialogId, title, meta);
        }
    }

    public final void hideDialog(int dialogId) {
        if( null != uiProxy ) {
            uiProxy.hideDialog(dialogId);
        }
    }

    public void setDialogListener(int dialogId, UiCallback.DialogCallback listener) {
        if( null != uiProxy ) {
            uiProxy.setDialogListener(dialogId, listener);
        }
    }

    @Override
    public void setDialogListener(int state, int dialogId, UiCallback.DialogCallback listener) {
        if( null != uiProxy ){
            uiProxy.setDialogListener(state, dialogId, listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if( null != uiProxy ) {
            uiProxy.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The proxy posts ticks and its deferred default-state switch on this handler, so they run on
     * the registry's main handler.
     */
    @Override
    public Handler getHandler() {
        // return deputy handler
        return registry.getMainHandler();
    }

    public void startTick(float seconds) {
        if( null != uiProxy ) {
            uiProxy.startTick(seconds);
        }
    }

    @Override
    public void onTick() {
    }

    public void stopTick() {
        if( null != uiProxy ) {
            uiProxy.stopTick();
        }
    }

    public boolean isAppActive() {
        // Reports the registry's completion flag, not whether this activity is in the foreground.
        return registry.isComplete();
    }

    public BaseModel getRegistry() {
        return registry;
    }

    public <T extends BaseModule> T getModule(Class<T> module) {
        return registry.getModule(module);
    }

    @Override
    public void onStepDone(int step, int mask, int total) {
    }

    @Override
    public boolean isActive() {
        return !isUiDestroyed();
    }

    @Override
    public void onNetworkChanged(int from, int to) {
    }

    /**
     * The proxy caches controllers per class, so rootView is used only when the first instance is
     * built.
     */
    public <T extends BaseController> T getController(Class<T> clazz, View rootView) {
        return null == uiProxy ? null : uiProxy.getController(clazz, rootView);
    }

    public boolean isUiDestroyed() {
        return null == uiProxy;
    }
}
