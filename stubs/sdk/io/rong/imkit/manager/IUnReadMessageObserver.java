// Stand-in for the RongCloud IMKit SDK (not served): told the connected user's unread count (for the types it registered).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
