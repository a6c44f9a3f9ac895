package unnamed;

import android.util.Log;

/**
 * Every method checks the DEBUG level, even for errors and warnings. Nothing is
 * logged unless DEBUG is loggable for the tag ExtensionUtils.
 */
public final class ErrorLogger
{
  private static String logTag = "ExtensionUtils";
  
  public static void logVerbose(String message)
  {
    if (Log.isLoggable(logTag, Log.DEBUG))
      Log.v(logTag, message);
  }
  
  public static void logError(String message, Throwable error)
  {
    if (Log.isLoggable(logTag, Log.DEBUG))
      Log.e(logTag, message, error);
  }
  
  public static void logError(String message)
  {
    if (Log.isLoggable(logTag, Log.DEBUG))
      Log.e(logTag, message);
  }
  
  public static void logWarning(String message, Throwable error)
  {
    if (Log.isLoggable(logTag, Log.DEBUG))
      Log.w(logTag, message, error);
  }
  
  public static void logWarning(String message)
  {
    if (Log.isLoggable(logTag, Log.DEBUG))
      Log.w(logTag, message);
  }
  
  public static void logDebug(String message)
  {
    if (Log.isLoggable(logTag, Log.DEBUG))
      Log.d(logTag, message);
  }
}
