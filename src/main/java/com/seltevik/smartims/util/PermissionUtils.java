/*
 * Asks the user for Android runtime permissions through RxPermissions and reports one yes/no
 * answer to a callback. Each public check method rejects a null activity, picks a fixed set of
 * permissions, builds an RxPermissions bound to that activity and hands them to doPermissionCheck.
 * That method subscribes to the request and forwards the Boolean result to the listener.
 * checkLocation skips the request below Android M and answers true, and checkStorage catches any
 * exception, in which case the listener is not called.
 */
package com.seltevik.smartims.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionUtils {

    private final static String TAG = "PermissionUtils";

    /**
     * 活动权限回调标识码
     */
    public final static int DEFAULT_PERMISSION_REQUEST_CODE = 3001;
    public final static int PERMISSION_REQUEST_CODE_AUDIO = 3002;


    /**
     * Receives a single combined answer for the whole set of requested permissions, not one answer
     * per permission.
     */
    public interface PermissionListener {
        void onPermissionResult(boolean hasPermission);
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public void check(Activity activity, final PermissionListener listener) {
        // An IllegalArgumentException is thrown before any request is made, so a null activity
        // never reaches RxPermissions.
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        // The general check asks for storage, phone state and camera together, so the result is
        // true only if the user grants all three.
        String[] perMissionArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA};
        RxPermissions rxPermissions = new RxPermissions(activity);
        doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
    }

    public void checkPhoneState(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        String[] perMissionArr = {Manifest.permission.READ_PHONE_STATE};
        RxPermissions rxPermissions = new RxPermissions(activity);
        doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    private void doPermissionCheck(Activity activity, final PermissionListener listener, String[] perMissionArr, RxPermissions rxPermissions) {
        // RxPermissions' request emits one Boolean that is true only when every permission in the
        // array is granted; the answer arrives later through the subscription, not as a return
        // value.
        rxPermissions.request(perMissionArr)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // A null listener is allowed; the request still runs, but its result is
                        // dropped.
                        if (listener != null) {
                            listener.onPermissionResult(result);
                        }
                    }
                });
    }

    public void checkLocation(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        // Below Android M permissions are granted at install time, so the listener is told true at
        // once without showing a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perMissionArr = {Manifest.permission.ACCESS_FINE_LOCATION};
            RxPermissions rxPermissions = new RxPermissions(activity);
            doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
        } else {
            if (listener != null) {
                listener.onPermissionResult(true);
            }
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public void checkStorage(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        String[] perMissionArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        RxPermissions rxPermissions = null;
        // Any exception from building the RxPermissions or subscribing is only printed, and the
        // listener then gets no callback at all.
        try {
            rxPermissions = new RxPermissions(activity);
            doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public void checkCamera(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        String[] perMissionArr = {Manifest.permission.CAMERA};
        RxPermissions rxPermissions = new RxPermissions(activity);
        doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
    }

    public void checkAudio(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        String[] perMissionArr = {Manifest.permission.RECORD_AUDIO};
        RxPermissions rxPermissions = new RxPermissions(activity);
        doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public void checkTel(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        String[] perMissionArr = {Manifest.permission.CALL_PHONE};
        RxPermissions rxPermissions = new RxPermissions(activity);
        doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
    }

    public void checkContacts(Activity activity, final PermissionListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        // Write and read access are requested together, and SyncPhoneUtil relies on this pair
        // being granted before it edits the address book.
        String[] perMissionArr = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
        RxPermissions rxPermissions = new RxPermissions(activity);
        doPermissionCheck(activity, listener, perMissionArr, rxPermissions);
    }

    //是否是 androidM以上的版本
    public boolean isSDKM() {
        // True on Android M and later, the versions where permissions are requested at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

}
