/*
 * Checks when TimerRefreshManager calls needToRefresh, counted by an anonymous subclass: not on a
 * new timer, not while hidden even when stale, once on becoming visible while stale, and not after
 * dataHaveBeenUpdated.
 */
package com.landaza.generic.manager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimerRefreshManagerTest {

    private int mRefreshes;

    private final TimerRefreshManager mTimer = new TimerRefreshManager() {
        @Override
        public void needToRefresh() {
            mRefreshes++;
        }
    };

    @Test
    public void onlyAVisibleTabWhoseDataIsStaleRefreshes() {
        mTimer.refreshDataIfDirty();
        assertEquals(0, mRefreshes);

        mTimer.setLastUpdateTimestamp(System.currentTimeMillis() - TimerRefreshManager.REFRESH_DELAY - 1000);
        mTimer.setVisible(false);
        mTimer.refreshDataIfDirty();
        assertEquals(0, mRefreshes);
        mTimer.setVisible(true);
        assertEquals(1, mRefreshes);

        mTimer.dataHaveBeenUpdated();
        mTimer.refreshDataIfDirty();
        assertEquals(1, mRefreshes);
    }
}
