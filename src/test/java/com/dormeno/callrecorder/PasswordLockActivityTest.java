/*
 * Tests the lock screen: entering the PIN on the keypad, the optional background image, and the
 * button that mails the password. storePassword writes the password in the stored form the app
 * decrypts. The mail tests run a stub server that saves each received message as a file in a
 * temporary outbox folder, and onlyMail parses it back with Jakarta Mail. Checks that depend on
 * background work poll the main looper against a deadline instead of waiting a fixed time.
 */
package com.dormeno.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.protocol.SendMailRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import stub.MakerServer;

/** Unlocking with the keypad, and the lock screen's background. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockActivityTest {
    @Rule
    public TemporaryFolder outbox = new TemporaryFolder();

    /** Stores the password as the app keeps it: AES with the package's key, then Base64. */
    static void storePassword(Context context, String password) throws Exception {
        // Uses the same key and cipher as SecretPassword.decryptPassword so the lock can decrypt
        // the value, then stores it as Base64 text because Setting keeps a string.
        byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        new Setting(context).setPassword(Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.DEFAULT));
    }

    private static void press(PasswordLockActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void storedPasswordUnlocksWrongOneStays() throws Exception {
        storePassword(RuntimeEnvironment.getApplication(), "1234");
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.password_edit);

        // OK with a wrong PIN (125 against 1234) keeps the entered digits, starts nothing and
        // leaves the screen open.
        press(activity, R.id.num_1, R.id.num_2, R.id.num_5, R.id.num_ok);
        assertEquals("125", edit.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        press(activity, R.id.num_del);
        assertEquals("12", edit.getText().toString());
        // After delete leaves 12, typing 3 and 4 unlocks without pressing OK, so the match is
        // checked as digits are entered.
        press(activity, R.id.num_3, R.id.num_4);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull("the lock's intent has no action, so the list shows", main.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockImageIsTheBackgroundWhenEnabled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new Setting(app).setLockImageEnable(true);
        FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/lock.jpg");
        // An 8x8 JPEG saved as lock.jpg in the app's files folder is the image the screen loads
        // when the lock image is enabled.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class).setup().get();
        ImageView background = (ImageView) activity.findViewById(R.id.root_bg);
        long deadline = System.currentTimeMillis() + 5000;
        // The image arrives asynchronously, so the test alternates advancing the main looper clock
        // and sleeping until a drawable appears or 5 seconds pass.
        while (background.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNotNull(background.getDrawable());
        // The color filter comes only with the image; the next test shows there is none without
        // one.
        assertNotNull(background.getColorFilter());
    }

    @Test
    public void withoutLockImageTheScreenStillOpens() {
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class).setup().get();
        assertNull(((ImageView) activity.findViewById(R.id.root_bg)).getColorFilter());
        assertTrue(activity.findViewById(R.id.keypad_layout).isShown());
    }

    /** Presses "send my password" and waits until the button is back. */
    private PasswordLockActivity sendMail() throws Exception {
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class).setup().get();
        View button = activity.findViewById(R.id.send_mail_btn);
        // The click hides the button and shows the progress; the result arrives from another
        // thread, so the loop idles the main looper until the button is visible again or 10
        // seconds pass.
        button.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_mail_progress).getVisibility());
        long deadline = System.currentTimeMillis() + 10000;
        while (button.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.send_mail_progress).getVisibility());
        return activity;
    }

    @Test
    public void sendMailMailsThePasswordToTheStoredAddress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        storePassword(app, "1234");
        new Setting(app).setEmailAddress("me@example.com");
        // The stub server receives the request; stopping it in finally keeps a failed run from
        // leaving it running for later tests.
        MakerServer server = new MakerServer(443, "1.0", outbox.getRoot());
        try {
            sendMail();
        } finally {
            server.stop();
        }
        MimeMessage mail = onlyMail();
        assertEquals("me@example.com", mail.getAllRecipients()[0].toString());
        // The body is the string resource filled with the decrypted PIN, so decryption and sending
        // are both checked.
        assertEquals(app.getString(R.string.send_password_email_body, "1234"), mail.getContent());
        // A successful send shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    private MimeMessage onlyMail() throws Exception {
        File[] mails = outbox.getRoot().listFiles();
        assertEquals(1, mails.length);
        try (FileInputStream in = new FileInputStream(mails[0])) {
            return new MimeMessage(Session.getInstance(new Properties()), in);
        }
    }

    @Test
    public void sendMailRequestKeepsKoreanText() throws Exception {
        MakerServer server = new MakerServer(443, "1.0", outbox.getRoot());
        try {
            // Calls SendMailRequest directly; result code 00 is success, and the Korean subject
            // and body must arrive unchanged, which checks the request's text encoding.
            assertEquals("00", new SendMailRequest(RuntimeEnvironment.getApplication()).request("https://www.mailserver.example/m/mail/send.ncn",
                    "", "me@example.com", "잠금 비밀번호", "비밀번호: 1234", null).getResultCode());
        } finally {
            server.stop();
        }
        MimeMessage mail = onlyMail();
        assertEquals("잠금 비밀번호", mail.getSubject());
        assertEquals("비밀번호: 1234", mail.getContent());
    }

    @Test
    public void sendMailWithoutAddressOrServerShowsWhy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        storePassword(app, "1234");
        MakerServer server = new MakerServer(443, "1.0", outbox.getRoot());
        try {
            sendMail();
        } finally {
            server.stop();
        }
        // With no stored address, the screen shows a toast and sends nothing.
        assertEquals(app.getString(R.string.not_email), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", 0, outbox.getRoot().listFiles().length);

        new Setting(app).setEmailAddress("me@example.com");
        // With an address set but the server already stopped, the request fails and the fail toast
        // shows.
        sendMail();
        assertEquals(app.getString(R.string.send_password_fail), ShadowToast.getTextOfLatestToast());
    }
}
