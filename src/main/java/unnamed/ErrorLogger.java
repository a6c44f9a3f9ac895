package unnamed;

import android.util.Log;

/**
 * Every method checks the DEBUG level (Log.DEBUG is 3), even for errors and warnings. Nothing is
 * logged unless DEBUG is loggable for the tag ExtensionUtils.
 */
public final class ErrorLogger
{
  private static String logTag = "ExtensionUtils";
  
  public static void logVerbose(String paramString)
  {
    if (Log.isLoggable(logTag, 3))
      Log.v(logTag, paramString);
  }
  
  public static void logError(String paramString, Throwable paramThrowable)
  {
    if (Log.isLoggable(logTag, 3))
      Log.e(logTag, paramString, paramThrowable);
  }
  
  public static void logError(String paramString)
  {
    if (Log.isLoggable(logTag, 3))
      Log.e(logTag, paramString);
  }
  
  public static void logWarning(String paramString, Throwable paramThrowable)
  {
    if (Log.isLoggable(logTag, 3))
      Log.w(logTag, paramString, paramThrowable);
  }
  
  public static void logWarning(String paramString)
  {
    if (Log.isLoggable(logTag, 3))
      Log.w(logTag, paramString);
  }
  
  public static void logDebug(String paramString)
  {
    if (Log.isLoggable(logTag, 3))
      Log.d(logTag, paramString);
  }
}
