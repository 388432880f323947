/*
 * Base application class: onCreate runs a subclass init hook in every process, then, only in the
 * main process, publishes the singleton, builds the core model through createCore and starts its
 * listeners.
 */
package com.jy.base;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.jy.base.model.BaseModel;
import com.jy.base.ui.BaseUiProxy;
import com.jy.base.ui.UiCallback;
import com.jy.base.util.LogUtils;

/**
 * app的基本信息，封装common层
 */
public abstract class BaseApp extends MultiDexApplication implements AppHost {
    /**
     * Set only in the main process, so getInstance returns null elsewhere and before onCreate.
     */
    private static BaseApp instance;

    /** 业务逻辑模块*/
    private BaseModel core;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Runs before the process check, so this hook executes in every process of the app.
        init();

        //只在主进程里运行
        if (isMainProcess()) {
            instance = this;

            core = createCore();

            core.initListeners();
        }
    }

    /**
     * 运行此App的进程名是否为主进程名
     *
     * @return 是否为主进程
     */
    protected boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = LogUtils.getProcessName(this, pid);
        // Main means the process name equals the package name; an unknown name counts as not main.
        boolean result = processName != null && processName.equals(getPackageName());
        LogUtils.logger.info("BaseApp isMainProcess progressName:" + processName + ", pid:" + pid + ", this packageName:" + getPackageName());
        return result;
    }

    protected void init()
    {
    }

    public abstract BaseUiProxy createDelegate(Activity activity, UiCallback callback);

    public abstract BaseModel createCore();

    public final BaseModel getCore() {
        return core;
    }
}
