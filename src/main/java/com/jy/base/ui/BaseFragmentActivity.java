/*
 * FragmentActivity version of the base screen. onCreate registers with the app's registry and
 * builds a BaseUiProxy with this activity as both host and callback; onDestroy unregisters,
 * destroys the proxy and nulls it. State switching, dialog listeners and permission results reach
 * the proxy only while it exists. Resume and pause are reported to both analytics agents, and the
 * handler comes from the registry.
 */
package com.jy.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;

public class BaseFragmentActivity extends FragmentActivity implements UiCallback {
    protected BaseModel registry;
    protected BaseUiProxy uiProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application to be a BaseApp; the registry and the proxy both come
        // from it.
        BaseApp app = (BaseApp) getApplicationContext();

        registry = app.getCore();
        registry.addListener(this);

        uiProxy = app.createDelegate(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registry.removeListener(this);
        // The proxy's destroy stops ticks, destroys its controllers and unregisters any network
        // receiver while its activity is still set.
        uiProxy.destroy();
        uiProxy = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This analytics resume pairs with the pause in onPause.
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

    /**
     * Ignored after onDestroy. Otherwise the proxy rejects 0 and the current state, and may delay
     * removing the old view until its 360 ms transition ends.
     */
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

    public final View getViewForState(int state) {
        return null == uiProxy ? null : uiProxy.getViewForState(state);
    }

    /**
     * The first call creates the state-0 container and queues a switch to the default state on
     * getHandler().
     */
    public View getRootView() {
        return null == uiProxy ? null : uiProxy.getSchemaView();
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
     * Forwarded so the proxy can match requestCode against its latest request and report any
     * denied permissions to the callback.
     */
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

    @Override
    public void onTick() {
    }

    public boolean isAppActive() {
        return registry.isComplete();
    }

    public BaseModel getRegistry() {
        return registry;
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

    public boolean isUiDestroyed() {
        return null == uiProxy;
    }
}
