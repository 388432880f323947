// Stand-in for the RongCloud IMKit SDK (not served): a chat input plugin (the stand-in chat shows none).
package io.rong.imkit.plugin;

public interface IPluginModule {
}
