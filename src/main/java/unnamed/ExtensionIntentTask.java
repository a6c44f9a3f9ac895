/*
 * Dispatches one intent received by ExtensionService according to its action. The paths are
 * registration, locale change, accessory connection, or forwarding to the service's notification,
 * widget or control handler. Every path first notes the start id with the service. Each branch
 * then asks the service to stop if idle or to stop when idle, except registration and unmatched
 * actions, which make no stop call.
 */
package unnamed;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

public final class ExtensionIntentTask extends IntentTask
{
  private ExtensionService service;
  
  public ExtensionIntentTask(ExtensionService service, Intent intent, int startId)
  {
    super(service, intent, startId);
    this.service = service;
  }
  
  @Override
  public final void run()
  {
    // Runs before the action is checked, so it happens even for actions that match no branch.
    ExtensionService.noteStartId(service, startId);
    String str = intent.getAction();
    if ("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST".equals(str))
    {
      // Registration makes no stop call.
      service.register();
    }
    else if ("android.intent.action.LOCALE_CHANGED".equals(str))
    {
      service.onLocaleChanged();
      service.stopIfIdle();
    }
    else if ("com.sonyericsson.extras.liveware.aef.registration.ACCESSORY_CONNECTION".equals(str))
    {
      // The extra defaults to -1 when absent, which takes the nonzero branch, the same as any
      // status other than 0.
      int i = intent.getIntExtra("connnection_status", -1);
      if (i == 0)
      {
        service.stopIfIdle();
      }
      else
      {
        ExtensionService.stopWhenIdle(service, true);
      }
    }
    else
    {
      // Notification actions. The widget, control and notification branches each forward the
      // intent, then call ExtensionService.stopWhenIdle(service, true).
      if ((!"com.sonyericsson.extras.liveware.aef.notification.VIEW_EVENT_DETAIL".equals(str)) && (!"com.sonyericsson.extras.liveware.aef.notification.REFRESH_REQUEST".equals(str)))
      {
        if ((!"com.sonyericsson.extras.aef.widget.START_REFRESH_IMAGE_REQUEST".equals(str)) && (!"com.sonyericsson.extras.aef.widget.STOP_REFRESH_IMAGE_REQUEST".equals(str)) && (!"com.sonyericsson.extras.aef.widget.ONTOUCH".equals(str)) && (!"com.sonyericsson.extras.aef.widget.OBJECT_CLICK_EVENT".equals(str)) && (!"com.sonyericsson.extras.liveware.extension.util.widget.scheduled.refresh".equals(str)))
        {
          // Only these control actions reach handleControl; any other action ends here with only
          // the start id noted.
          if (("com.sonyericsson.extras.aef.control.START".equals(str))
              || ("com.sonyericsson.extras.aef.control.STOP".equals(str))
              || ("com.sonyericsson.extras.aef.control.RESUME".equals(str))
              || ("com.sonyericsson.extras.aef.control.PAUSE".equals(str))
              || ("com.sonyericsson.extras.aef.control.ERROR".equals(str))
              || ("com.sonyericsson.extras.aef.control.KEY_EVENT".equals(str))
              || ("com.sonyericsson.extras.aef.control.TOUCH_EVENT".equals(str))
              || ("com.sonyericsson.extras.aef.control.OBJECT_CLICK_EVENT".equals(str))
              || ("com.sonyericsson.extras.aef.control.LIST_REQUEST_ITEM".equals(str))
              || ("com.sonyericsson.extras.aef.control.LIST_ITEM_CLICK".equals(str))
              || ("com.sonyericsson.extras.aef.control.LIST_REFERESH_REQUEST".equals(str))
              || ("com.sonyericsson.extras.aef.control.LIST_ITEM_SELECTED".equals(str))
              || ("com.sonyericsson.extras.aef.control.MENU_ITEM_SELECTED".equals(str))
              || ("com.sonyericsson.extras.aef.control.SWIPE_EVENT".equals(str)))
          {
            ExtensionService.handleControl(service, intent);
            ExtensionService.stopWhenIdle(service, true);
          }
        }
        else
        {
          // All five widget actions, including the scheduled refresh, share this handler.
          ExtensionService.handleWidget(service, intent);
          ExtensionService.stopWhenIdle(service, true);
        }
      }
      else
      {
        ExtensionService.handleNotification(service, intent);
        ExtensionService.stopWhenIdle(service, true);
      }
    }
  }
}
