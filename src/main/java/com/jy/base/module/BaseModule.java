/*
 * Base for app modules: each holds the BaseApp it was built with and a list of ModuleListener
 * objects, and getModule finds other modules through the registry that app.getCore() returns.
 */
package com.jy.base.module;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class BaseModule {
    protected List<ModuleListener> listeners;
    protected BaseApp app;

    public BaseModule(BaseApp app) {
        this.app = app;
    }

    /**
     * Must run before addListener or removeListener, because listeners stays null until then;
     * calling it again drops every listener already added.
     */
    public void initListeners() {
        listeners = new ArrayList<>();
    }

    public void addListener(ModuleListener listener) {
        // Null and already-present listeners are ignored, so each listener appears at most once.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ModuleListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    public BaseModel getModuleRegistry() {
        return app.getCore();
    }

    public <T extends BaseModule> T getModule(Class<T> clazz) {
        return getModuleRegistry().getModule(clazz);
    }
}
