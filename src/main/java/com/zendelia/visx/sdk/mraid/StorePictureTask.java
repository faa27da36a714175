package com.zendelia.visx.sdk.mraid;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zendelia.visx.sdk.connection.ResponseHeaderUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the picture at a remote URL on its own thread and saves it in the device's media store.
 */
public final class StorePictureTask {

  public final URL url;
  public final Context context;
  public final Callback callback;

  public StorePictureTaskOutcome outcome;

  /**
   * Instantiates and starts the work to store a picture from a URL to the device.
   *
   * @param url The URL of the picture
   * @param context A host app context
   * @param callback The callback to trigger when the task is finished. The callback runs on the main thread
   */
  public StorePictureTask(URL url, Context context, Callback callback) {
    this.context = context;
    this.callback = callback;
    this.url = url;
    // start() runs last because saveImage, on another thread, reads url, context and callback, so
    // all three must already be assigned.
    this.start();
  }

  /**
   * A disposable interface that defines the callback of storing the picture.
   *
   */
  public interface Callback {

    /**
     * Called when the image is stored.
     * @param outcome Indicates if the storing of the image succeeded.
     */
    void onTaskFinished(StorePictureTaskOutcome outcome);

  }

  /**
   * Runs on the executor thread. Each return path stores the outcome in the field and posts it to
   * the callback on the main looper.
   */
  private void saveImage() {
    StorePictureTaskOutcome result;

    // A null or empty URL skips all network and file work and reports ERROR_INVALID_ARGUMENT.
    if (null == this.url || this.url.toString().isEmpty()) {
      result = StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT;
    } else {
      try {
        // Get a response header fields by URL
        URLConnection con = this.url.openConnection();
		// The header map is kept in a static field of ResponseHeaderUtil, and the Content-Type
		// lookup below reads it from there.
		ResponseHeaderUtil.headerFields = con.getHeaderFields();

        Log.i("VISX_SDK", "Printing Response Header...\n");

		for (Map.Entry<String, List<String>> entry : ResponseHeaderUtil.headerFields.entrySet()) {
		  Log.i("VISX_SDK", "Key : " + entry.getKey()
                  + ", Value : " + entry.getValue());
        }

        Log.i("VISX_SDK", "\nGet Response Header By Key ...\n");
        String server = con.getHeaderField("Server");

        if (server == null) {
            Log.i("VISX_SDK", "Key 'Server' is not found!");
        } else {
            Log.i("VISX_SDK", "Server - " + server);
        }

        Log.i("VISX_SDK", "\n Done");

      } catch (Exception e) {
        // Failures of this header request are only printed; the download below still runs.
        e.printStackTrace();
      }

      // Set the file extension
      String tmpPath = this.context.getApplicationContext().getFilesDir().getAbsolutePath().concat("/").concat("visx_sdk_mraid_tmpfile_").concat(String.valueOf((int) (Math.random() * 1000)));
      String mimeType = "";
      for (int i = 0; i < ResponseHeaderUtil.headerFields.size(); i++) {
        if (null != ResponseHeaderUtil.headerFields.get("Content-Type") && null != Objects.requireNonNull(ResponseHeaderUtil.headerFields.get("Content-Type")).get(0)) {
          mimeType = Objects.requireNonNull(ResponseHeaderUtil.headerFields.get("Content-Type")).get(0);
        }
      }
      // The extension comes from the Content-Type mime type, e.g. image/jpeg gives jpg, so the
      // temp name ends like visx_sdk_mraid_tmpfile_42.jpg with a random 0 to 999.
      String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      tmpPath = tmpPath.concat("." + extension);

      try {
        // The bytes are read through url.openStream, not through this connection.
        URLConnection connection = this.url.openConnection();
        connection.setRequestProperty("Content-Type", "image/*");
        connection.setRequestProperty("Accept", "image/*");
        connection.connect();

        InputStream input = new BufferedInputStream(this.url.openStream());
        OutputStream output = new FileOutputStream(tmpPath);

        byte[] data = new byte[1024];

        int count;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while ((count = input.read(data)) != -1) {
          output.write(data, 0, count);
        }

        output.flush();
        output.close();
        input.close();
      } catch (IOException e) {
        // Any I/O failure while downloading reports ERROR_CONNECTION and returns early, so the
        // storage steps below never run.
        result = StorePictureTaskOutcome.ERROR_CONNECTION;
        this.outcome = result;
        new Handler(Looper.getMainLooper()).post(() -> this.callback.onTaskFinished(this.outcome));
        return;
      }

      if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        result = StorePictureTaskOutcome.ERROR_NO_SD_CARD;
      } else {
        try {
          // Copies the temp file into the MediaStore with empty title and description. On each
          // caught failure the temp file is deleted; OutOfMemoryError maps to ERROR_IMAGE_TOO_BIG,
          // the rest to ERROR_SAVING, and so does a null result, which says the store failed.
          String stored = MediaStore.Images.Media.insertImage(this.context.getContentResolver(), tmpPath, "", "");
          result = stored != null ? StorePictureTaskOutcome.SUCCESS : StorePictureTaskOutcome.ERROR_SAVING;

        } catch (FileNotFoundException e) {
          File f = new File(tmpPath);
          f.delete();
          Log.w("VISX_SDK", "FileNotFoundException " + e);
          result = StorePictureTaskOutcome.ERROR_SAVING;

        } catch (NullPointerException e) {
          File f = new File(tmpPath);
          f.delete();
          Log.w("VISX_SDK", "NullPointerException " + e);
          result = StorePictureTaskOutcome.ERROR_SAVING;

        } catch (OutOfMemoryError e) {
          File f = new File(tmpPath);
          f.delete();
          Log.w("VISX_SDK", "OutOfMemoryError " + e);
          result = StorePictureTaskOutcome.ERROR_IMAGE_TOO_BIG;

        } catch (IllegalArgumentException e) {
          File f = new File(tmpPath);
          f.delete();
          Log.w("VISX_SDK", "IllegalArgumentException " + e);
          result = StorePictureTaskOutcome.ERROR_SAVING;
        }
      }

    }

    this.outcome = result;

    // Callback on the main thread the outcome of saving the image
    new Handler(Looper.getMainLooper()).post(() -> this.callback.onTaskFinished(this.outcome));
  }

  /**
   * Sets up a new thread to store the picture and starts it.
   */
  public final void start() {
    // Each call makes its own single-thread executor, so calling start again runs saveImage a
    // second time.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(this::saveImage);
    // The task still runs to its end; the thread ends after it.
    executor.shutdown();
  }

}
