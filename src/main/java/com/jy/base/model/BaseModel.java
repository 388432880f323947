/*
 * Runs a subclass's setup steps once, off the main thread, reports each finished step to its
 * observers, and lazily builds and caches other modules. initListeners creates the handlers and
 * module map, calls onSetup, then posts one dispatch to the main handler, which starts each step
 * whose bit is set in getStepMask(). Step 0 runs on a private background HandlerThread and the
 * others on Engine's executor. After onStep returns, the main handler records the step's bit in
 * completedMask and tells every ModelObserver, and observers added late get a replay.
 */
package com.jy.base.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;
import com.jy.base.module.BaseModule;
import com.jy.base.module.ModuleListener;
import com.jy.base.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModel extends BaseModule {

    /**
     * Guards the module map so each class is built at most once, even when getModule is called
     * from several threads.
     */
    private final Object moduleLock = new Object();
    /**
     * Created in initListeners, so getModule needs that to have run first.
     */
    private Map<Class, BaseModule> modules;

    /**
     * Bit i is set on the main handler after step i's onStep returns, and isComplete compares it
     * with stepMask.
     */
    private int completedMask;
    private int stepMask;

    /**
     * Static, so every BaseModel shares the handler made by the latest initListeners call.
     */
    private static Handler mainHandler;
    private Handler workerHandler;
    private HandlerThread workerThread;

    /**
     * Set by the first dispatch run; once true, scheduleDispatch posts nothing and any queued run
     * exits at once.
     */
    private boolean dispatched;
    private Runnable dispatchRunnable;

    public BaseModel(BaseApp app) {
        super(app);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        Engine.create(app);
        // A Handler built without a Looper binds to the calling thread's Looper, so initListeners
        // must run on a thread that has one.
        mainHandler = new Handler();
        workerThread = new HandlerThread("BaseModel-Worker", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // Read once here; later changes to getStepMask() are not seen.
        stepMask = getStepMask();
        modules = new HashMap<Class, BaseModule>();
        // 子类实现
        onSetup();
        // 通知执行
        scheduleDispatch(0);
    }

    private void scheduleDispatch(int delay) {
        if (!dispatched) {
            if (dispatchRunnable == null) {
                dispatchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!dispatched) {
                            dispatched = true;
                            // Example: stepMask 0b101 with getStepCount() 3 dispatches steps 0 and
                            // 2 and skips step 1.
                            for (int i = 0; i < getStepCount(); ++i) {
                                if ((stepMask & 1 << i) > 0) {
                                    dispatchStep(i);
                                }
                            }
                        }
                    }
                };
            }
            // Removing first means repeated calls before the run leave one pending dispatch,
            // delayed by the latest delay.
            mainHandler.removeCallbacks(dispatchRunnable);
            mainHandler.postDelayed(dispatchRunnable, delay);
        }
    }

    private void dispatchStep(final int step) {
        Runnable stepRunnable = new Runnable() {
            @Override
            public void run() {
                onStep(step);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main handler, so completedMask is only written on that
                        // thread.
                        BaseModel.this.completedMask |= 1 << step;
                        notifyObservers(step);
                    }
                });
            }
        };
        // Step 0 goes to the single worker thread; other steps go to Engine's executor, with no
        // ordering against step 0.
        if (step == 0) {
            workerHandler.post(stepRunnable);
        } else {
            Engine.get().getExecutor().execute(stepRunnable);
        }
    }

    /**
     * Called only from the main-handler post in dispatchStep, after step's bit is already in
     * completedMask.
     */
    private void notifyObservers(int step) {
        // addListener() accepts only ModelObserver, so this cast holds for every entry. A copy is
        // walked, so an observer may add or remove listeners from its callback.
        for (ModuleListener l : new ArrayList<>(listeners)) {
            ((ModelObserver) l).onStepDone(step, completedMask, stepMask);
        }


    }

    public boolean isComplete() {
        // Example: stepMask 5 counts as complete once steps 0 and 2 have both set their bits.
        return completedMask == stepMask;
    }

    @Override
    public final void addListener(ModuleListener listener) {
        if (!(listener instanceof ModelObserver)) {
            throw new RuntimeException("attached observer is not model observer!");
        }
        final ModelObserver observer = (ModelObserver) listener;
        // A duplicate add is ignored and gets no second replay.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // The replay is posted, not run inline; it uses step -1 with the masks as read when it
            // runs, and is skipped if the observer is inactive by then.
            if (completedMask > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (observer.isActive()) {
                            observer.onStepDone(-1, completedMask, stepMask);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final <T extends BaseModule> T getModule(Class<T> clazz) {
        if (clazz == null) {
            throw new RuntimeException("get module with null class!");
        }
        synchronized (moduleLock) {
            BaseModule module = modules.get(clazz);
            // On failure nothing is cached, so a later call tries again.
            if (module == null) {
                try {
                    Constructor constructor = clazz.getDeclaredConstructor(BaseApp.class);
                    // Allows a non-public constructor taking one BaseApp; a class without such a
                    // constructor fails here.
                    constructor.setAccessible(true);
                    module = (BaseModule) constructor.newInstance(app);
                    // Initialized before it is cached and while the lock is held, so no other
                    // thread gets a module that has not been initialized.
                    module.initListeners();
                    modules.put(clazz, module);
                } catch (Exception e) {
                    LogUtils.logger.error("BaseModel getModule met an error:" + e);
                    throw new RuntimeException("get module " + clazz.getName() + " failed!", e);
                }
            }
            return (T) module;
        }
    }

    public final Handler getMainHandler() {
        return mainHandler;
    }

    public final Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * Called once from initListeners, after the handlers and module map exist and before any step
     * is posted.
     */
    public abstract void onSetup();

    /**
     * Runs off the main thread: step 0 on the worker thread, the other steps on Engine's executor.
     */
    public abstract void onStep(int step);

    public abstract int getStepMask();

    /**
     * Read on each loop pass; only steps below this count are dispatched.
     */
    public abstract int getStepCount();
}
