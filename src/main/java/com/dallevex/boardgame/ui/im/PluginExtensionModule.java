/*
 * Replaces the default chat-input plugins with a list holding only an ImagePlugin, for every
 * conversation type. RongIMHelper.replaceExtensionModule registers it in place of the default
 * module.
 */
package com.dallevex.boardgame.ui.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class PluginExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list is built on each call, so callers never share one.
        List<IPluginModule> pluginModuleList = new ArrayList<>();
        pluginModuleList.add(new ImagePlugin());
        return pluginModuleList;
    }
}
