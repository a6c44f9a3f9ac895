/*
 * A Runnable that holds the arguments of one send request. Its run method calls
 * MailClient.sendMail on the thread that runs it, and any exception escaping that call is reported
 * as "Send failed" through the client's handler.
 */
package unnamed;

final class SendMailTask implements Runnable {

  private MailClient mailClient;
  private String subject;
  private String body;
  private String from;
  private String to;
  private String attachments;

  SendMailTask(MailClient aMailClient, String aSubject, String aBody, String aFrom, String aTo,
      String aAttachments) {
    mailClient = aMailClient;
    subject = aSubject;
    body = aBody;
    from = aFrom;
    to = aTo;
    attachments = aAttachments;
  }

  @Override
  public final void run() {
    try {
      mailClient.sendMail(subject, body, from, to, attachments);
    } catch (Exception e) {
      mailClient.eventHandler.OnError("Send failed: " + MailClient.describeError(e));
    }
  }

}
