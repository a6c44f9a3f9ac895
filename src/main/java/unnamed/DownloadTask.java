package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one or more downloads off the UI thread and reports combined progress into the shared
 * DownloadController fields, which the UI callbacks read.
 */
final class DownloadTask extends AsyncTask<String, Integer, String> {
  private DownloadController manager;

  private Context context;

  public DownloadTask(DownloadController aManager, Context aContext) {
    manager = aManager;
    context = aContext;
  }

  // Return null for success, or error message for failure
  private String downloadFile(String aUrlString, String aFileName) {
    int chunkSize = 4 * 1024;
    InputStream input = null;

    OutputStream output = null;
    HttpURLConnection connection = null;
    String result;

    try {
      URL url = new URL(aUrlString);
      connection = (HttpURLConnection) url.openConnection();
      connection.connect();

      // Check response from server
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        result =
            ("Server returned HTTP " + connection.getResponseCode() + " "
                + connection.getResponseMessage());
        return result;
      }

      // this will be useful to display download percentage
      // might be -1: server did not report the length
      manager.totalBytes = connection.getContentLength();

      // download the file
      input = connection.getInputStream();

      output = new FileOutputStream(aFileName);

      byte[] data = new byte[chunkSize];
      int count;

      manager.bytesRead = 0;

      while ((count = input.read(data)) != -1) {
        // stop if the task was cancelled
        if (isCancelled()) {
          input.close();
          Log.d(DownloadController.TAG,
              ("  Download cancelled. Deleting " + manager.fileName));

          ScriptFileUtils.deleteFile(manager.fileName, "");

          return null;
        }
        manager.bytesRead += count;

        // publishing the progress....
        if (manager.totalBytes > 0) {
          // * 100 before divide to avoid losing precision to integer division
          int progress =
              (int) (((manager.state * 100) / manager.stepCount) + ((manager.bytesRead * 100) / (manager.totalBytes * manager.stepCount)));
          publishProgress(Integer.valueOf(progress));
        }
        output.write(data, 0, count);
      }
    } catch (Exception e) {
      result = e.toString();
      return result;
    } finally {
      // Output is closed before input; a close failure is ignored so disconnect still runs.
      try {
        if (output != null) {
          output.close();
        }
        if (input != null) {
          input.close();
        }
      } catch (IOException ignored) {
      }

      if (connection != null) {
        connection.disconnect();
      }
    }
    return null;
  }

  @Override
  protected final String doInBackground(String... args) {
    String[] urls = args[0].split(",");
    String destPath = args[1] + "/";
    String slash = "/";

    manager.stepCount = urls.length;
    manager.state = 0;
    String error = null;

    for (int ii = 0; ii < urls.length; ii++) {
      String url = (urls[ii]).trim();
      Log.d(DownloadController.TAG, ("  Downloading " + url));
      String fileName = url.substring(url.lastIndexOf(slash) + 1);
      manager.fileName = destPath + fileName;

      // A failed file does not stop later files; the first error is reported.
      String failed = downloadFile(url, manager.fileName);
      if (error == null) error = failed;

      if (isCancelled()) {
        return null;
      }

      manager.state++;
    }

    // Reached only when no cancellation was seen after any file.
    manager.downloadOK(error == null);
    return error;
  }

  // After doInBackGround is complete, this is done in the UI thread.
  @Override
  protected final void onPostExecute(String result) {
    manager.dialog.dismiss();
    if (result != null) {
      Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
      if (manager.destinationPath != null) {
        manager.listener.OnEvent(manager.destinationPath + "()");
      }
    }
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    manager.dialog.setProgress(0);
    manager.dialog.show();
  }

  // this is called when doInBackground() publishes an update, this method
  // is executed in the UI thread
  @Override
  protected final void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    // set the current progress of the progress dialog
    manager.dialog.setIndeterminate(false);
    manager.dialog.setMax(100);
    manager.dialog.setProgress(values[0]);
  }
}
