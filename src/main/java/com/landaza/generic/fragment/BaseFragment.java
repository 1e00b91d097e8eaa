/*
 * Declares the abstract base fragment that must supply a tab title.
 */
package com.landaza.generic.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment with title
 */
public abstract class BaseFragment extends Fragment {
    public abstract String getTitle();
}
