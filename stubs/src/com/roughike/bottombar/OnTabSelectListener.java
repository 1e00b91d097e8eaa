/*
 * Stand-in for the BottomBar library's com.roughike.bottombar.OnTabSelectListener (see BottomBar).
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
