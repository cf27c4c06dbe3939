/*
 * Writes one named contact, with its phone numbers and the app icon as photo, into the device
 * address book after the user is logged in and grants contacts permission. checkSyncPhoneVersion
 * gates on login and permission, then syncPhoneBook looks up an existing raw contact by display
 * name and, on a background thread, either deletes and re-adds it or adds it fresh. getMobileId,
 * addContact and delete work directly on the contacts provider through the context's
 * ContentResolver and print any exception instead of throwing it.
 */
package com.seltevik.smartims.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.common.ConfigInfoResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *   联系人相关操作
 */

public class SyncPhoneUtil {
    private static final String TAG = SyncPhoneUtil.class.getSimpleName();


    /**
     * The context is cast to Activity for the permission request, so it must be an Activity;
     * nothing happens when the user is not logged in or refuses permission.
     */
    public void checkSyncPhoneVersion(final Context context, final ConfigInfoResult.ConfigInfo.UcpaasContact contact) {
        if (!ZlpApplication.getInstance().isLogin()) {
            return;
        }

        new PermissionUtils().checkContacts(((Activity) context), new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionResult(boolean hasPermission) {
                if (hasPermission) {
                    syncPhoneBook(context, contact);
                }
            }
        });
    }

    private void syncPhoneBook(final Context context,
                               final ConfigInfoResult.ConfigInfo.UcpaasContact contact) {
        // title and changeTitle hold the same contact name; the first is used for lookups and the
        // second for the written entry.
        final String title = contact.getContact_name();
        final String changeTitle = contact.getContact_name();
        Log.d(TAG, "syncPhoneBook title="+title);

        // This first lookup runs on the calling thread, before the worker starts, and only decides
        // between the update path and the add path.
        final int mobileId = getMobileId(context, title);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty or null contact name skips the sync completely, so no unnamed contact
                // is ever written.
                if (!TextUtils.isEmpty(changeTitle)) {
                    if (mobileId > 0) {
                        //更新已经存在的通讯录
                        delete(context, changeTitle);
                        // After delete succeeds the fresh lookup finds nothing and returns 0, so
                        // addContact inserts a new raw contact; if the old one is still there, its
                        // id is reused instead.
                        addContact(context, getMobileId(context, title), changeTitle, contact.getContact_numbers());
                    } else {
                        //第一次添加新的通讯录
                        addContact(context, 0, changeTitle, contact.getContact_numbers());
                    }

                }
            }
        });
        thread.start();
    }

    //查询联系人是否在通讯录内
    private static int getMobileId(Context context, String name) {
        int id = 0;
        try {
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
            String where = "display_name" + "=?";
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{"_id"}, where,
                    new String[]{name}, null);
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    //添加通讯录联系人
    private void addContact(Context context, int contactId, String title, List<String> numbers) {
        try {
            // With no numbers nothing is written at all, not even the name or photo, and on the
            // update path the old entry has already been deleted by then.
            if (numbers == null || numbers.isEmpty()) {
                return;
            }
            ContentValues values = new ContentValues();
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
            long rawContactId = 0;
            if (contactId > 0) {
                //更新已有联系人
                rawContactId = contactId;
            } else {
                //添加联系人
                rawContactId = ContentUris.parseId(context.getContentResolver().insert(uri, values));
            }
            for (int i = 0; i < numbers.size(); i++) {
                //添加联系人名字
                if (i == 0) {
                    if (!TextUtils.isEmpty(title)) {
                        values.clear();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, title);
                        ZlpApplication.getInstance().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
                }

                //添加电话
                values.clear();
                //联系人ID(一定要有,而且相同人名的一样,不然会被作为不同联系人)
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                //手机号码
                String mobile = numbers.get(i);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
                //电话类型
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            }
            // 添加头像
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] photo = baos.toByteArray();
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/photo");
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除
    private void delete(Context context, String title) {
        Log.d(TAG, "delete");
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
            //根据名字查询联系人
            Cursor rawContactCursor = context.
                    getContentResolver().query(uri, new String[]{"_id"},
                    "display_name=?", new String[]{title}, null);
            // Only the first match's id is used for deleting data rows, while the raw_contacts
            // delete removes every raw contact with that display name.
            if (rawContactCursor.moveToFirst()) {
                int rawContactId = rawContactCursor.getInt(0);
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("display_name=?", new String[]{title}).build());

                // 删除号码
                operations.add(ContentProviderOperation
                        .newDelete(Uri.parse("content://com.android.contacts/data"))
                        .withSelection("raw_contact_id=?", new String[]{"" + rawContactId}).build());
            }
            rawContactCursor.close();
            // The batch is applied even when no contact matched, in which case the operation list
            // is empty.
            context.getContentResolver().applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
