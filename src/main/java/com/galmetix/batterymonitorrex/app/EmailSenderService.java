/*
 * Builds and sends one plain-text warning e-mail for each intent it receives. The sending address
 * and password and the receiving address come from the intent extras, the subject from a string
 * resource and the body from App.getSMS_CONTENT(). As an IntentService it runs onHandleIntent on a
 * worker thread, one intent at a time, so the blocking SMTP send stays off the main thread.
 */
package com.galmetix.batterymonitorrex.app;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galmetix.batterymonitorrex.R;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one warning e-mail from the sending mailbox to the receiving address, over SMTP.
 */
public class EmailSenderService extends IntentService {

    private static final String LOGTAG = EmailSenderService.class.getSimpleName();

    private static final String DEFAULT_SMTP_HOST = "smtp.gmail.com";
    private static final String DEFAULT_SMTP_PORT = "587";

    public EmailSenderService() {
        super(LOGTAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String sending_addr = intent.getStringExtra(App.KEY_SENDING_MAILBOX_ADDR);
        String sending_pwd = intent.getStringExtra(App.KEY_SENDING_MAILBOX_PWD);
        String receiving_addr = intent.getStringExtra(App.KEY_RECEIVING_MAILBOX_ADDR);

        Properties props = new Properties();
        // A JVM system property of the same name overrides each default, for the host here and the
        // port on the next line.
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", DEFAULT_SMTP_HOST));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", DEFAULT_SMTP_PORT));
        // Authentication runs over STARTTLS. The user name and password go to Transport.send, so
        // the session needs no Authenticator.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(sending_addr));
            // InternetAddress.parse accepts a comma-separated list, so the receiving extra may
            // hold several addresses.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiving_addr));
            message.setSubject(getResources().getString(R.string.warning_email_subject_title));
            message.setText(App.getSMS_CONTENT());

            Transport.send(message, sending_addr, sending_pwd);
        } catch (MessagingException e) {
            Log.e(LOGTAG, "failed to send the warning e-mail to " + receiving_addr, e);
        }
    }
}
