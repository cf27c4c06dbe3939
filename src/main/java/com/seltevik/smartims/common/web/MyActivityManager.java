/*
 * Keeps two lazily created stacks of open activities, one for BaseWebActivity instances and one
 * for BaseMvpActivity instances, so pages can be finished in groups. Activities register with
 * pushOneActivity and leave through removeActivity or the pop and finish methods. Push and remove
 * ignore activities of any other type. getLastActivity reads the top of a stack without removing
 * it. finishByType loops on it, and popOneActivity removes and finishes each top entry until the
 * stack is empty.
 */
package com.seltevik.smartims.common.web;

import android.app.Activity;
import android.util.Log;

import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.base.BaseWebActivity;

import java.util.Stack;

/**
 * 方便管理activity
 */
public class MyActivityManager {
    private static final String TAG = "MyActivityManager";
    private static MyActivityManager instance;
    /**
     * Stays null until the first BaseWebActivity is pushed.
     */
    private Stack<Activity> mWebActivityStack;
    /**
     * Stays null until the first BaseMvpActivity is pushed.
     */
    private Stack<Activity> mOriginActivityStack;

    public enum ActivityType {
        Web,
        Origin,
    }

    private MyActivityManager() {}

    public static MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        Log.d(TAG, "pushOneActivity SHJ= " + activity);
        // The web type is tested first, so an activity that matches both types goes onto the web
        // stack only.
        if (activity instanceof BaseWebActivity) {
            if (mWebActivityStack == null) {
                mWebActivityStack = new Stack<Activity>();
            }
            mWebActivityStack.push(activity);
        } else if (activity instanceof BaseMvpActivity) {
            if (mOriginActivityStack == null) {
                mOriginActivityStack = new Stack<Activity>();
            }
            mOriginActivityStack.push(activity);
        }
    }

    public Activity getLastActivity(ActivityType activityType) {
        Activity activity;
        if (activityType == ActivityType.Web) {
            if (mWebActivityStack == null || mWebActivityStack.empty()) {
                return null;
            }
            // lastElement is the most recently pushed entry; the stack is left unchanged, and a
            // missing or empty stack gives null instead.
            activity = mWebActivityStack.lastElement();
        } else {
            if (mOriginActivityStack == null || mOriginActivityStack.empty()) {
                return null;
            }
            activity = mOriginActivityStack.lastElement();
        }
        return activity;
    }

    public void popOneActivity(Activity activity) {
        if (activity != null) {
            // Removal happens before finish, and finishByType relies on it: without it the same
            // top entry would be returned on every pass.
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * Leaves both stacks untouched, so callers pop the activity first. An activity that is already
     * finishing is skipped, and any exception from finish is logged and swallowed.
     */
    public void finishActivityshj(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeActivity(Activity activity) {
        Log.d(TAG, "removeActivity=" + activity);
        if (activity instanceof BaseWebActivity) {
            if (mWebActivityStack != null && mWebActivityStack.size() > 0) {
                mWebActivityStack.remove(activity);
            }
        } else if(activity instanceof BaseMvpActivity) {
            if (mOriginActivityStack != null && mOriginActivityStack.size() > 0) {
                mOriginActivityStack.remove(activity);
            }
        }
    }

    public void removeFinishActivity(Activity activity) {
        Log.d(TAG, "removeFinishActivity=" + activity);
        if (activity instanceof BaseWebActivity) {
            // finish runs whenever the matching stack has entries, even if this activity was not
            // among them; with an empty or null stack nothing is finished.
            if (mWebActivityStack != null && mWebActivityStack.size() > 0) {
                mWebActivityStack.remove(activity);
                activity.finish();
            }
        } else if(activity instanceof BaseMvpActivity) {
            if (mOriginActivityStack != null && mOriginActivityStack.size() > 0) {
                mOriginActivityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public void finishAllActivity(ActivityType activityType) {
        if (activityType == ActivityType.Origin) {
            // The type is passed along so that getLastActivity inside finishByType reads the same
            // stack that was handed over.
            finishByType(mOriginActivityStack, activityType);
        } else if (activityType == ActivityType.Web) {
            finishByType(mWebActivityStack, activityType);
        }
    }


    /**
     * 结束所有activity
     */
    public void finishAllActivityshj() {
        // Origin activities are finished before web ones. Each is popped off first, so
        // finishActivityshj never has to touch the stack.
        while (mOriginActivityStack != null && mOriginActivityStack.size() > 0) {
            Activity activity = mOriginActivityStack.pop();
            finishActivityshj(activity);
        }
        while (mWebActivityStack != null && mWebActivityStack.size() > 0) {
            Activity activity = mWebActivityStack.pop();
            finishActivityshj(activity);
        }
    }

    private void finishByType(Stack<Activity> stackActivity, ActivityType activityType) {
        if (stackActivity != null) {
            Log.d(TAG, "finishByType stack.size()=" + stackActivity.size());
            // Each pass removes the current top through popOneActivity, so three entries take
            // three passes; the null check ends the loop if getLastActivity finds nothing.
            while (stackActivity.size() > 0) {
                Activity activity = getLastActivity(activityType);
                Log.d(TAG, "finishByType activity=" + activity);
                if (activity == null) {
                    return;
                }
                popOneActivity(activity);
            }
        }
    }

    public void closeAll() {
        Log.d(TAG, "closeAll");
        try {
            // Only the web stack is cleared and origin activities stay open; an exception from
            // finish is logged and ends the loop.
            while (!mWebActivityStack.empty()) {
                Activity activity = mWebActivityStack.pop();
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeOthers() {
        Log.d(TAG, "closeOthers");
        // Both tops are read before anything is removed, so they are the activities current when
        // the call began.
        Activity activity = getInstance().getLastActivity(ActivityType.Web);
        Activity originActivity = getInstance().getLastActivity(ActivityType.Origin);
        if (activity != null) {
            Log.d(TAG, "activity=" + activity);
            // The current top web and origin activities are taken off their stacks first, so the
            // finishAllActivity calls below finish every other registered activity but leave these
            // two open. Nothing happens when no web activity is registered.
            getInstance().removeActivity(activity);
            getInstance().removeActivity(originActivity);
            getInstance().finishAllActivity(ActivityType.Origin);
            getInstance().finishAllActivity(ActivityType.Web);
        }
    }
}
