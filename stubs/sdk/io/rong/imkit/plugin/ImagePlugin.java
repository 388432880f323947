// Stand-in for the RongCloud IMKit SDK (not served): the image-sending plugin (inert: the stand-in chat sends text only).
package io.rong.imkit.plugin;

public class ImagePlugin implements IPluginModule {
}
