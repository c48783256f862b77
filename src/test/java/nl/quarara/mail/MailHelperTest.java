/*
 * Each test starts a GreenMail SMTP server on a free port before it runs and stops it after. It
 * then sends one message through a MailHelper built for that port: without a login, with the right
 * login, and with a wrong password. The shared send checks the MIME tree the helper builds. The
 * outer multipart holds a nested multipart first and the PDF attachment second. The nested part
 * holds the plain and HTML bodies, followed by the inline image.
 */
package nl.quarara.mail;

import static org.junit.Assert.assertEquals;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** MailHelper.sendMessage with an attachment and an embedded image, through a loopback SMTP server (GreenMail). */
public class MailHelperTest {

  private final GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

  @Before
  public void start() {
    server.start();
  }

  @After
  public void stop() {
    server.stop();
  }

  private void send(MailHelper helper) throws Exception {
    Attachment pdf = new Attachment("invoice.pdf", "application/pdf", "%PDF-1.4".getBytes("UTF-8"));
    EmbeddedImage foto = new EmbeddedImage("foto", "foto.gif", "image/gif", "GIF89a".getBytes("UTF-8"));
    helper.sendMessage("piet@mail.example", "kees@mail.example", "an@mail.example", null, "testje",
        "<html>Beste Kees,\nzie de bijlage: café crème, totaal € 26,35<img src=\"cid:foto\"/></html>", new Attachment[] {pdf}, new EmbeddedImage[] {foto});
    MimeMessage message = server.getReceivedMessages()[0];
    assertEquals(2, server.getReceivedMessages().length); // to and cc
    assertEquals("testje", message.getSubject());
    MimeMultipart mixed = (MimeMultipart) message.getContent();
    MimeMultipart related = (MimeMultipart) mixed.getBodyPart(0).getContent();
    MimeMultipart alternative = (MimeMultipart) related.getBodyPart(0).getContent();
    // The plain body is the HTML with its tags removed and two newlines appended. CRs are stripped
    // because the message comes back over SMTP with CRLF line ends.
    assertEquals("Beste Kees,\nzie de bijlage: café crème, totaal € 26,35\n\n", alternative.getBodyPart(0).getContent().toString().replace("\r", ""));
    // The HTML body keeps its tags but turns each newline into <br> and ends with two <br>,
    // matching the plain body's two trailing newlines.
    assertEquals("<html>Beste Kees,<br>zie de bijlage: café crème, totaal € 26,35<img src=\"cid:foto\"/></html><br><br>", alternative.getBodyPart(1).getContent());
    assertEquals("invoice.pdf", mixed.getBodyPart(1).getFileName());
    // The content id carries angle brackets; the HTML refers to it without them, as cid:foto.
    assertEquals("<foto>", ((MimeBodyPart) related.getBodyPart(1)).getContentID());
    assertEquals(2, mixed.getCount());
  }

  private String port() {
    return String.valueOf(server.getSmtp().getPort());
  }

  @Test
  public void withoutUser() throws Exception {
    send(new MailHelper("localhost", port()));
  }

  @Test
  public void withUser() throws Exception {
    server.setUser("piet@mail.example", "piet", "secret");
    send(new MailHelper("localhost", port(), "piet", "secret"));
  }

  @Test(expected = AuthenticationFailedException.class)
  public void wrongPassword() throws Exception {
    server.setUser("piet@mail.example", "piet", "secret");
    // The exception is expected from the send itself, so none of the assertions in send run.
    send(new MailHelper("localhost", port(), "piet", "wrong"));
  }
}
