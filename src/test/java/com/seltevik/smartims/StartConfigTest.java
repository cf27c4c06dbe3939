/*
 * Drives full app starts against a local BackendServer and checks what the start screens fetch and
 * keep: the stored config values, the update dialog with its download and install hand-off, and
 * the contact written into the phone book. In setUp each test starts the server, agrees to privacy
 * and grants permissions. Each test then signs in, launches the first screen through AppHost,
 * follows it to the next one, and waits for the asynchronous fetch to land before asserting.
 * Config values set on the server before a launch decide what the app sees. PhoneBook is
 * registered as the contacts provider for the contact test, and numbers() reads it back.
 */
package com.seltevik.smartims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The config the start screens fetch: what is stored, the app update it may offer, and the
 * phone-book contact it may carry.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConfigTest {

    /**
     * Started fresh for each test in setUp and stopped in tearDown, so config set by one test does
     * not carry into the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Agreeing to privacy in advance keeps the consent dialog out of the way of every launch
        // below.
        AppHost.agreePrivacy();
        // a signed-in start syncs the config's contact, an update is saved to storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void welcomeScreenStoresTheAdConfigAndTheMainScreenTheConfig() {
        // Signing in before the launch makes the start take the signed-in path, whose main screen
        // fetches and stores the config.
        AppHost.signIn("13800000001", "123456");
        AppHost.launch();
        // the ad config (the banner's own-ad platform "1"); the config is the main screen's to store
        AppHost.waitFor(() -> "1".equals(ConfigUtil.getBannerAdConfigFlatForm()));
        // The welcome screen moves on by itself; follow starts the activity it asked for, which
        // must be the main screen.
        assertTrue(AppHost.follow() instanceof MainActivity);
        // The config arrives asynchronously, so the getters below are read only once getConfigInfo
        // is non-null.
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null);
        assertEquals("4000000000", ConfigUtil.getServiceHotLine());
        // The notice URL is built on this run's server base URL, so it matches whatever port the
        // server took.
        assertEquals(server.getBaseUrl() + "page/notice", ConfigUtil.getNoticeUrl());
        assertEquals(5, ConfigUtil.getConfigInfo().getMy_menu().size());
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        // Force "Y" gives a dialog that cannot be dismissed: it is not cancelable and its left
        // button is hidden, leaving only the right one.
        Dialog dialog = offerUpdate("Y", "app-release.apk");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.left_btn_tv).getVisibility());

        // The right button starts the download; the success toast marks its end, and only then is
        // the install intent looked for.
        dialog.findViewById(R.id.right_btn_tv).performClick();
        AppHost.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // next drains started activities up to the first view intent, skipping any others the app
        // started in the meantime.
        Intent install = next(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.seltevik.smartims.fileprovider", install.getData().getAuthority());
        // The URI goes through the app's FileProvider authority, with a path under its external
        // root, rather than a file URI.
        assertEquals("/external/com.seltevik.smartims/heyzhima.apk", install.getData().getPath());
        File apk = new File(Environment.getExternalStorageDirectory(), "com.seltevik.smartims/heyzhima.apk");
        // The saved file's first line shows the server's package body was written out.
        assertTrue(new Scanner(apk, "UTF-8").nextLine().startsWith("app package"));
    }

    @Test
    public void failedDownloadSaysSo() {
        // Force "N" with a package name for which the test expects the download to fail.
        Dialog dialog = offerUpdate("N", "missing.apk");
        dialog.findViewById(R.id.right_btn_tv).performClick();

        AppHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // No view intent is left among the started activities, so a failed download never reaches
        // the installer.
        assertNull(next(Intent.ACTION_VIEW));
    }

    @Test
    public void changedContactVersionRewritesThePhoneBookContact() {
        // The in-memory PhoneBook is registered under the contacts authority, so the app's contact
        // writes and the reads in numbers() meet in one store.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AppHost.signIn("13800000001", "123456");
        AppHost.launch();
        // The main screen of this first signed-in start syncs the config's contact; the wait polls
        // the phone book until both numbers are present.
        AppHost.follow();
        AppHost.waitFor(() -> numbers("门禁来电").size() == 2);
        assertEquals("[02000000001, 02000000002]", numbers("门禁来电").toString());

        // the next start's welcome screen
        server.setConfig("ucpaas_contact", JsonParser.parseString("{contact_name:'门禁来电',contact_numbers:['02000000003']}"));
        // A launch without follow means the welcome screen alone rewrites the contact; the wait
        // for exactly one number passes only once the old two are gone and the new one is in.
        AppHost.launch();
        AppHost.waitFor(() -> numbers("门禁来电").size() == 1);
        assertEquals("[02000000003]", numbers("门禁来电").toString());
    }

    /** A signed-in start on a server offering a newer version; the update dialog on the main screen. */
    private Dialog offerUpdate(String force, String file) {
        // Setting app_ver and app_pkg together makes the server offer an update; force and the
        // file name are the two things the tests vary.
        server.setConfig("app_ver", new JsonPrimitive("1.1.0"));
        server.setConfig("app_pkg", JsonParser.parseString("{force:'" + force + "',content:'新版本',url:'{base}files/" + file + "'}"));
        AppHost.signIn("13800000001", "123456");
        AppHost.launch();
        AppHost.follow();
        // The wait runs until the latest dialog is one that has the update dialog's right button.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.right_btn_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message text comes from the content field set in app_pkg above.
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.alert_message_tv)).getText().toString());
        return dialog;
    }

    /** The next activity the app started with action, or null. */
    private static Intent next(String action) {
        // Each getNextStartedActivity call removes one intent from the queue, so intents with
        // other actions are consumed and dropped; when the queue is empty the loop ends and null
        // is returned.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The phone numbers of the phone-book contact named name. */
    private static List<String> numbers(String name) {
        List<String> numbers = new ArrayList<>();
        // First finds the raw contacts whose display_name equals name; PhoneBook.insert sets that
        // column only from a name row, so a contact with no name row is never found.
        try (Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{"_id"}, "display_name=?", new String[]{name}, null)) {
            while (raw.moveToNext()) {
                // Then reads every data row of that raw contact and keeps only phone rows in
                // insert order, which gives [02000000001, 02000000002] for the first sync above.
                try (Cursor data = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{"data1", "mimetype"}, "raw_contact_id=?", new String[]{raw.getString(0)}, null)) {
                    while (data.moveToNext()) {
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(data.getString(1))) {
                            numbers.add(data.getString(0));
                        }
                    }
                }
            }
        }
        // Empty when no contact has the name or it has no phone rows.
        return numbers;
    }

    /**
     * The device's phone book: raw contacts, named by their name row, and data rows; selections
     * of the form "column=?".
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * The rows of the two tables; table() picks one by the URI's first path segment.
         */
        private final List<ContentValues> raw = new ArrayList<>(), data = new ArrayList<>();
        /**
         * One counter serves both tables, so ids are unique across them: a raw contact inserted
         * first gets 1 and its name row 2.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> table(Uri uri) {
            // Any URI whose first segment is not raw_contacts, including the data URI, goes to the
            // data table.
            return "raw_contacts".equals(uri.getPathSegments().get(0)) ? raw : data;
        }

        private static boolean matches(ContentValues row, String selection, String[] args) {
            // The column name is the selection with "=?" removed, and only args[0] is compared, so
            // a selection names one column; a null selection matches every row, and a row lacking
            // the column never matches.
            return selection == null || args[0].equals(row.getAsString(selection.replace("=?", "").trim()));
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // The values are copied before _id is added, so the caller's ContentValues is not
            // changed.
            ContentValues row = new ContentValues(values);
            row.put("_id", nextId++);
            table(uri).add(row);
            // A name row copies its data2 into the display_name of the raw contact whose _id
            // equals its raw_contact_id; numbers() relies on this to find contacts by name.
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
                for (ContentValues contact : raw) {
                    if (contact.getAsLong("_id").equals(row.getAsLong("raw_contact_id"))) {
                        contact.put("display_name", row.getAsString("data2"));
                    }
                }
            }
            // Returns the table URI with the new id appended, e.g. the raw_contacts URI ending in
            // /1.
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the projection, so a projection is required; a
            // column missing from a row comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : table(uri)) {
                if (matches(row, selection, args)) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            int count = 0;
            // Removal goes through the iterator so the list can shrink during the loop; deleting a
            // raw contact leaves its data rows in place.
            for (Iterator<ContentValues> it = table(uri).iterator(); it.hasNext(); ) {
                if (matches(it.next(), selection, args)) {
                    it.remove();
                    count++;
                }
            }
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
