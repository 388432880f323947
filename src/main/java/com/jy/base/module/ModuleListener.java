/*
 * Empty marker type for the listeners a BaseModule keeps.
 */
package com.jy.base.module;

public interface ModuleListener {
}
