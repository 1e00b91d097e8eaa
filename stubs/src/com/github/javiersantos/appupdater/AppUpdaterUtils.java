/*
 * Stand-in for AppUpdater (com.github.javiersantos.appupdater), which no registry serves. It reads
 * the latest version from the store's page of the app's package, at the address that the
 * appupdater.store setting gives (the public store when unset), compares it with the installed
 * version name and answers on the main thread.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a background task that reads the version from the store page of this package, then reports
 * on the main thread an Update and whether it is newer than the installed version name, or an
 * AppUpdaterError when the page cannot be read or lacks that version markup; only start after
 * withListener delivers anything.
 */
public class AppUpdaterUtils {

    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    private final Context mContext;
    private UpdateListener mListener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        mContext = context;
    }

    /**
     * Only the store is read, whatever the source.
     */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        // The given source is dropped, unlike AppUpdater, which reads the latest version from
        // whichever source this call selects.
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        final String store = System.getProperty("appupdater.store", "https://play.google.com");
        final String packageName = mContext.getPackageName();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    URL page = new URL(store + "/store/apps/details?id=" + packageName);
                    String html;
                    try (InputStream in = page.openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                        html = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    }
                    Matcher matcher = VERSION.matcher(html);
                    return matcher.find() ? new Update(matcher.group(1), page) : AppUpdaterError.PLAY_STORE_NOT_PUBLISHED;
                } catch (IOException e) {
                    return AppUpdaterError.NETWORK_NOT_AVAILABLE;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (mListener == null) {
                    return;
                }
                if (result instanceof Update) {
                    mListener.onSuccess((Update) result, isNewer(((Update) result).getLatestVersion(), installedVersion()));
                } else {
                    mListener.onFailed((AppUpdaterError) result);
                }
            }
        }.execute();
    }

    private String installedVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Compares dotted versions number by number: "1.10" is newer than "1.9".
     */
    static boolean isNewer(String latest, String installed) {
        String[] latestParts = latest.split("\\.");
        String[] installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(latestParts.length, installedParts.length); i++) {
            int l = i < latestParts.length ? number(latestParts[i]) : 0;
            int n = i < installedParts.length ? number(installedParts[i]) : 0;
            if (l != n) {
                return l > n;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
