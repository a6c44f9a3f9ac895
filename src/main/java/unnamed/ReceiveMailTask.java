/*
 * A Runnable that carries one receive request onto a new thread and runs MailClient.receiveMail
 * there, reporting any escaping exception through the client's event handler.
 */
package unnamed;

final class ReceiveMailTask implements Runnable {

  private MailClient mailClient;
  private String folder;
  private int count;
  private String searchText;

  ReceiveMailTask(MailClient aMailClient, String aFolder, int aCount, String aSearchText) {
    mailClient = aMailClient;
    folder = aFolder;
    count = aCount;
    searchText = aSearchText;
  }

  @Override
  public final void run() {
    try {
      mailClient.receiveMail(folder, count, searchText);
    } catch (Exception e) {
      mailClient.eventHandler.OnError("Receive failed: " + MailClient.describeError(e));
    }
  }

}
