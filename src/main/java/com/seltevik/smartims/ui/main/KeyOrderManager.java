/*
 * Keeps the local store of gate keys, using one DAO for KeyBean that is taken from
 * DaoSupportFactory in the constructor. Every lookup, update and delete except containsDevice
 * matches rows on gate_uid. insertKey acts as an upsert that keeps the open counter: when a row
 * with the same uid exists, its openCount is copied onto the incoming bean, the old row is deleted
 * and the new bean is inserted. getOrderedKeys returns rows sorted by openCount descending, so the
 * most-opened gates come first. Only getKeys and getOrderedKeys are synchronized on the manager.
 */
package com.seltevik.smartims.ui.main;

import android.util.Log;

import com.seltevik.framelibrary.db.DaoSupportFactory;
import com.seltevik.framelibrary.db.IDaoSupport;

import java.util.List;

public class KeyOrderManager {

    private IDaoSupport<KeyBean> mKeySupport;
    private static final String TAG = "KeyOrderManager";

    public KeyOrderManager() {
        mKeySupport = DaoSupportFactory.getFactory().getDao(KeyBean.class);
    }

    public void insertKey(KeyBean keyBean) {
        // Only the first matching row supplies the count; for example a stored count of 5 replaces
        // whatever count the incoming bean carries.
        List<KeyBean> keyBeans = mKeySupport.querySupport().selection(KeyBean.Properties.gateUid + "=?").selectionArgs(keyBean.getGate_uid()).query();
        KeyBean orderBean = null;
        if (keyBeans != null){
            if (keyBeans.size() != 0){
                orderBean = keyBeans.get(0);
            }
        }

        if (orderBean != null) {
            keyBean.setOpenCount(orderBean.getOpenCount());
            // The delete removes every row with this uid, so after the insert exactly one row
            // remains for it.
            mKeySupport.delete(KeyBean.Properties.gateUid + "=?", keyBean.getGate_uid());
            mKeySupport.insert(keyBean);
        } else {
            mKeySupport.insert(keyBean);
        }
    }

    /**
     * A null list is ignored; each key goes through the same count-preserving upsert.
     */
    public void insertKeys(List<KeyBean> keys) {
        if (keys != null) {
            for (KeyBean key : keys) {
                insertKey(key);
            }
        }
    }

    public void updateKey(KeyBean keyBean) {
        // Rows are matched on the uid of the bean itself, so changing gate_uid on a bean makes it
        // update a different row.
        mKeySupport.update(keyBean, KeyBean.Properties.gateUid + "=?", keyBean.getGate_uid());
    }

    public void removeKey(String gate_uid) {
        mKeySupport.delete(KeyBean.Properties.gateUid + "=?", gate_uid);
    }

    public List<KeyBean> getKey(String gate_uid) {
        return mKeySupport.querySupport().selection(KeyBean.Properties.gateUid + "=?").selectionArgs(gate_uid).query();
    }

    public boolean containsDevice(int gate_id) {
        // The int id is turned into a string for the selection argument, for example 42 becomes
        // "42".
        return mKeySupport.querySupport().selection(KeyBean.Properties.gateId + "=?")
                .selectionArgs(gate_id+"").query().size() > 0;
    }

    public synchronized List<KeyBean> getKeys() {
        return mKeySupport.querySupport().query();
    }

    public synchronized List<KeyBean> getOrderedKeys() {
        // Produces "openCount DESC", so the highest counts come first.
        return mKeySupport.querySupport().orderBy(KeyBean.Properties.openCount + " DESC").query();
    }

    public void removeAllKey() {
        Log.d(TAG, "removeAllKey");
        mKeySupport.deleteAll();
    }
}
