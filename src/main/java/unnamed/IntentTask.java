/*
 * Runnable base that holds an intent and its start id for subclasses; its own run does nothing.
 */
package unnamed;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

public class IntentTask
  implements Runnable
{
  protected Intent intent;
  protected int startId;
  
  /**
   * The service argument is not stored here; subclasses keep it themselves.
   */
  IntentTask(ExtensionService service, Intent intent, int startId)
  {
    this.intent = intent;
    this.startId = startId;
  }
  
  @Override
  public void run() {}
}
