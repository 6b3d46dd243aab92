/*
 * Keeps open activities under string keys in insertion order, so they can be looked up, finished
 * one at a time or all at once, and the most recently added one can be returned.
 */
package com.norlatro.layout.launcher;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * activity容器
 */
public class ActivityStack {

    /**
     * Declared as a HashMap but built as a LinkedHashMap, which keeps the insertion order that
     * getLastActivity depends on.
     */
    private HashMap<String, Activity> activityMap;

    private static ActivityStack instance;

    private  ActivityStack() {
        activityMap = new LinkedHashMap<String, Activity>();
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 结束指定的Activity
     */
    private void finishActivity(Activity activity) {
        // Null and already-finishing activities are skipped, so finish is not called twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    // 关闭全部Activity
    public void closeAllActivity() {
        for (String key : activityMap.keySet()) {
            finishActivity(activityMap.get(key));
        }
        activityMap.clear();
    }

    public Activity getActivity(String key) {
        return activityMap.get(key);
    }

    /**
     * Walks to the final entry of the insertion-ordered map; putting an existing key again does
     * not move it to the end.
     */
    public Activity getLastActivity()
    {
        if (null != activityMap) {
            if (activityMap.size() > 0) {
                Iterator<Map.Entry<String, Activity>> it = activityMap.entrySet().iterator();
                Map.Entry<String, Activity> e = null;
                while (it.hasNext()) {
                    e = it.next();
                }
                return e.getValue();
            }
        }

        return null;
    }

    public boolean isActivityExist() {

        return false;
    }

    public boolean isEmpty() {
        return activityMap.isEmpty();
    }

    /**
     * An activity already stored under the same name is replaced without being finished.
     */
    public String putActivity(String name, Activity activity) {
        activityMap.put(name, activity);
        return name;
    }

    public void removeActivity(String key) {
        finishActivity(activityMap.remove(key));
    }

}
