/*
 * Builds and sends one plain-text message over SMTP with STARTTLS and authentication. The
 * constructor fixes the subject, body, sender and a semicolon-separated recipient list. run()
 * assembles the session properties, picks a PassAuthenticator for the sender, builds the
 * MimeMessage and calls Transport.send. enviado is set only after send returns without an
 * exception.
 */
package com.bravevo.softensiemandroid.dados;

import android.util.Log;

import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one message on its own thread. Any failure is only logged; a caller that waits for the
 * thread learns from isEnviado() whether the message went out.
 */
public class SendEmail extends Thread {

    private final String subject;
    private final String body;
    private final String sender;
    private final String recipients;
    /**
     * False only when the four-argument constructor supplies an explicit sender.
     */
    private boolean defaultSender = true;
    /**
     * volatile so that a thread other than the sender sees the write made at the end of run(). It
     * stays false on any failure.
     */
    private volatile boolean enviado;

    public SendEmail(String subject, String body, String recipients) {
        this.subject = subject;
        this.body = body;
        this.sender = PassAuthenticator.DEFAULT_EMAIL;
        this.recipients = recipients;
    }

    public SendEmail(String subject, String body, String sender, String recipients) {
        this.defaultSender = false;
        this.subject = subject;
        this.body = body;
        this.sender = sender;
        this.recipients = recipients;
    }

    @Override
    public void run() {
        Properties props = new Properties();
        props.put("mail.smtp.from", sender);
        // The system properties mail.smtp.host and mail.smtp.port point the sender at another
        // server, such as one on this machine.
        String port = System.getProperty("mail.smtp.port", "587");
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", port);
        // The socket factory port is kept equal to the SMTP port, and both default to 587.
        props.put("mail.smtp.socketFactory.port", port);

        // If MailSSLSocketFactory cannot be created, the error is only logged and the session is
        // built without the socketFactory.class property.
        try {
            MailSSLSocketFactory sf = new MailSSLSocketFactory();
            props.put("mail.smtp.socketFactory.class", sf);
        } catch (GeneralSecurityException e) {
            Log.e("sendmail", e.toString());
        }

        PassAuthenticator auth = new PassAuthenticator(sender);
        // With the default sender, both branches authenticate as DEFAULT_EMAIL. Otherwise the
        // credentials come from the sender address, and an address missing from
        // PassAuthenticator's map gives a null password.
        Session session = Session.getInstance(props, defaultSender ? new PassAuthenticator() : auth);
        session.setDebug(true);

        try {
            MimeMessage message = new MimeMessage(session);
            message.setContent(body, "text/plain; charset=UTF-8");
            message.setSubject(subject);
            message.setFrom(new InternetAddress(sender));

            // first address is the main recipient, the rest go in copy
            String[] recips = recipients.split(";");
            // For "a@x; b@y; c@z" the loop adds a@x as TO, and b@y and c@z as CC, each after
            // trimming.
            if (recips.length > 1) {
                for (int i = 0; i < recips.length; i++) {
                    if (i > 0) {
                        message.addRecipient(Message.RecipientType.CC, new InternetAddress(recips[i].trim()));
                    } else {
                        message.addRecipient(Message.RecipientType.TO, new InternetAddress(recips[i].trim()));
                    }
                }
            } else {
                // A single entry is used without trim.
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(recips[0]));
            }

            message.saveChanges();
            Transport.send(message);
            enviado = true;
        } catch (Exception e) {
            Log.e("sendmail", e.toString());
        }
    }

    public boolean isEnviado() {
        return enviado;
    }
}
