/*
 * Tests the QR scanner screen against a server where gate 7 is sealed with GATE_KEY and given to
 * the signed-in seed user, all set up in setUp together with camera permission. Each test starts
 * the main screen through WebHost, waits until config and the key for gate 7 are stored, taps scan
 * and feeds text straight into QRCodeReaderView.decode. doorCode builds a door link on the server
 * whose content is a JSON password encrypted with AES256JNCryptor and Base64-encoded. Results are
 * read from the latest dialog or toast, and tearDown finishes the host's activities before
 * stopping the server.
 */
package com.seltevik.smartims.util.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.seltevik.smartims.AppHost;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.web.WebHost;
import com.seltevik.smartims.common.web.h5.H5Activity;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.main.KeyOrderManager;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.view.LineTextView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The QR scanner: a door's code read by the camera gives the one-time door password.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScannerTest {
    /**
     * Gate 7's key on the server; a code sealed with any other key cannot be read, as
     * aCodeMadeWithAnotherKeyCannotBeRead checks.
     */
    private static final String GATE_KEY = "A7C04E19B2D35F68";

    private BackendServer server;
    /**
     * Starts the main screen and follows each activity it asks for; finishAll closes them in
     * tearDown.
     */
    private final WebHost host = new WebHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        server.addGate(7, GATE_KEY, "阳光花园", "3栋", "北门", false);
        // Only gate 7 is given to this user, so gate 3 in the tests below is a gate without a key.
        server.giveKey("13800000001", 7);
        AppHost.agreePrivacy();
        AppHost.signIn("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        host.finishAll();
        server.stop();
    }

    @Test
    public void aDoorsCodeShowsItsOneTimePasswordAndScanAgainReopensTheScanner() throws Exception {
        Activity scanner = scannerFromMain();
        scan(scanner, doorCode(7, GATE_KEY, "482913"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开门动态密码", ((TextView) dialog.findViewById(R.id.alert_message_tv)).getText().toString());
        // The password field keeps its text in mText, read by reflection.
        assertEquals("482913", ReflectionHelpers.getField(dialog.findViewById(R.id.pwd_vcv), "mText"));
        LineTextView password = dialog.findViewById(R.id.pwd_vcv);
        // A text size of 48 has to reach the view's paint once it draws into a 600 by 100 bitmap.
        password.setmTextSize(48);
        password.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(48f, ((Paint) ReflectionHelpers.getField(password, "mPaint")).getTextSize(), 0f);

        dialog.findViewById(R.id.scan_code_open_tv).performClick();
        // Scanning again finishes this scanner and starts a fresh one.
        assertTrue(scanner.isFinishing());
        Activity again = host.follow();
        assertTrue(again instanceof QrcodeScannerActivity);
        // The fresh scanner accepts a decode too; plain text only leads to a toast.
        scan(again, "hello");
    }

    @Test
    public void aGateWithoutAKeyOffersTheApplyKeyPage() throws Exception {
        Activity scanner = scannerFromMain();
        scan(scanner, doorCode(3, "3E8D5A2C7B1F6094", "111111"));

        ShadowDialog.getLatestDialog().findViewById(R.id.apply_key).performClick();
        assertTrue(scanner.isFinishing());
        Activity page = host.follow();
        assertTrue(page instanceof H5Activity);
        assertEquals(ConfigUtil.getApplyKeyUrl(), page.getIntent().getStringExtra("url"));
    }

    @Test
    public void signedOutTheApplyKeyButtonOpensLogin() throws Exception {
        Activity scanner = scannerFromMain();
        // Signs out after the scanner is open, so the scan runs with no user.
        LoginSpUtil.cleanUserInfo();
        scan(scanner, doorCode(3, "3E8D5A2C7B1F6094", "111111"));

        ShadowDialog.getLatestDialog().findViewById(R.id.apply_key).performClick();
        assertTrue(host.follow() instanceof LoginActivity);
    }

    @Test
    public void textThatIsNoDoorCodeSaysSo() throws Exception {
        Activity scanner = scannerFromMain();
        scan(scanner, "hello");
        // Text that is no door link gets an error toast with the text itself appended.
        assertEquals("二维码异常:hello", toast());
    }

    @Test
    public void aCodeMadeWithAnotherKeyCannotBeRead() throws Exception {
        Activity scanner = scannerFromMain();
        scan(scanner, doorCode(7, "0000000000000000", "482913"));
        assertEquals("二维码解析异常", toast());
    }

    @Test
    public void aLinkWhoseThirdPartIsShorterThanContentCannotBeRead() throws Exception {
        Activity scanner = scannerFromMain();
        // The third part is c=1 rather than content, so there is nothing to decrypt.
        scan(scanner, server.getBaseUrl() + "door?form=android&gate_id=7&c=1");
        assertEquals("二维码解析异常", toast());
    }

    /** The main screen, once it holds the user's keys, opens the scanner from its scan button. */
    private Activity scannerFromMain() {
        Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Scan results depend on the stored config and the key for gate 7, so both must be present
        // first.
        AppHost.waitFor(() -> ConfigUtil.getConfigInfo() != null && new KeyOrderManager().containsDevice(7));
        main.findViewById(R.id.go_scan).performClick();
        return host.follow();
    }

    /** The camera sees a QR code. */
    private static void scan(Activity scanner, String text) {
        assertTrue(((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).decode(text));
        // Lets the work the decode posted run before the test reads any dialog or toast.
        AppHost.idle(20);
    }

    /** The code a door shows: its id and the password encrypted with the door's key. */
    private String doorCode(int gateId, String key, String password) throws Exception {
        // For password 482913 the plain text is {"pwd":"482913"}, encrypted with the key's
        // characters as the passphrase.
        byte[] sealed = new AES256JNCryptor().encryptData(("{\"pwd\":\"" + password + "\"}")
                .getBytes(StandardCharsets.UTF_8), key.toCharArray());
        return server.getBaseUrl() + "door?form=android&gate_id=" + gateId + "&content="
                + Base64.getEncoder().encodeToString(sealed);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_tv)).getText().toString();
    }
}
