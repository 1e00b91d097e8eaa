/*
 * Stand-in for AppUpdater's com.github.javiersantos.appupdater.objects.Update (see
 * AppUpdaterUtils): the latest version and the page it is downloaded from.
 */
package com.github.javiersantos.appupdater.objects;

import java.net.URL;

public class Update {

    private final String mLatestVersion;
    private final URL mUrlToDownload;

    public Update(String latestVersion, URL urlToDownload) {
        mLatestVersion = latestVersion;
        mUrlToDownload = urlToDownload;
    }

    public String getLatestVersion() {
        return mLatestVersion;
    }

    public URL getUrlToDownload() {
        return mUrlToDownload;
    }
}
