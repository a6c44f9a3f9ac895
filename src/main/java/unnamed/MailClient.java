/*
 * Sends and receives email for the script layer and reports results as callback command strings
 * through an IEvent handler. Setters store hosts, ports and callback names. receiveMailAsync and
 * sendMailAsync each start a thread whose task calls the synchronized receiveMail or sendMail, so
 * calls on one client run one at a time. Both build the session lazily on first use, with this
 * object as its authenticator.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IEvent;

import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public final class MailClient extends Authenticator {
  private static String logTag = "Nxt";

  static {
    // Registers an extra security provider once, when the class is first loaded, before any
    // session is built.
    Security.addProvider(new HarmonyJsseProvider());
  }

  /**
   * Turns an exception into a short message: its message, or its toString when there is none. Any
   * text containing "authent" in any case is collapsed, so "535 Authentication failed" becomes
   * "Authentication error".
   */
  static String describeError(Exception e) {
    String msg = e.getMessage();
    if (msg == null) {
      msg = e.toString();
    }
    if (msg.toLowerCase().indexOf("authent") >= 0) {
      return "Authentication error";
    }
    return msg;
  }

  /**
   * Default SMTP and IMAP endpoints on SSL ports; the setters below replace them.
   */
  private String smtpHost = "smtp.gmail.com";
  private int smtpPort = 465;
  private String imapHost = "imap.gmail.com";
  private int imapPort = 993;
  private String username;
  private String password;
  /**
   * Package-visible so the mail task runnables can report failures through the same handler.
   */
  IEvent eventHandler;
  private Session session;
  /**
   * Names of script functions to call with each message and with status text; while null, no call
   * is made.
   */
  private String messageCallback;
  private String statusCallback;

  public MailClient(Context c, IEvent aEventHandler, String aUsername, String aPassword) {
    eventHandler = aEventHandler;
    username = aUsername;
    password = aPassword;
  }

  /**
   * Sets SMTP auth on, SSL sockets on the SMTP port with no plain fallback, a 7000 ms connect
   * timeout, and no wait for the server's QUIT reply.
   */
  private void initSession() {
    Properties props = new Properties();
    props.setProperty("mail.transport.protocol", "smtp");
    props.setProperty("mail.host", smtpHost);
    props.put("mail.smtp.auth", "true");
    props.put("mail.smtp.port", Integer.toString(smtpPort));
    props.put("mail.smtp.connectiontimeout", "7000");
    props.put("mail.smtp.socketFactory.port", Integer.toString(smtpPort));
    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
    props.put("mail.smtp.socketFactory.fallback", "false");
    props.setProperty("mail.smtp.quitwait", "false");

    // Passing this as the Authenticator makes the session ask getPasswordAuthentication for
    // credentials.
    session = Session.getInstance(props, this);
  }

  /**
   * Formats one message as an object-literal call to messageCallback; To and CC lists are joined
   * with ", ". Any failure, such as a message with no From address, becomes an error report and,
   * if set, a status callback.
   */
  private void reportMessage(Message aMessage, String aText) {
    try {
      String sFrom = aMessage.getFrom()[0].toString();
      String sSubject = aMessage.getSubject();

      String sTo = "";

      Address[] toAdresses = aMessage.getRecipients(Message.RecipientType.TO);
      if (toAdresses != null) {
        for (int ii = 0; ii < toAdresses.length; ii++) {
          if (ii > 0) {
            sTo += ", ";
          }
          sTo += toAdresses[ii].toString();
        }
      }

      String sCC = "";
      Address[] ccAdresses = aMessage.getRecipients(Message.RecipientType.CC);
      if (ccAdresses != null) {
        for (int ii = 0; ii < ccAdresses.length; ii++) {
          if (ii > 0) {
            sCC += ", ";
          }
          sCC += ccAdresses[ii].toString();
        }
      }

      // Logs at most the first 48 characters of the body.
      Log.d(logTag, aText.substring(0, Math.min(48, aText.length())) + "...");

      if (messageCallback != null) {
        // Escaped twice because the command is itself embedded in a quoted string, where the
        // \\\" quotes are used.
        sFrom = ExtensionHelper.escapeForCallback(sFrom);
        sTo = ExtensionHelper.escapeForCallback(sTo);
        sCC = ExtensionHelper.escapeForCallback(sCC);
        sSubject = ExtensionHelper.escapeForCallback(sSubject);
        aText = ExtensionHelper.escapeForCallback(aText);

        // For a callback named onMail this reads
        // onMail({from:\"x\",to:\"y\",cc:\"\",subject:\"s\",body:\"t\"}), with every quote already
        // backslash-escaped for the enclosing string.
        String cmd =
            messageCallback + "({from:\\\"" + sFrom + "\\\",to:\\\"" + sTo + "\\\",cc:\\\"" + sCC
                + "\\\",subject:\\\"" + sSubject + "\\\",body:\\\"" + aText + "\\\"})";
        eventHandler.OnEvent(cmd);
      }
    } catch (Exception e) {
      eventHandler.OnError("Failed to read message: " + describeError(e));

      if (statusCallback != null) {
        eventHandler.OnEvent(statusCallback + "(\\\"Failed to read message\\\")");
      }
    }

  }

  public final void setStatusCallback(String aCallback) {
    statusCallback = aCallback;
  }

  /**
   * Takes effect only before the first send or receive, because initSession copies the host and
   * port into the session once, and that session is reused.
   */
  public final void setSmtpServer(String aServer, int aPort) {
    smtpHost = aServer;
    smtpPort = aPort;
  }

  /**
   * Returns at once; the outcome arrives later on the new thread through the callbacks or OnError.
   */
  public final void receiveMailAsync(String aFolder, int aCount, String aSearchText) {
    new Thread(new ReceiveMailTask(this, aFolder, aCount, aSearchText)).start();
  }

  public final void sendMailAsync(String aSubject, String aBody, String aFrom, String aTo,
      String aAttachments) {
    new Thread(new SendMailTask(this, aSubject, aBody, aFrom, aTo, aAttachments)).start();
  }

  public final void setMessageCallback(String aCallback) {
    messageCallback = aCallback;
  }

  /**
   * Unlike the SMTP settings, these are read again on every receiveMail connect.
   */
  public final void setImapHost(String aServer, int aPort) {
    imapHost = aServer;
    imapPort = aPort;
  }

  /**
   * Opens the folder read-only over IMAPS and takes the newest messages up to the limit. It keeps
   * those whose lower-cased subject contains the lower-cased search text and reports each plain or
   * multipart body. The store is closed in finally.
   */
  public final synchronized void receiveMail(String aFolderName, int aMaxNumMessages,
      String aSearchText) {
    Store store = null;
    try {
      if (session == null) {
        initSession();
      }

      aSearchText = aSearchText.toLowerCase();
      // The script passes "undefined" or an empty string to mean no subject filter.
      boolean bAllEmails = (aSearchText.equals("undefined") || aSearchText.equals(""));

      store = session.getStore("imaps");
      store.connect(imapHost, imapPort, username, password);

      Folder folder = store.getFolder(aFolderName);
      folder.open(Folder.READ_ONLY);

      int numMessages = folder.getMessageCount();
      Log.d(logTag, "Message count: " + numMessages);

      if (numMessages == 0 && statusCallback != null) {
        eventHandler.OnEvent(statusCallback + "(\\\"Folder is empty\\\")");

        return;
      }

      // Zero or a negative count means effectively no limit.
      if (aMaxNumMessages <= 0) {
        aMaxNumMessages = 100000;
      }

      Log.d(logTag, "Fetching messages...");
      // Message numbers run from 1 to numMessages, oldest first. With 50 messages and a limit of
      // 10, this fetches 41 to 50; the max keeps the start at 1 when the limit exceeds the count.
      int firstMessage = Math.max(numMessages - (aMaxNumMessages - 1), 1);
      Message[] arrayMessages = folder.getMessages(firstMessage, numMessages);

      for (Message message : arrayMessages) {
        String messageText = "";
        String mSubject = "";
        if (message.getSubject() != null) {
          mSubject = message.getSubject().toLowerCase();
        }
        eventHandler.OnDebug(mSubject);

        if (!(bAllEmails || mSubject.indexOf(aSearchText) >= 0)) {
          continue;
        }

        if (message.isMimeType("text/plain")) {
          Log.d(logTag, "Plain text message");
          messageText = (String) message.getContent();
        } else if (message.isMimeType("multipart/*")) {
          Log.d(logTag, "Multi part mesage");
          Multipart mp = (Multipart) message.getContent();
          Log.d(logTag, mp.getCount() + " parts");

          for (int ii = 0; ii < mp.getCount(); ii++) {
            BodyPart part = mp.getBodyPart(ii);
            String contentType = part.getContentType().toLowerCase();
            Log.d(logTag, "Content type: " + contentType);
            // Parsing drops parameters, so "text/plain; charset=utf-8" compares as "text/plain".
            ContentType ct = new ContentType(contentType);
            contentType = ct.getBaseType();

            if (message.isMimeType("multipart/alternative")) {
              // only the first alternative is looked at, and used if it is plain text
              if (contentType.equals("text/plain")) {
                messageText = part.getContent().toString();
              }
              break;
            } else {
              // Other multipart types use the first plain or HTML part found, and HTML is passed
              // on as it stands.
              if (contentType.equals("text/plain") || contentType.equals("text/html")) {
                messageText = part.getContent().toString();
                break;
              }
            }
          }
        } else {
          // Messages that are neither plain text nor multipart are skipped without a report.
          continue;
        }

        reportMessage(message, messageText);
      }

      if (statusCallback != null) {
        eventHandler.OnEvent(statusCallback + "(\\\"Receive complete\\\")");
      }
    } catch (Exception e) {
      eventHandler.OnError("Failed to receive email: " + describeError(e));

      if (statusCallback != null) {
        String errMsg = describeError(e);
        errMsg = ExtensionHelper.escapeForCallback(errMsg);
        eventHandler.OnEvent(statusCallback + "(\\\"Failed to receive emails: " + errMsg + "\\\")");
      }
    } finally {
      // closing the store closes its open folder too
      try {
        if (store != null) store.close();
      } catch (MessagingException e) {
      }
    }
  }

  /**
   * Builds a multipart message with the body as its first part and one part per attachment. It
   * sends the message with the session's SMTP settings and reports success or failure through the
   * callbacks.
   */
  public final synchronized void sendMail(String aSubject, String aBody, String aFrom, String aTo,
      String aAttachments) {
    try {
      if (session == null) {
        initSession();
      }
      Multipart multipart = new MimeMultipart();
      MimeMessage message = new MimeMessage(session);
      message.setSender(new InternetAddress(aFrom));
      message.setSubject(aSubject);

      // A comma after the first character marks a list, which is parsed into several To addresses;
      // otherwise the string is treated as a single address.
      if (aTo.indexOf(',') > 0) {
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(aTo));
      } else {
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(aTo));
      }

      BodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setText(aBody);
      multipart.addBodyPart(messageBodyPart);

      if (aAttachments != null) {
        // Paths are separated by "|", and each part is named after the text after the last "/", so
        // "/sdcard/a.txt|/sdcard/b.png" attaches a.txt and b.png.
        String[] arrayAttachments = aAttachments.split("\\|");
        for (int ii = 0; ii < arrayAttachments.length; ii++) {
          String fileName = arrayAttachments[ii];
          String attName = fileName.substring(fileName.lastIndexOf("/") + 1);
          Log.d(logTag, "  Attaching: " + fileName);
          messageBodyPart = new MimeBodyPart();
          FileDataSource source = new FileDataSource(fileName);
          messageBodyPart.setDataHandler(new DataHandler(source));
          messageBodyPart.setFileName(attName);
          multipart.addBodyPart(messageBodyPart);
        }
      }

      message.setContent(multipart);

      Transport.send(message);

      if (statusCallback != null) {
        eventHandler.OnEvent(statusCallback + "(\\\"Message sent\\\")");
      }
    } catch (Exception e) {
      eventHandler.OnError("Failed to send email: " + describeError(e));

      if (statusCallback != null) {
        String errMsg = describeError(e);
        errMsg = ExtensionHelper.escapeForCallback(errMsg);
        eventHandler.OnEvent(statusCallback + "(\\\"Failed to send email: " + errMsg + "\\\")");
      }
    }
  }

  /**
   * Called by the session when it needs credentials; returns those given to the constructor.
   */
  @Override
  protected final PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(username, password);
  }
}
