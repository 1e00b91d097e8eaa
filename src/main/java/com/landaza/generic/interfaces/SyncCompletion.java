package com.landaza.generic.interfaces;

import java.util.List;

/**
 * Progress of a paged fetch: each page's elements, then the server timestamp once done (null on
 * error).
 */
public interface SyncCompletion<T> {
    void done(Long newlastUpdateTimestamp, boolean wasCanceled, Error error);

    void onProgress(List<T> elements, int currentPage);
}
