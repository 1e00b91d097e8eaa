package com.landaza.generic.interfaces;

/**
 * Answer of DnsManager.findUrlFromDns: the URL found under the key, or the message to show.
 */
public interface GetUrlCallback {
    void onUrlFound(String urlString);

    void onError(String message);
}
