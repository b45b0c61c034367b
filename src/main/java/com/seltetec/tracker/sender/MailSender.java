/*
 * Sends files as attachments of one multipart email, using the url argument as the recipient
 * address. prepare and shutdown do nothing, because each send builds its own MailBox. The message
 * holds a fixed text part followed by one attachment per path. The result is true only when
 * sendMail returns without throwing. A failure while building one attachment is printed, and that
 * attachment is skipped.
 */
package com.seltetec.tracker.sender;

import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MailSender implements Sender {

    @Override
    public void prepare() {
    }

    @Override
    public boolean send(String url, List<String> paths) {
        boolean sended = false;
        MailBox mailBox = new MailBox("tracker@mail.example", "YOUR_MAIL_PASSWORD");

        Multipart multipart = new MimeMultipart();
        MimeBodyPart msg = new MimeBodyPart();
        try {
            msg.setText("Once write,Run forever!");
            multipart.addBodyPart(msg);
        } catch (MessagingException e1) {
            e1.printStackTrace();
        }

        for (String path : paths) {
            MimeBodyPart attachmentPart = new MimeBodyPart();
            // Forcing the content type means every attachment goes out as generic binary, whatever
            // its file extension.
            FileDataSource fileDataSource = new FileDataSource(path) {
                @Override
                public String getContentType() {
                    return "application/octet-stream";
                }
            };
            try {
                attachmentPart.setDataHandler(new DataHandler(fileDataSource));
                // The attachment is named after the file's own name, without its directory.
                attachmentPart.setFileName(fileDataSource.getName());
                multipart.addBodyPart(attachmentPart);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        try {
            // url is used as the recipient here, not as a server address.
            mailBox.sendMail("A bug is coming!", "tracker@mail.example", url, multipart);
            sended = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sended;
    }

    @Override
    public void shutdown() {
    }

}
