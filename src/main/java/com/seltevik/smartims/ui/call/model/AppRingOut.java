/*
 * Holds the data for one ringing gate call: the display name, avatar URL, the gate's AV id, call
 * id, device uid, and two longs, ringTimeout and timeStamp, that NimCallHelper compares to judge
 * expiry. It is filled from a RingCallDataBean and can be written to and rebuilt from a Parcel.
 */
package com.seltevik.smartims.ui.call.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltevik.smartims.common.ConfigInfoResult;

public class AppRingOut implements Parcelable {
    private String gateName;
    private String userAvatarUrl;
    private String gateAvId;
    private String callId;
    private String deviceUid;
    private long ringTimeout;
    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getRingTimeout() {
        return ringTimeout;
    }

    public void setRingTimeout(long ringTimeout) {
        this.ringTimeout = ringTimeout;
    }

    /**
     * Returns deviceUid, which the bean constructor fills from the bean's gate_uid.
     */
    public String getDeviceId() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    /**
     * Copies each bean field; for example, image becomes userAvatarUrl. A null bean throws
     * NullPointerException on the first getter call.
     */
    public AppRingOut(ConfigInfoResult.ConfigInfo.RingCallDataBean ringCallDataBean) {
        timeStamp = ringCallDataBean.getTimestamp();
        callId = ringCallDataBean.getCall_id();
        deviceUid = ringCallDataBean.getGate_uid();
        gateAvId = ringCallDataBean.getGate_av_id();
        ringTimeout = ringCallDataBean.getRing_timeout();
        gateName = ringCallDataBean.getGate_name();
        userAvatarUrl = ringCallDataBean.getImage();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other swaps strings or longs between fields.
     */
    protected AppRingOut(Parcel in) {
        gateName = in.readString();
        userAvatarUrl = in.readString();
        gateAvId = in.readString();
        callId = in.readString();
        deviceUid = in.readString();
        ringTimeout = in.readLong();
        timeStamp = in.readLong();
    }

    public String getGateName() {
        return gateName;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getGateAvId() {
        return gateAvId;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<AppRingOut> CREATOR = new Creator<AppRingOut>() {
        @Override
        public AppRingOut createFromParcel(Parcel in) {
            return new AppRingOut(in);
        }

        @Override
        public AppRingOut[] newArray(int size) {
            return new AppRingOut[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: five strings, then ringTimeout, then timeStamp.
        dest.writeString(gateName);
        dest.writeString(userAvatarUrl);
        dest.writeString(gateAvId);
        dest.writeString(callId);
        dest.writeString(deviceUid);
        dest.writeLong(ringTimeout);
        dest.writeLong(timeStamp);
    }

}
