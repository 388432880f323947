// Stand-in for the RongCloud IM SDK (not served): the base of message contents (TextMessage, the app's CustomTextMessage); plain, nothing to implement.
package io.rong.imlib.model;

public abstract class MessageContent {
}
