/*
 * Fragment version of the base screen. It registers with the app's registry and forwards state,
 * dialog, tick and controller calls to a BaseUiProxy built for the host activity, with this
 * fragment as the callback. It adds current-state access, permission requests and network-change
 * listening. All of these do nothing once onDestroy has nulled the proxy.
 */
package com.jy.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;
import com.jy.base.module.BaseModule;

public class BaseFragment extends Fragment implements UiCallback{
    protected BaseModel registry;
    protected BaseUiProxy uiProxy;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, so this relies on onCreate running while the
        // fragment is attached. Inflation, dialogs and permission requests then use that activity.
        BaseApp app = (BaseApp) getActivity().getApplication();
        registry = app.getCore();
        registry.addListener(this);

        uiProxy = app.createDelegate(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registry.removeListener(this);
        // After this, getCurrentState reports 0 and the view getters return null without touching
        // the proxy.
        uiProxy.destroy();
        uiProxy = null;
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
        return null == uiProxy ? null : uiProxy.getStateView(state);
    }

    @Override
    public void onBeforeStateSwitch(int fromState, int toState) {
    }

    @Override
    public void onStateSwitched(int fromState, int toState) {
    }

    /**
     * 0 is the container's index, which switchState never selects, so 0 here means there is no
     * proxy rather than a shown state.
     */
    public final int getCurrentState() {
        return null == uiProxy ? 0 : uiProxy.getCurrentState();
    }

    public final View getViewForState(int state) {
        return null == uiProxy ? null : uiProxy.getViewForState(state);
    }

    /**
     * Throws if getStateView(0) gives no view. The first successful call queues
     * switchState(defaultState) on getHandler(), so set the default state before that runs.
     */
    public View getSchemaView() {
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

    /**
     * Below API level M the callback hears onAllGranted at once. Otherwise the answer must come
     * back through onRequestPermissionsResult to this proxy with the same request code.
     */
    public void requestAppPermissions(String[] permissions,  UiCallback.PermissionCallback callback) {
        if( null != uiProxy ) {
            uiProxy.requestAppPermissions(permissions, callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if( null != uiProxy ) {
            uiProxy.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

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

    /**
     * The registry's completion flag, not the fragment's visibility.
     */
    public boolean isAppActive() {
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

    public <T extends BaseController> T getController(Class<T> clazz, View rootView) {
        return null == uiProxy ? null : uiProxy.getController(clazz, rootView);
    }

    /**
     * Enabling registers a connectivity receiver on the host activity; changes then arrive in
     * onNetworkChanged with the old and new network types.
     */
    public void setNetworkListening(boolean enable) {
        if( null != uiProxy ){
            uiProxy.setNetworkListening(enable);
        }
    }

    @Override
    public void onNetworkChanged(int from, int to) {
    }

    public boolean isUiDestroyed() {
        return null == uiProxy;
    }
}
