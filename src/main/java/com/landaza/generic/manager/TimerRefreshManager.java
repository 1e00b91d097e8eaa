package com.landaza.generic.manager;

/**
 * Asks for a reload when the data of a visible tab is older than REFRESH_DELAY.
 */
public abstract class TimerRefreshManager {

    /**
     * 5 * 60 * 1000 = 5 minutes
     */
    public static final long REFRESH_DELAY = 5 * 60 * 1000;

    // The data being loaded when the manager is made, it counts as fresh from then on.
    private long mLastUpdateTimestamp = System.currentTimeMillis();
    private boolean mVisible = true;

    /**
     * reload all
     */
    public abstract void needToRefresh();

    public void dataHaveBeenUpdated() {
        mLastUpdateTimestamp = System.currentTimeMillis();
    }

    public void refreshDataIfDirty() {
        if (mVisible && System.currentTimeMillis() - mLastUpdateTimestamp > REFRESH_DELAY) {
            needToRefresh();
        }
    }

    /**
     * A tab that shows again reloads if its data went stale while hidden.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        refreshDataIfDirty();
    }

    public long getLastUpdateTimestamp() {
        return mLastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        mLastUpdateTimestamp = lastUpdateTimestamp;
    }
}
