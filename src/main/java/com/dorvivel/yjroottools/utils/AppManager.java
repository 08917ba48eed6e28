/*
 * Tracks open activities in a static, lazily created list of soft references, used as a stack
 * whose top is the last entry. It finishes activities one at a time, by class, by count, above a
 * given one, or all at once, and each method first handles a null or empty list. Entries whose
 * referent has been collected stay in the list: lookups skip them, and only the removals by
 * position discard them. Activities are matched by equality, by exact class, or by the decimal
 * string of their hashCode.
 */
package com.dorvivel.yjroottools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity堆栈管理类
 */
public class AppManager {

    /**
     * Soft references let the collector reclaim an activity the list still names; get() then
     * returns null for an entry that still counts in size().
     */
    private static List<SoftReference<Activity>> activityList;
    private static AppManager instance;

    /**
     * 单例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityList == null) {
            activityList = new LinkedList<SoftReference<Activity>>();
        }
        activityList.add(new SoftReference<Activity>(activity));
        LogUtils.e("Add Activity:%s", activity.getLocalClassName());
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        if (activityList == null || activityList.size() == 0) {
            return null;
        }
        // Can return null even when the list is not empty, if the top reference has been cleared.
        return activityList.get(activityList.size() - 1).get();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        if (activityList == null || activityList.size() == 0) {
            return;
        }
        Activity activity = activityList.get(activityList.size() - 1).get();
        if (activity != null) {
            activity.finish();
        }
        // The top slot is removed even when its referent was already collected.
        activityList.remove(activityList.size() - 1);
    }

    /**
     * 结束指定的Activity
     */
    public synchronized void finishActivity(Activity activity) {
        if (activityList == null || activityList.size() == 0) {
            return;
        }

        if (activity != null) {
            for (int i = 0; i < activityList.size(); i++) {
                Activity stacked = activityList.get(i).get();
                if (stacked != null && activity.equals(stacked)) {
                    stacked.finish();
                    // Only the first match is finished and removed; returning right after remove
                    // also keeps the index loop from running on over a shifted list.
                    activityList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 按照指定类名, 结束Activity
     */
    public synchronized void finishActivity(Class<?> cls) {
        if (activityList == null || activityList.size() == 0) {
            return;
        }

        if (null != cls) {
            for (int i = 0; i < activityList.size(); i++) {
                Activity activity = activityList.get(i).get();
                // Exact class match, so an instance of a subclass of cls is not finished; only the
                // first matching entry goes.
                if (activity != null && cls.equals(activity.getClass())) {
                    activity.finish();
                    activityList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityList == null) {
            return;
        }

        for (SoftReference<Activity> item : activityList) {
            Activity activity = item.get();
            if (activity != null) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 按照数量，结束Activity
     */
    public synchronized void finishActivity(int nums) {
        if (activityList == null || activityList.size() == 0) {
            return;
        }

        // nums must be below the current size, so the bottom entry survives: with 3 entries, nums
        // 2 pops indices 2 then 1, and nums 3 does nothing.
        if (nums < 0 || nums >= activityList.size()) {
            return;
        }
        int index;
        for (int i = 0; i < nums; i++) {
            index = activityList.size() - 1;
            Activity activity = activityList.get(index).get();
            if (activity != null) {
                activity.finish();
            }
            activityList.remove(index);
        }
    }

    /**
     * 结束堆栈中位于指定id（hashCode）的Activity之后的所有Activity
     */
    public synchronized void finishTheTopAllActivity(String id) {
        if (activityList == null || activityList.size() == 0) {
            return;
        }

        if (TextUtils.isEmpty(id)) {
            return;
        }

        boolean isFind = false;
        String hash = null;
        Iterator<SoftReference<Activity>> iterator = activityList.listIterator();
        Activity activity = null;

        while (iterator.hasNext()) {
            activity = iterator.next().get();
            if (activity != null) {
                hash = String.valueOf(activity.hashCode());
                // Same hashCode-string matching as CBaseModule.isCurrentActivity; the matching
                // activity itself stays, and only entries after it are finished.
                if (hash != null && hash.equals(id)) {
                    isFind = true;
                    continue;
                }

                if (isFind) {
                    activity.finish();
                    // Removing through the iterator keeps the iteration valid; cleared references
                    // after the match are neither finished nor removed.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 回到指定Activity，堆栈中只保留栈底的记录
     */
    public synchronized void finishToActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TOP asks the system to finish activities above an existing instance of cls, and
        // the tracked list is trimmed after the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        //只保留栈底的记录
        if (activityList == null || activityList.size() == 0) {
            return;
        }
        // Keeps the bottom reference object itself and discards every entry above it, without
        // comparing it to cls.
        SoftReference<Activity> ref = activityList.get(0);
        activityList.clear();
        activityList.add(ref);
    }

    /**
     * 获取堆栈中Activity的数量
     */
    public int getActivityCount() {
        return activityList != null ? activityList.size() : 0;
    }

    public boolean isActivityExist(Class<?> cls) {
        if (activityList == null || activityList.size() == 0) {
            return false;
        }

        if (cls != null) {
            for (int i = 0; i < AppManager.activityList.size(); i++) {
                Activity activity = activityList.get(i).get();
                if (activity != null && cls.equals(activity.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }
}
