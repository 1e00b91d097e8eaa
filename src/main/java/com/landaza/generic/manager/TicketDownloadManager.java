/*
 * Downloads a ticket file once into downloaded_files under the external cache directory, naming it
 * with Product.getEBilletName(url). download calls back at once when that file already exists.
 * Otherwise a background task streams the URL to disk and calls back on the main thread, and only
 * on success. getLocalPathForUrl builds the same path the task writes to, which lets
 * isAlreadyDownloaded detect earlier downloads.
 */
package com.landaza.generic.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.landaza.generic.interfaces.TicketDownloadCallback;
import com.landaza.generic.model.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class TicketDownloadManager {
    private static final String DOWNLOAD_FOLDER = "downloaded_files";

    public static void download(final Context context, final String url, final TicketDownloadCallback callback) {

        if (isAlreadyDownloaded(context, url)) {
            // Here the callback runs synchronously on the caller's thread, before download
            // returns.
            callback.done();
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return false;
                }
                if (in == null) {
                    return false;
                }

                // Create folder if not exist already
                File internalFolder = new File(context.getExternalCacheDir(), DOWNLOAD_FOLDER);
                if (!internalFolder.exists()) {
                    // Only the last folder level is created, and the result is unchecked; a
                    // failure shows up as an IOException when the file is opened.
                    internalFolder.mkdir();
                }

                File ebillet = new File(internalFolder.getPath(), Product.getEBilletName(url));

                // Save ebillet file
                OutputStream out = null;
                try {
                    out = new FileOutputStream(ebillet);
                    // Copies in chunks of 1024 bytes.
                    IOUtils.copy(in, out, 1024);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial file would pass isAlreadyDownloaded as a whole ticket.
                    ebillet.delete();
                    return false;
                } finally {
                    // Both streams are closed whatever the outcome; closeQuietly skips a null
                    // stream and ignores close errors.
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // On failure the callback is never invoked, so the caller gets no signal.
                if (success) {
                    callback.done();
                }
            }
        }.execute();


    }

    public static String getLocalPathForUrl(Context context, String url) {
        if (context != null) {
            // A null context gives a null path, which isAlreadyDownloaded treats as not
            // downloaded.
            return context.getExternalCacheDir() + "/" + DOWNLOAD_FOLDER + "/" + Product.getEBilletName(url);
        }
        return null;
    }

    public static boolean isAlreadyDownloaded(Context context, String url) {
        String localPath = getLocalPathForUrl(context, url);
        if (localPath != null) {
            return new File(localPath).exists();
        }
        return false;
    }


    public static File getFileFromPath(String localPath) {
        return new File(localPath);
    }
}
