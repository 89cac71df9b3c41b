package com.renbevel.erp.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of the main-flow screens. exit() finishes every registered screen but leaves the
 * process running, because the callers open LoginActivity right after it.
 */
public class SysApplication {
    private static final SysApplication instance = new SysApplication();
    private final List<Activity> activities = new ArrayList<>();

    protected SysApplication() {
    }

    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
