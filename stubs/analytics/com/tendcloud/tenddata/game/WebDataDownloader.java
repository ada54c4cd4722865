/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): downloads a
 * push message's web data into a folder.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class WebDataDownloader extends AsyncTask<String, Void, File> {
  public static volatile boolean running = false;
  private final JSONObject json;

  public WebDataDownloader(Context context, JSONObject json) {
    this.json = json;
  }

  @Override
  protected void onPreExecute() {
    running = true;
  }

  /** params: the url, the folder; the file takes the message's "name", else the url's last segment. */
  @Override
  protected File doInBackground(String... params) {
    File dir = new File(params[1]);
    dir.mkdirs();
    File file = new File(dir, json.optString("name", Uri.parse(params[0]).getLastPathSegment()));
    try (InputStream in = new URL(params[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[4096];
      int len;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      return file;
    } catch (IOException e) {
      Logger.error("WebDataDownloader#", e.getMessage());
      return null;
    }
  }

  @Override
  protected void onPostExecute(File file) {
    running = false;
  }
}
