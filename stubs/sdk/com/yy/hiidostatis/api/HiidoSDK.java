// Stand-in for the Hiido analytics SDK (not served): keeps the reported events in memory, readable in
// `events` as "name", "name label" or "name label {attributes}", and pages as "resume/pause Activity".
package com.yy.hiidostatis.api;

import android.app.Activity;

import com.yy.hiidostatis.defs.obj.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiidoSDK {

    private static final HiidoSDK INSTANCE = new HiidoSDK();

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public void onResume(long uid, Activity activity) {
        events.add("resume " + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity, PageActionReportOption option) {
        events.add("pause " + activity.getClass().getSimpleName());
    }

    public void reportTimesEvent(long uid, String eventId) {
        reportTimesEvent(uid, eventId, null, null);
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
        reportTimesEvent(uid, eventId, label, null);
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
        events.add(eventId + (label == null ? "" : " " + label) + (property == null ? "" : " " + property));
    }
}
