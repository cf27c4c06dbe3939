/*
 * Runs one open-door request and tracks how many times each stored key has opened a door. openDoor
 * sends the request through OpenDoorModel; on every outcome it first reports status 101 through
 * WebUtil and then tells the view. On failure it looks up the key for the same UUID in
 * KeyOrderManager, so the view can show that key. updateOpenCount and getOpenCount read and write
 * the per-key counter through the same manager, and openDoor does not call them.
 */
package com.seltevik.smartims.common.open;

import android.util.Log;

import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.common.WebUtil;
import com.seltevik.smartims.http.OpenDoorHttpCallback;
import com.seltevik.smartims.ui.main.KeyBean;
import com.seltevik.smartims.ui.main.KeyOrderManager;

import java.util.List;

public class OpenDoorPresenter implements OpenContract.Presenter{

    private static final String TAG = "OpenDoorPresenter";
    private OpenContract.Model mModel;
    private OpenContract.View mView;
    private KeyOrderManager mKeyOrderManager;

    public OpenDoorPresenter(OpenContract.View view) {
        this.mView = view;
        mModel = new OpenDoorModel();
        mKeyOrderManager = new KeyOrderManager();
    }

    @Override
    public void openDoor(String UUID) {
        Log.d(TAG, "openDoor deviceUid=" + UUID);
        mModel.openDoor(UUID, new OpenDoorHttpCallback<OpenResult>(){
            @Override
            protected void onSuccess(String msg, OpenResult data) {
                // All three callbacks send status 101 before the view is notified, so a listener
                // for it sees the request end before any reaction on screen.
                new WebUtil().sendNetRequestStatus(101);//开门结束
                Log.d(TAG, "msg=" + msg);
                if (mView != null){
                    mView.onOpenSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                new WebUtil().sendNetRequestStatus(101);//开门结束
                Log.d(TAG, "Exception=" + e.getMessage());
                if (mView != null){
                    // Only the first matching key is passed on: with keys [A, B] the view gets A,
                    // and with no match it gets null.
                    List<KeyBean> keys = mKeyOrderManager.getKey(UUID);//获取当前钥匙
                    mView.onOpenFailed(keys == null || keys.isEmpty() ? null : keys.get(0));
                }
            }

            @Override
            protected void onSuccessWithoutData() {
                super.onSuccessWithoutData();
                new WebUtil().sendNetRequestStatus(101);//开门结束
                Log.d(TAG,"onSuccessWithoutData");
                if (mView != null){
                    // A reply without data still counts as success, but onOpenSuccess gets null,
                    // so the view must not assume a result.
                    mView.onOpenSuccess(null);
                }
            }
        });
    }

    /**
     * 成功开门一次更新钥匙增加开门次数
     */
    public void updateOpenCount(String keyUUID) {
        Log.d(TAG, "updateOpenCount deviceUid=" + keyUUID);
        // Nothing is written when the UUID is blank or no key matches; otherwise only the first
        // match is updated.
        if (StringUtil.isStringValid(keyUUID) && mKeyOrderManager.getKey(keyUUID).size() != 0 ){
            KeyBean keyBean = mKeyOrderManager.getKey(keyUUID).get(0);
            Log.d(TAG, "updateOpenCount keyBean=" + keyBean);
            // Read, add one, save: a key with openCount 3 is saved back through updateKey as 4.
            keyBean.setOpenCount(keyBean.getOpenCount()+1);
            mKeyOrderManager.updateKey(keyBean);
        }
    }

    /**
     * 获取钥匙已开门次数
     * @param UUID 钥匙UUID
     * @return 钥匙已开门次数，0则表示没次钥匙
     */
    public int getOpenCount(String UUID){
        List<KeyBean> keyBeans = mKeyOrderManager.getKey(UUID);
        // Returns 0 both for a missing key and for a key never used, so 0 alone cannot tell them
        // apart.
        return keyBeans == null || keyBeans.isEmpty() ? 0 : keyBeans.get(0).getOpenCount();
    }
}
