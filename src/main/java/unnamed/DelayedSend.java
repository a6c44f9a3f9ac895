/*
 * Holds one client message so it can be posted to a Handler and later fanned out with
 * broadcastToClients, whatever useServiceDisplay is at that moment.
 */
package unnamed;

final class DelayedSend implements Runnable {
     private SmartWatchService service;
     private int what;
     private String text;
     private int arg1;
	 private int arg2;

     DelayedSend(SmartWatchService smartWatchService, int msgWhat, String msgText, int msgArg1, int msgArg2) {
           service = smartWatchService;
           what = msgWhat;
           text = msgText;
           arg1 = msgArg1;
		   arg2 = msgArg2;
     }

     @Override
     public final void run() {
           this.service.broadcastToClients(what, text, arg1, arg2);
     }
}
