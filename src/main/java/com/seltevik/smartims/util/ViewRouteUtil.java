/*
 * Maps a page-type code to an Android screen start. routeView drops fast repeat taps, then sends
 * type 1 to toPhone and type 2 to toNoticeWeb. Both of those static starters can also be called
 * directly. Each one builds an explicit Intent, adds FLAG_ACTIVITY_NEW_TASK when asked and calls
 * context.startActivity. ViewType holds the codes.
 */
package com.seltevik.smartims.util;

import android.content.Context;
import android.content.Intent;

import com.seltevik.smartims.common.web.notice.NoticeWebActivity;
import com.seltevik.smartims.ui.main.MainActivity;

/**
 * Description: view路由
 */
public class ViewRouteUtil {

    /**
     * 前往对应标签栏
     *
     * @param context
     * @param type    页面类型 1,报修咨询 2,使用指南 3,实名认证 4,分享应用 5,意见反馈 6,联系我们 8,我的消息 9,设置 10,开门历史 11,我发布的
     * @param data    扩展数据
     */
    public void routeView(Context context, int type, String action, String data, boolean newTask) {
        // Returns with nothing started whenever FastClickCheckUtil.isFastClick() reports true.
        if (FastClickCheckUtil.isFastClick())
            return;
        // Only codes 1 and 2 are handled; any other type, including the other ViewType codes,
        // starts nothing.
        if (type == ViewType.TYPE_PROPERTY_SERVICE) {
            toPhone(context, action, data, newTask);
        } else if (type == ViewType.TYPE_USE_GUIDE) {
            toNoticeWeb(context, action, data, newTask);
        }
    }

    /**
     * Opens NoticeWebActivity with action under the extra key "action" and data under "url", so
     * the receiving screen must read those keys.
     */
    public static void toNoticeWeb(Context context, String action, String data, boolean newTask) {
        Intent intent = buildIntent(context);
        intent.putExtra("action", action);
        intent.putExtra("url", data);
        // Starting an activity from a context that is not an Activity, such as a service or
        // receiver, needs FLAG_ACTIVITY_NEW_TASK, so callers in that situation pass newTask true.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts MainActivity; action and data are not put on the intent, so MainActivity receives no
     * extras from here.
     */
    public static void toPhone(Context context, String action, String data, boolean newTask) {
        Intent intent = new Intent(context, MainActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context) {
        return new Intent(context, NoticeWebActivity.class);
    }
    /**
     * Route codes: 1 to 12 are public and passed by callers to routeView, while the 100-range
     * codes are private to this class.
     */
    public class ViewType {
        private static final int TYPE_TO_MY_HOUSE = 100;
        private static final int TYPE_TO_MAIN_KEY = 101;
        private static final int TYPE_TO_IN_DOOR_HISTORY_DETAIL = 102;
        private static final int TYPE_TO_PUBLIC_HISTORY_DETAIL = 103;
        private static final int TYPE_TO_COMPLAIN_FEED_BACK = 104;
        private static final int TYPE_TO_HOUSE_DETAIL = 105;
        private static final int TYPE_TO_NOTICE_DETAIL = 106;
        private static final int TYPE_TO_WEB = 107;
        private static final int TYPE_TO_FIND = 108;
        private static final int TYPE_TO_MINE = 109;
        private static final int TYPE_TO_MSG_LIST = 110;
        public static final int TYPE_WEB_NEED_TOKEN = 111;

        public static final int TYPE_PROPERTY_SERVICE = 1;
        public static final int TYPE_USE_GUIDE = 2;
        public static final int TYPE_REALNAME = 3;
        public static final int TYPE_SHARE = 4;
        public static final int TYPE_FEEDBACK = 5;
        public static final int TYPE_CUSTOMER_SERVICE = 6;
        public static final int TYPE_MY_MSG = 8;
        public static final int TYPE_SETTING = 9;
        public static final int TYPE_OPEN_HISTORY = 10;
        public static final int TYPE_MY_PUBLISH = 11;
        public static final int TYPE_LIVE_REGISTER = 12;

    }
}
