/*
 * Runs an incremental sync of one kind of data. synchronize stores a fresh request id, then either
 * resets the timestamp kept under the subclass's preference key or reads it, and hands the
 * subclass's fetch a completion. That completion's onProgress saves each page, and its done sets
 * mSyncStatus and stores the new timestamp. Subclasses supply fetch, saveData, clearData and the
 * key. cancelAllRequest nulls the id, so a subclass fetch that compares ids reports its next
 * response as canceled.
 */
package com.landaza.generic.manager;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landaza.generic.interfaces.SyncCallback;
import com.landaza.generic.interfaces.SyncCompletion;

import java.util.List;
import java.util.UUID;

public abstract class BaseSyncManager<T> {

    public enum SyncStatus {
        OK,
        IN_PROGRESS,
        FAILED
    }

    protected String mRequestId;
    protected SyncStatus mSyncStatus = SyncStatus.FAILED;

    protected BaseSyncManager() {
        // A manager that has never synchronized reports OK rather than the field's FAILED initial
        // value.
        mSyncStatus = SyncStatus.OK;
    }

    abstract void fetch(Activity activity, long lastUpdate, int page, String requestId, SyncCompletion<T> completion);

    abstract void saveData(List<T> elements);

    abstract void clearData();

    abstract String getTimestampSharedPrefsKey();

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public void cancelAllRequest() {
        // A later synchronize sets a new id, so cancellation only affects requests already in
        // flight.
        mRequestId = null;
    }

    public void synchronize(final Activity activity, final boolean forceUpdate, final SyncCallback syncCallback) {

        // Any earlier in-flight chain keeps its old id and is reported as canceled when its next
        // response arrives.
        mRequestId = UUID.randomUUID().toString();
        mSyncStatus = SyncStatus.IN_PROGRESS;
        long lastUpdateTimestamp = 0;
        // A forced update stores 0 and fetches from 0, so the server sends everything and not only
        // recent changes.
        if (forceUpdate) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(getTimestampSharedPrefsKey(), lastUpdateTimestamp).apply();
        } else {
            lastUpdateTimestamp = PreferenceManager.getDefaultSharedPreferences(activity).getLong(getTimestampSharedPrefsKey(), 0);
        }
        Log.i("SYNCHRO", "FETCH " + getTimestampSharedPrefsKey() + " " + lastUpdateTimestamp);
        fetch(activity, lastUpdateTimestamp, 1, mRequestId, new SyncCompletion<T>() {
            @Override
            public void done(Long newlastUpdateTimestamp, boolean wasCanceled, Error error) {

                // A canceled sync leaves mSyncStatus unchanged, so it stays IN_PROGRESS until the
                // next synchronize.
                if (wasCanceled) {
                    Log.i("SYNCHRO", "Canceled : " + getTimestampSharedPrefsKey());
                    if (syncCallback != null) {
                        syncCallback.updateUI();
                    }
                } else if (newlastUpdateTimestamp != null) {
                    Log.i("SYNCHRO", "Done : " + getTimestampSharedPrefsKey());
                    mSyncStatus = SyncStatus.OK;
                    // Save last update timestamp
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(getTimestampSharedPrefsKey(), newlastUpdateTimestamp).apply();

                    if (syncCallback != null) {
                        syncCallback.updateUI();
                    }
                } else {
                    Log.i("SYNCHRO", "Erreur : " + getTimestampSharedPrefsKey());
                    mSyncStatus = SyncStatus.FAILED;

                    if (syncCallback != null) {
                        syncCallback.updateUI();
                    }
                }
            }

            @Override
            public void onProgress(List<T> elements, int currentPage) {
                // Clearing runs inside the first page's onProgress, so later pages of a forced
                // sync add to the fresh data instead of being wiped.
                if (currentPage == 1 && forceUpdate) {
                    Log.i("SYNCHRO", "Clear data");
                    clearData();
                }
                Log.i("SYNCHRO", "Save data : " + elements.size() + " page " + currentPage);
                saveData(elements);
            }
        });
    }
}
