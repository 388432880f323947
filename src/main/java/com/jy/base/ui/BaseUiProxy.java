/*
 * Shared UI engine behind the base activity, fragment and controller classes. Views are kept per
 * integer state: state 0 is a container ViewGroup, switchState adds the target state's view into
 * it, and the previous view is removed once the optional transition ends. It also caches dialogs,
 * tracks one outstanding permission request, repeats a tick on the owner's handler, listens for
 * connectivity changes and caches controllers per class. Views and the handler come from the bound
 * UiCallback, so owner and proxy call into each other, and destroy must run when the owner goes
 * away.
 */
package com.jy.base.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jy.base.AppResources;
import com.jy.base.util.AppUtils;
import com.jy.base.util.DisplayUtils;
import com.jy.base.util.LogUtils;
import com.jy.base.util.NetworkUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseUiProxy implements UiCallback {
    protected Activity activity;
    /**
     * Indexed by dialog id; only id 0 is ever stored, by displayDialog.
     */
    protected Dialog[] dialogs;
    protected UiCallback listener;
    /**
     * Read when the switch queued by getSchemaView runs, not when it is queued.
     */
    protected int defaultState;
    /**
     * Animation applies only to switches between states 1 and getStateCount()-1.
     */
    protected boolean animateTransitions = false;

    private boolean ticking = false;
    private long tickInterval = 1;
    private Runnable tickRunnable = null;
    /**
     * Grant result per permission for the latest request on API level M and up. Granted entries
     * are stored up front, and denied ones are overwritten when the system answers.
     */
    private Map<String, Integer> permissionResults;

    /**
     * Runs 1..255 then wraps to 0. A result carrying any other code belongs to an older request.
     */
    private int permissionRequestCode = 0;
    private UiCallback.PermissionCallback permissionCallback;

    private int currentState;
    /**
     * Slot 0 holds the container; slots 1..getStateCount() hold views fetched lazily through
     * listener.getStateView.
     */
    private View[] stateViews;
    private Map<Class, BaseController> controllers;
    private final Object lock = new Object();
    private BroadcastReceiver networkReceiver;
    private boolean networkListening;
    private int lastNetworkType = -1;

    private Animator stateAnimator;
    private View animatedView;

    public BaseUiProxy(Activity activity, UiCallback bind) {
        this.activity = activity;
        listener = bind;

        defaultState = 1;

        // getDialogCount and getStateCount run during construction, before subclass fields are
        // assigned, so they should return values that need no such fields.
        dialogs = new Dialog[getDialogCount()];
        stateViews = new View[getStateCount()+1];
        // Starts on the last slot, so the first switch normally finds no old view to remove. It
        // also never animates, because isValidTransition needs the old state below
        // getStateCount(). With getStateCount() = 3, stateViews has slots 0..3 and currentState
        // begins at 3.
        currentState = getStateCount();

        controllers = new HashMap<>();
    }

    void destroy() {
        // Ticks stop first, then every controller is destroyed and the cache cleared. The network
        // receiver is unregistered before activity is nulled, because unregistering needs the
        // activity.
        stopTick();

        for( BaseController controller : controllers.values() ) {
            controller.destroy();
        }
        controllers.clear();

        if( null != stateAnimator && null != animatedView ){
            stateAnimator.cancel();
        }

        setNetworkListening(false);
        activity = null;
        // Once listener is null, a later animation end and the queued default switch both skip
        // their callbacks.
        listener = null;
    }

    // state transition
    public void setDefaultState(int state) {
        defaultState = state;
    }

    public void switchState(int state) {
        // Repeats are ignored. 0 is rejected because the container cannot be added into itself.
        if( currentState == state ) {
            LogUtils.logger.info("BaseUiProxy switchToState got same state[" + state + "], so will not changed");
            return;
        }
        if( 0 == state ) {
            LogUtils.logger.error("BaseUiProxy switchToState can not to schema state!!!");
            return;
        }
        LogUtils.logger.info("BaseUiProxy switchToState from["+currentState+"] to state["+state+"]");
        // The container is fetched here too, so switchState also works when getSchemaView was
        // never called; without a container nothing changes.
        if( null == stateViews[0] ) {
            stateViews[0] = listener.getStateView(0);
            if( null == stateViews[0] ) {
                LogUtils.logger.error("BaseUiProxy switchToBase schema layout has not been setuped!!!");
                return;
            }
        }

        // A transition still running ends first, so its old view has left the schema before it
        // may be added again.
        if( null != stateAnimator ) {
            if( !stateAnimator.isStarted() ) {
                stateAnimator.start();
            }
            stateAnimator.end();
        }

        // Called before the target view is fetched, so it runs even when that fetch returns null
        // and the switch is abandoned.
        listener.onBeforeStateSwitch(currentState, state);

        if( null == stateViews[state] ) {
            stateViews[state] = listener.getStateView(state);
            if( null == stateViews[state] ) {
                LogUtils.logger.error("BaseUiProxy switchToBase view for state["+state+"] has not been setuped!!!");
                return;
            }
        }

        ((ViewGroup)stateViews[0]).addView(stateViews[state]);

        // The new view now sits in the container, which must be a ViewGroup. The old view stays
        // until animateStateChange removes it, so a view can be added again when its state
        // returns. currentState changes first, so a switch made from onStateSwitched sees the new
        // state.
        int old = currentState;
        currentState = state;

        animateStateChange(old, currentState);
    }

    /**
     * Both states must lie in 1..getStateCount()-1. With 4 states, 1→3 animates, but a switch from
     * the initial state 4 does not.
     */
    private boolean isValidTransition(int oldState, int newState) {
        return oldState > 0 && oldState < getStateCount() &&
                newState > 0 && newState < getStateCount();
    }

    private void animateStateChange(final int oldState, final int newState) {
        // May be null, for example on the first switch.
        final View oldView = stateViews[oldState];

        List<Animator> animators = null;
        if( animateTransitions && null != oldView && isValidTransition(oldState, newState) ){
            animators = new ArrayList<>();
            // The old view fades out and shrinks to a tenth of its size.
            animators.add(ObjectAnimator.ofFloat(oldView, "alpha", 1f, 0f));
            animators.add(ObjectAnimator.ofFloat(oldView, "scaleX", 1f, 0.1f));
            animators.add(ObjectAnimator.ofFloat(oldView, "scaleY", 1f, 0.1f));
        }

        final View newView = stateViews[newState];
        if( animateTransitions && null != newView && isValidTransition(oldState, newState) ) {
            // The new view slides horizontally from half the screen height to its laid-out X.
            float begin = DisplayUtils.getScreenHeight()/2.f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(newView, "X", begin, newView.getX());
            if( null == animators ) {
                animators = new ArrayList<>();
            }
            animators.add(animator);
        }
        if( null != animators && animators.size() > 0 ) {
            final Animator[] set = animators.toArray(new Animator[animators.size()]);
            final AnimatorSet ani = new AnimatorSet();
            ani.playTogether(set);
            ani.setDuration(360);
            // Anchor for the pre-draw hook. The new view is preferred because it was just added to
            // the container.
            final View preDrawView = null != newView ? newView : oldView;
            // Stored so the next switch can finish it first; onAnimationEnd clears it.
            stateAnimator = ani;
            ani.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    stateAnimator = null;
                    if( null != listener && null != oldView ){
                        ((ViewGroup)stateViews[0]).removeView(oldView);
                        // Restored so the view shows again when its state comes back.
                        oldView.setAlpha(1f);
                        oldView.setScaleX(1f);
                        oldView.setScaleY(1f);
                    }
                    if( null != listener ) {
                        listener.onStateSwitched(oldState, newState);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // start the animation once the views have been laid out
            preDrawView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    preDrawView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Not when a later switch has already run the transition to its end.
                    if( stateAnimator == ani ) {
                        ani.start();
                        onTransitionStart(oldState, oldView, newState, newView);
                    }
                    return true;
                }
            });
        }
        else {
            // Without animation the old view leaves at once, and onStateSwitched follows
            // synchronously.
            if( null != listener && null != oldView ){
                ((ViewGroup)stateViews[0]).removeView(oldView);
            }
            if( null != listener ) {
                listener.onStateSwitched(oldState, newState);
            }
        }
    }

    protected void onTransitionStart(int fromState, View fromView, int toState, View toView){}

    @Override
    public View getStateView(int state) {
        int[] layouts = getStateLayouts();
        // Inflates getStateLayouts()[state] when it is positive, else returns null. The array
        // needs an entry for every state requested.
        return layouts[state] > 0 ?  activity.getLayoutInflater().inflate(layouts[state], null) : null;
    }

    @Override
    public void onBeforeStateSwitch(int fromState, int toState) {
    }

    @Override
    public void onStateSwitched(int fromState, int toState){
    }

    public final int getCurrentState() {
        return currentState;
    }

    public final View getViewForState(int state) {
        return stateViews[state];
    }

    public View getSchemaView() {
        // Only when no container exists yet: build it and queue switchState(defaultState) on
        // getHandler(), so the default view appears after the caller has returned the container.
        // The posted run checks listener, so a proxy destroyed in the meantime does nothing.
        if( null == getViewForState(0) ) {
            stateViews[0] = listener.getStateView(0);

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        switchState(defaultState);
                    }
                }
            });
        }
        if( null == getViewForState(0) ){
            throw new RuntimeException("no schema view!");
        }

        return getViewForState(0);
    }

    // dialog usage. will not pop twice
    public void displayDialog(int dialogId, String title, String meta) {
        // Id 0 is a single cached, non-cancelable spinner reused across calls; a null title or
        // message keeps the previous text. Id 1 builds a new alert with a confirm button each time
        // and keeps no reference, so hideDialog cannot close it. Other ids do nothing.
        switch( dialogId ){
            case 0: {
                ProgressDialog dlg = (ProgressDialog) dialogs[dialogId];
                if (null == dlg) {
                    dlg = new ProgressDialog(activity);
                    dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dlg.setCancelable(false);
                    dialogs[dialogId] = dlg;
                }
                if (null != title) {
                    dlg.setTitle(title);
                }
                if (null != meta) {
                    dlg.setMessage(meta);
                }
                dlg.show();
                break;
            }
            case 1: {
                new AlertDialog.Builder(activity)
                        .setTitle(title).setMessage(meta)
                        .setPositiveButton(activity.getString(AppResources.Strings.confirm), null).show();
                break;
            }
        }
    }

    public void hideDialog(int dialogId) {
        // Only a showing dialog is dismissed and dropped from the cache. The next displayDialog(0)
        // then builds a new one.
        if( null != dialogs[dialogId] && dialogs[dialogId].isShowing() ) {
            dialogs[dialogId].dismiss();
            dialogs[dialogId] = null;
        }
    }

    public void setDialogListener(int dialogId, UiCallback.DialogCallback listener) {
    }

    // permission
    void onPermissionsResult(int requstCode,
                             String[] permissions,
                             int[] grantResults) {
        LogUtils.logger.info("BaseUiProxy onRequestPermissionsResult requestCode:" + requstCode);
        for (int i = 0; i < permissions.length; ++i) {
            LogUtils.logger.info("BaseUiProxy onRequestPermissionsResult permission:" + permissions[i] + ", result:" + grantResults[i]);
        }

        // Results must match the latest request code; an older request's answer is only logged.
        if(requstCode != permissionRequestCode ) {
            LogUtils.logger.error("BaseUiProxy onRequestPermissionsResult identifier not match, code:"+requstCode+" vs identifer:"+permissionRequestCode);
            return;
        }


        for(int i = 0 ; i < permissions.length ; ++i ){
            // Merges over the map filled in requestAppPermissions, so permissions already granted
            // there stay granted.
            permissionResults.put(permissions[i], grantResults[i]);
        }
        notifyPermissionResult(false);
    }

    /**
     * empty means nothing had to be asked. Otherwise every DENIED entry is collected, in map
     * order: {CAMERA: granted, RECORD_AUDIO: denied} yields onPermissionDenied([RECORD_AUDIO]).
     * With no callback, nothing is reported.
     */
    private void notifyPermissionResult(boolean empty) {
        if( null != permissionCallback ) {
            if( empty ) {
                permissionCallback.onAllGranted();
            }
            else {
                List<String> denied = new ArrayList<>();

                for( Map.Entry<String, Integer> entry : permissionResults.entrySet() ) {
                    if( PackageManager.PERMISSION_DENIED == entry.getValue() ) {
                        denied.add(entry.getKey());
                    }
                }

                if( denied.size() == 0 ) {
                    permissionCallback.onAllGranted();
                }
                else{
                    permissionCallback.onPermissionDenied(denied);
                }
            }
        }
    }

    public void requestAppPermissions(String[] permissions, UiCallback.PermissionCallback callback) {
        if( !AppUtils.isSdkAtLeast(Build.VERSION_CODES.M) ){
            // if version less than 6.0, permission will be authed in install
            if( null != callback ){
                callback.onAllGranted();
            }
        }
        else {
            // For example, 255 becomes 0, keeping codes in 0..255.
            permissionRequestCode = (permissionRequestCode + 1) % 256;
            // Each request replaces the map and the callback, so an earlier unanswered request
            // never reports.
            permissionResults = new HashMap<>();
            permissionCallback = callback;

            // filter those granted permissions
            List<String> denied = new ArrayList<>();
            for (String perm : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, perm)) {
                    denied.add(perm);
                    permissionResults.put(perm, PackageManager.PERMISSION_DENIED);
                } else {
                    permissionResults.put(perm, PackageManager.PERMISSION_GRANTED);
                }
            }
            if( denied.size() == 0 ) {
                notifyPermissionResult(true);
            }
            else {
                String[] realPerm = new String[denied.size()];
                for (int i = 0; i < denied.size(); ++i) {
                    realPerm[i] = denied.get(i);
                }
                // Only the missing permissions are requested. The answer returns through the
                // owner's onRequestPermissionsResult into onPermissionsResult; an empty
                // permissions array instead reports onAllGranted above.
                ActivityCompat.requestPermissions(activity, realPerm, permissionRequestCode);
            }
        }
    }

    public void startTick(float seconds) {
        // Seconds to milliseconds, truncated: 0.5 gives 500, 0.0004 gives 0.
        tickInterval = (long)(seconds*1000);
        if( null == tickRunnable ){
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    if( ticking ){
                        onTick();
                        // Rechecked because onTick may call stopTick, or stop and start again,
                        // which posts a new runnable that carries on alone.
                        if( ticking && tickRunnable == this ) {
                            getHandler().postDelayed(tickRunnable, tickInterval);
                        }
                    }
                }
            };
        }

        // When already ticking, only tickInterval changes and the next repost uses it; no second
        // chain starts.
        if( !ticking ) {
            ticking = true;

            getHandler().postDelayed(tickRunnable, tickInterval);
        }
    }

    @Override
    public void onTick() {
        // Ticks reach the owner's onTick. destroy stops them before listener is nulled.
        listener.onTick();
    }

    public void stopTick() {
        if( ticking ){
            ticking = false;
            // The runnable is dropped so the next startTick builds a fresh one, and any queued run
            // is removed.
            getHandler().removeCallbacks(tickRunnable);
            tickRunnable = null;
        }
    }

    /**
     * Every post here uses the owner's handler, which in the base UI classes is the registry's
     * main handler.
     */
    @Override
    public Handler getHandler() {
        // return deputy handler
        return listener.getHandler();
    }

    @Override
    public void onStepDone(int step, int mask, int total) {
    }

    @Override
    public boolean isActive() {
        return !isUiDestroyed();
    }

    public <T extends BaseController> T getController(Class<T> clazz, View view) {
        if( null == clazz ){
            throw new RuntimeException("get module with null class!");
        }

        // The lock ensures one creation per class across threads. The view argument matters only
        // for that first creation.
        synchronized (lock) {
            BaseController ctrler = controllers.get(clazz);
            if( null == ctrler ){
                try {
                    // The class must declare an (Activity, View) constructor, which may be
                    // non-public. On any failure the error is logged, nothing is cached and null
                    // is returned, so a later call tries again.
                    Constructor<?> constructor = clazz.getDeclaredConstructor(Activity.class, View.class);
                    constructor.setAccessible(true);
                    ctrler = (BaseController)constructor.newInstance(activity, view);
                    ctrler.onCreate();
                    controllers.put(clazz, ctrler);
                }
                catch (Exception e){
                    LogUtils.logger.error("BaseUiProxy getController met an error:" + e);
                    e.printStackTrace();
                }
            }
            return (T) ctrler;
        }
    }

    public int getNetworkType() {
        return NetworkUtil.getNetworkType(activity);
    }

    // network
    public void setNetworkListening(boolean enable) {
        // Only a change of the flag does anything, so repeated enables do not register the
        // receiver twice.
        if( networkListening != enable ){
            networkListening = enable;
            if( enable && null == networkReceiver ){
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            int type = getNetworkType();
                            // Only a type different from the last one reaches onNetworkChanged,
                            // with the previous and new values.
                            if (type != lastNetworkType) {
                                int last = lastNetworkType;
                                lastNetworkType = type;
                                onNetworkChanged(last, type);
                            }
                        }
                    }
                };
            }
            if( enable ){
                // The baseline is taken at registration, so the first broadcast reports only a
                // real change.
                lastNetworkType = NetworkUtil.getNetworkType(activity);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                activity.registerReceiver(networkReceiver, filter);
            }
            else if( null != networkReceiver ) {
                activity.unregisterReceiver(networkReceiver);
            }
        }
    }

    @Override
    public void onNetworkChanged(int from, int to) {
        onNetworkTypeChanged(from, to);
        if( null != listener ) {
            listener.onNetworkChanged(from, to);
        }
    }

    protected void onNetworkTypeChanged(int from, int to){}

    public boolean isUiDestroyed() {
        return null == activity;
    }

    /**
     * Layout id per state, with index 0 being the container; a value of 0 or less means no view.
     */
    abstract public int[] getStateLayouts();
    abstract public int getDialogCount();
    abstract public int getStateCount();
}
