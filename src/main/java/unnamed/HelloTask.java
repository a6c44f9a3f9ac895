/*
 * Runs on a Timer thread 300 ms after checkApp's hello broadcast, and acts if no reply set
 * connected or, unless forced, a differently named client is connected. The bundled
 * "/assets/sw.js" goes to the script engine; any other path starts an activity.
 */
package unnamed;

import java.util.TimerTask;

final class HelloTask extends TimerTask {


    private SmartWatchService service;
    private String appName;
    private boolean force;

    HelloTask(SmartWatchService smartWatchService, boolean forceLoad, String filePath) {
        service = smartWatchService;
        force = forceLoad;
        appName = filePath;
    }

    @Override
    public final void run(){
        if (!this.service.connected || (!force && !appName.equals(this.service.clientName))) {
            if (appName.equals("/assets/sw.js")) {
                this.service.scriptEngine.loadScript(appName);
            } else {
                SmartWatchService.launchActivity(this.service.context, appName);
            }
        }
    }
}
