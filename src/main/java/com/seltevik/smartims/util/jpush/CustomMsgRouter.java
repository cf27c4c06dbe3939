/*
 * Turns a pushed custom message into an incoming-call screen. route checks the stored login token
 * and parses the message's "data" JSON into a RingCallDataBean. It wraps that bean in AppRingOut
 * and starts NimCallActivity in a new task. If parsing fails it opens MainActivity instead.
 */
package com.seltevik.smartims.util.jpush;

import android.content.Context;
import android.content.Intent;

import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.ui.call.NimCallActivity;
import com.seltevik.smartims.ui.call.model.AppRingOut;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.LoginSpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 对个人消息进行路由
 */
public class CustomMsgRouter {

    /**
     * 路由
     * @param context
     * @param customMsg
     */
    public void route(Context context, String customMsg) {
        // Messages that arrive while LoginSpUtil reports no valid token are dropped without
        // starting any screen.
        if (!LoginSpUtil.getTokenValid())
            return;
        try {
            // Expected shape: an outer object whose "data" field holds the call fields as JSON,
            // read as a string and parsed a second time.
            JSONObject jsonObject = new JSONObject(customMsg);
            String data = jsonObject.getString("data");
            JSONObject dataObject = new JSONObject(data);
            ConfigInfoResult.ConfigInfo.RingCallDataBean ringCallDataBean = new ConfigInfoResult.ConfigInfo.RingCallDataBean();
            // Every one of these keys is required: a missing key or a value of the wrong type
            // throws JSONException, which skips the call screen and opens MainActivity.
            ringCallDataBean.setCall_id(dataObject.getString("call_id"));
            ringCallDataBean.setGate_av_id(dataObject.getString("gate_av_id"));
            ringCallDataBean.setGate_guid(dataObject.getString("gate_guid"));
            ringCallDataBean.setGate_id(dataObject.getInt("gate_id"));
            ringCallDataBean.setGate_name(dataObject.getString("gate_name"));
            ringCallDataBean.setGate_uid(dataObject.getString("gate_uid"));
            ringCallDataBean.setRing_timeout(dataObject.getLong("ring_timeout"));
            ringCallDataBean.setImage(dataObject.getString("image"));
            ringCallDataBean.setTimestamp(dataObject.getLong("timestamp"));
            AppRingOut ringOut = new AppRingOut(ringCallDataBean);
            Intent i = NimCallActivity.buildCallIntent(context, ringOut);
            // setFlags replaces any flags already on the intent from buildCallIntent; the new-task
            // flag is needed because context need not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (JSONException e) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
