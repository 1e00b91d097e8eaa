/*
 * Stand-in for the BottomBar library's com.roughike.bottombar.TabSelectionInterceptor (see
 * BottomBar).
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface TabSelectionInterceptor {
    boolean shouldInterceptTabSelection(@IdRes int oldTabId, @IdRes int newTabId);
}
