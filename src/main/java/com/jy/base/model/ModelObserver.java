/*
 * Listener type BaseModel requires; onStepDone gets a step index, or -1 on replay, plus both
 * masks.
 */
package com.jy.base.model;

import com.jy.base.module.ModuleListener;

public interface ModelObserver extends ModuleListener {

    void onStepDone(int step, int mask, int total);

    boolean isActive();
}
