/*
 * Creates, once per process, the shared request executor with prefix App-Engine and non-daemon
 * threads; get throws until create has run, and later create calls do nothing.
 */
package com.jy.base.executor;

import com.jy.base.BaseApp;

import java.util.concurrent.ExecutorService;

/**
 * 用于Api请求池
 */
public class Engine {

    private BaseApp app;

    private static Engine instance;

    private static ExecutorService executor;

    public static synchronized void create(BaseApp app) {
        if (instance == null) {
            // The executor is static and made together with the instance under the class lock.
            executor = NamedThreadPoolExecutor.newExecutor("App-Engine", false);
            instance = new Engine(app);
        }
    }

    public static Engine get() {
        if (instance == null) {
            throw new RuntimeException("Engine not created");
        }
        return instance;
    }

    private Engine(BaseApp app) {
        this.app = app;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

}
