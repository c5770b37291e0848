/*
 * Sends mail and version requests to a MakerServer on port 443. The tests then check what each
 * request returns and, for mail, the single .eml file the server wrote, which sentMail parses.
 * Each test that needs a server starts its own, and tearDown stops it so the port is free for the
 * next test.
 */
package com.dormeno.callrecorder.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import stub.MakerServer;

/** The mail API's requests. */
@RunWith(ApacheHttpTestRunner.class)
public class DiaryRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * outbox is only named here; MakerServer creates the folder when it saves a mail.
     */
    private File outbox;
    private File attachment;
    private MakerServer server;

    @Before
    public void setUp() throws Exception {
        outbox = new File(folder.getRoot(), "outbox");
        attachment = folder.newFile("call.m4a");
        // A short known payload, so the attachment can be compared byte for byte after the round
        // trip.
        Files.write(attachment.toPath(), "recorded sound".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private DiarySendMailRequest mailRequest() {
        DiarySendMailRequest request = new DiarySendMailRequest();
        // The assertions below read these arguments as sender, recipient, subject, body and
        // attachment path. The Korean text checks that non-ASCII survives the upload and the saved
        // mail.
        request.setParam("me@example.com", "you@example.com", "통화 녹음", "Here it is, 여기", attachment.getPath());
        return request;
    }

    private MimeMessage sentMail() throws Exception {
        File[] mails = outbox.listFiles();
        // Exactly one mail must have been written, and each successful send adds one file.
        assertEquals(1, mails.length);
        try (FileInputStream in = new FileInputStream(mails[0])) {
            return new MimeMessage(Session.getInstance(new Properties()), in);
        }
    }

    @Test
    public void sendMailDeliversTheAttachment() throws Exception {
        server = new MakerServer(443, "1.0", outbox);
        DiaryResponseMsg answer = mailRequest().request();
        assertEquals(DiaryResponseCode.SUCCESS, answer.resultCode);
        // MakerServer answers with the form's src field, a slash and the attachment's name, and
        // the request passes that on as resultValue.
        assertEquals("/web/mail/file/etc/call.m4a", answer.resultValue);

        MimeMessage mail = sentMail();
        assertEquals("you@example.com", mail.getAllRecipients()[0].toString());
        assertEquals("통화 녹음", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertEquals("Here it is, 여기", parts.getBodyPart(0).getContent());
        assertEquals("call.m4a", parts.getBodyPart(1).getFileName());
        assertEquals("recorded sound", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void sendMailAsyncHandsTheAnswerToItsListener() throws Exception {
        server = new MakerServer(443, "1.0", outbox);
        CompletableFuture<Object> answer = new CompletableFuture<Object>();
        // complete serves as the listener, so get waits up to 10 seconds for the answer and throws
        // on timeout.
        mailRequest().requestAsync(answer::complete);
        DiaryResponseMsg msg = (DiaryResponseMsg) answer.get(10, TimeUnit.SECONDS);
        assertEquals(DiaryResponseCode.SUCCESS, msg.resultCode);
        assertEquals("/web/mail/file/etc/call.m4a", msg.resultValue);
        MimeMessage mail = sentMail();
        assertTrue(mail.getContent() instanceof MimeMultipart);
        assertEquals("통화 녹음", mail.getSubject());
    }

    @Test
    public void versionCheckGivesTheVersion() throws Exception {
        // The server hands back the version it was started with, so 4.5 shows that the value comes
        // from the server.
        server = new MakerServer(443, "4.5", outbox);
        DiaryResponseMsg answer = new DiaryVersionCheckRequest().request();
        assertEquals(DiaryResponseCode.SUCCESS, answer.resultCode);
        assertEquals("4.5", answer.resultValue);
    }

    @Test
    public void refusedOrUnreachableServer() throws Exception {
        // No server is running yet, so the synchronous, version and asynchronous requests all fail
        // to connect.
        assertEquals(DiaryResponseCode.NETWORK_ERROR, mailRequest().request().resultCode);
        assertEquals(DiaryResponseCode.NETWORK_ERROR, new DiaryVersionCheckRequest().request().resultCode);
        CompletableFuture<Object> answer = new CompletableFuture<Object>();
        mailRequest().requestAsync(answer::complete);
        assertEquals(DiaryResponseCode.NETWORK_ERROR, ((DiaryResponseMsg) answer.get(10, TimeUnit.SECONDS)).resultCode);

        server = new MakerServer(443, "1.0", outbox);
        DiarySendMailRequest noRecipient = new DiarySendMailRequest();
        // MakerServer answers rtncode 01 when the to field is missing or empty, and the request
        // reports that as FAIL rather than as a network error.
        noRecipient.setParam("me@example.com", null, "Recording", "Here it is", null);
        assertEquals(DiaryResponseCode.FAIL, noRecipient.request().resultCode);
    }
}
