/*
 * Builds and sends an HTML email over SMTP with JavaMail, adding a plain-text alternative,
 * optional file attachments and inline images. sendMessage sets the session properties from the
 * host, port and optional authenticator held by the instance. It then nests the parts: an
 * "alternative" multipart holds the plain text made by html2text and the HTML passed through
 * enhanceHTML. That sits inside a "related" multipart that also carries the embedded images, which
 * sits inside a "mixed" multipart that also carries the attachments. Attachment and image bytes
 * reach JavaMail through the in-memory data sources built by getDataSource.
 */
package nl.quarara.mail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import nl.quarara.jeelog.Log;

public class MailHelper {
   private String smtpHost;
   private String smtpPort;
   /**
    * Stays null with the two-argument constructor, which makes sendMessage set mail.smtp.auth to
    * "false" and open the session with no authenticator.
    */
   private Authenticator authenticator;
   private String smtpUser;
   private String smtpPassword;

   public MailHelper(String smtpHost, String smtpPort) {
      this.smtpHost = smtpHost;
      this.smtpPort = smtpPort;
   }

   public MailHelper(String smtpHost, String smtpPort, String smtpUser, String smtpPassword) {
      this.smtpHost = smtpHost;
      this.smtpPort = smtpPort;
      this.smtpUser = smtpUser;
      this.smtpPassword = smtpPassword;
      // The anonymous authenticator reads the user and password fields each time the session asks
      // for credentials.
      authenticator = new Authenticator() {
         public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(MailHelper.this.smtpUser, MailHelper.this.smtpPassword);
         }
      };
   }

   /**
    * Example-HTML:
    * "<html>Dear Sir/Madame,<br>Please review this invoice<br>Best regards,<br><br></html>";
    *
    * @param from    Afzender
    * @param to      Comma separated list of email ypart's
    * @param cc      Comma separated list of email ypart's
    * @param bcc     Comma separated list of email ypart's
    * @param subject onderwerp
    * @param html    html tekst volgens opmaak
    * @throws Exception
    */
   public void sendMessage(String from, String to, String cc, String bcc, String subject, String html) throws Exception {
      // The null arrays make both loops in the full overload skip, so the message gets no
      // attachments and no inline images.
      sendMessage(from, to, cc, bcc, subject, html, null, null);
   }

   public void sendMessage(String from, String to, String cc, String bcc, String subject, String html, Attachment[] attachments, EmbeddedImage[] embeddedImages) throws Exception {
      boolean debug = false;
      //Set the host smtp address
      Properties props = new Properties(System.getProperties());
      props.put("mail.smtp.host", smtpHost);
      // Becomes "true" only when the four-argument constructor created an authenticator.
      props.put("mail.smtp.auth", String.valueOf(authenticator != null));
      // A null or blank port is left out, so a mail.smtp.port from the system properties that back
      // props applies, or else the provider's default.
      if (smtpPort != null && smtpPort.trim().length() > 0)
         props.put("mail.smtp.port", smtpPort);

      // create some properties and get the default Session
      if (debug) Log.debug("Opening session");
      // getInstance builds a new session on each call with these properties.
      Session session = Session.getInstance(props, authenticator);
      session.setDebug(debug);
      if (debug) Log.debug("Session open");

      // create a message
      MimeMessage msg = new MimeMessage(session);

      // set the from and to address
      msg.setFrom(new InternetAddress(from));
      // Each recipient list may be null to skip that type. The strict parse throws on a malformed
      // comma-separated address list.
      if (to != null)
         msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, true));
      if (cc != null)
         msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, true));
      if (bcc != null)
         msg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, true));

      msg.setSentDate(new Date());

      msg.setSubject(subject);

      MimeMultipart alternativeMultipart = new MimeMultipart("alternative");
      // html must not be null, because html2text and the length check below dereference it.
      String plainText = html2text(html);
      BodyPart plainTextMimeBodyPart = new MimeBodyPart();
      plainTextMimeBodyPart.setContent(plainText + "\n\n", "text/plain; charset=UTF-8");
      alternativeMultipart.addBodyPart(plainTextMimeBodyPart);

      // The HTML part is added only when tag stripping shortened the text, meaning the input held
      // at least one complete <...> tag. For example, "Hi" stays "Hi", so only the text/plain part
      // is sent, while "<b>Hi</b>" strips to "Hi" and also gets the HTML part.
      if (plainText.length() < html.length()) {
         BodyPart msgBodyPart = new MimeBodyPart();
         msgBodyPart.setContent(enhanceHTML(html), "text/html; charset=UTF-8");
         alternativeMultipart.addBodyPart(msgBodyPart);
      }

      // The alternative body is wrapped so that the inline images added to this related multipart
      // sit beside the HTML, which refers to them by cid.
      MimeMultipart related = new MimeMultipart("related");
      MimeBodyPart wrapMimeBodyPart = new MimeBodyPart();
      wrapMimeBodyPart.setContent(alternativeMultipart);
      related.addBodyPart(wrapMimeBodyPart);

      Multipart mixed = new MimeMultipart("mixed");
      MimeBodyPart relatedMimeBodyPart = new MimeBodyPart();
      relatedMimeBodyPart.setContent(related);
      mixed.addBodyPart(relatedMimeBodyPart);

      // Attachments go into the outer mixed multipart after the body, while embedded images below
      // go into the related multipart after the alternative wrapper.
      if (attachments != null)
         for (int i = 0; i < attachments.length; i++)
            mixed.addBodyPart(getMimeBodyPart(attachments[i]));

      if (embeddedImages != null)
         for (int i = 0; i < embeddedImages.length; i++)
            related.addBodyPart(getMimeBodyPart(embeddedImages[i]));

      msg.setContent(mixed);

      // Any connection, authentication or address failure propagates to the caller as an
      // exception.
      Transport.send(msg);
      if (debug) Log.debug("Email sent!");
   }

   public static MimeBodyPart getMimeBodyPart(Attachment attachment) throws Exception {
      MimeBodyPart mimeBodyPart = new MimeBodyPart();
      mimeBodyPart.setDataHandler(new DataHandler(getDataSource(attachment.getName(), attachment.getContentType(), attachment.getContent())));
      // The name given here is the file name a mail client shows for the attachment.
      mimeBodyPart.setFileName(attachment.getName());
      return mimeBodyPart;
   }

   private BodyPart getMimeBodyPart(EmbeddedImage embeddedImage) throws Exception {
      MimeBodyPart mimeBodyPart = new MimeBodyPart();
      mimeBodyPart.setDataHandler(new DataHandler(getDataSource(embeddedImage.getName(), embeddedImage.getContentType(), embeddedImage.getContent())));
      // The id is wrapped in angle brackets, so the HTML refers to the bare id, as in the img
      // src="cid:foto" of the sample in main.
      mimeBodyPart.setHeader("Content-ID", "<" + embeddedImage.getCid() + ">");
      // Replaces the Content-Type header to add a name parameter holding the image's name.
      mimeBodyPart.setHeader("Content-Type", " " + embeddedImage.getContentType() + "; name=\"" + embeddedImage.getName() + "\"");
      return mimeBodyPart;
   }


   public static DataSource getDataSource(final String name, final String contentType, final byte[] content) throws Exception {
      return new DataSource() {

         // Each call returns a new stream over the same array, so the content can be read more
         // than once.
         public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(content);
         }

         public OutputStream getOutputStream() throws IOException {
            // Returns a fresh stream preloaded with the content, so writes to it leave what
            // getInputStream returns unchanged.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(content);
            return out;
         }

         public String getContentType() {
            return contentType;
         }

         public String getName() {
            return name;
         }
      };
   }

   public static String enhanceHTML(String html) throws IOException {
      //detect 2 lines, if not ending with <..> or the second not starting with <
      //<br> insert
      BufferedReader in = new BufferedReader(new StringReader(html));
      // readLine drops the line terminators, so lines join directly unless a <br> is inserted
      // between them.
      StringBuffer buffer = new StringBuffer(html.length() * 2);
      String line;
      String prev = null;
      // For example, "Hello\nWorld" becomes "Hello<br>World<br><br>", while "<p>a</p>\nb" becomes
      // "<p>a</p>b<br><br>". Empty input skips the loop and returns just "<br><br>".
      for (line = in.readLine(); line != null; line = in.readLine()) {
         //if there was a previous line whose trimmed end is not ">"
         //and this line does not start with "<"
         //then insert "<br>"
         if (prev != null && !prev.trim().endsWith(">") && !line.trim().startsWith("<"))
            buffer.append("<br>");
         buffer.append(line);
         prev = line;
      }
      buffer.append("<br><br>");
      return buffer.toString();
   }

   public static String html2text(String html) {
      int from = 0;
      int first = 0;
      int last = 0;
      StringBuffer buffer = new StringBuffer(html.length());
      // Copies the text between tags and resumes just past each ">". For example, "<b>Hi</b>
      // there" appends "" and then "Hi", and once no "<" remains it appends " there", giving "Hi
      // there".
      while (last >= 0) {
         first = html.indexOf("<", from);
         if (first >= 0) last = html.indexOf(">", first);
         else last = -1;
         if (first > -1 && last > -1) {
            buffer.append(html.substring(from, first));
            // A tag that ends on the last character leaves nothing after it, so scanning stops.
            if (last >= html.length() - 1)
               break;
            from = last + 1;
         } else {
            // A "<" with no later ">" also lands here, so the rest is copied including that
            // unmatched "<".
            if (from < html.length()) {
               buffer.append(html.substring(from));
            }
            break;
         }
      }
      return buffer.toString();
   }

   public static void main(String[] args) throws Exception {
      // The host defaults to "localhost", and the port may be null, in which case sendMessage
      // omits it.
      MailHelper mailHelper = new MailHelper(System.getProperty("mail.smtp.host", "localhost"), System.getProperty("mail.smtp.port"));
      // Files are read from the directory in the mail.files property, or otherwise from the JVM
      // temporary directory.
      String dir = System.getProperty("mail.files", System.getProperty("java.io.tmpdir"));
      String html = "<html>Sorrie Kees," +
            "<br>ik maak even misbruik van je email adres" +
            "<br>Embedded foto: <img src=\"cid:foto\"/>" +
            "<br>Met vriendelijke groet," +
            "<br>" +
            "<br><h3 style=\"color:blue;\">Piet Pieterse</h3>" +
            "</html>";

      // The attachment is named invoice.pdf in the message, although it is built from a file with
      // a different name.
      Attachment pdf = new Attachment("invoice.pdf", "application/pdf", new File(dir, "HTTPAPI.pdf"));
      EmbeddedImage foto = new EmbeddedImage("foto", "foto.gif", "image/gif", new File(dir, "foto.gif"));
      mailHelper.sendMessage("piet.pieterse@mail.example", "piet.pieterse@mail.example", null, null, "testje", html, new Attachment[]{pdf}, new EmbeddedImage[]{foto});
      System.out.print("ready");
   }
}
