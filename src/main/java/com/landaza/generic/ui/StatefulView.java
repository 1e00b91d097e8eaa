/*
 * Swaps a list screen between four states by toggling visibility: while loading or showing a
 * placeholder this layout is visible and the data view is INVISIBLE, and in DATA this layout is
 * GONE and the data view is visible. Callers wire in the data view, swipe layout, drawables and
 * titles through the setters before calling setState, which reads them again on each call. The
 * colour filter from setImageColorRes tints whichever placeholder the single image view shows.
 */
package com.landaza.generic.ui;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one state of a loaded list: the data view, a spinner, or a tinted placeholder image with
 * its title for an empty list or an error. Any state but LOADING ends the swipe spinner.
 */
public class StatefulView extends LinearLayout {

    public enum State {
        LOADING,
        DATA,
        EMPTY,
        ERROR
    }

    private final ProgressBar mProgressBar;
    private final ImageView mImageView;
    private final TextView mTitleView;
    private View mDataView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mErrorDrawable;
    private int mEmptyDrawable;
    private String mErrorTitle;
    private String mEmptyTitle;
    /**
     * Null until the first setState call, and getState returns it as it is.
     */
    private State mState;

    /**
     * The only constructor takes attributes, so the view is built from layout XML; the spinner,
     * image and title are stacked in that order and centred vertically.
     */
    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mImageView = new ImageView(context);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        addView(mProgressBar);
        addView(mImageView);
        addView(mTitleView);
    }

    public void setDataView(View dataView) {
        mDataView = dataView;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    public void setErrorDrawable(@DrawableRes int drawable) {
        mErrorDrawable = drawable;
    }

    public void setErrorTitle(String title) {
        mErrorTitle = title;
    }

    public void setEmptyDrawable(@DrawableRes int drawable) {
        mEmptyDrawable = drawable;
    }

    public void setEmptyTitle(String title) {
        mEmptyTitle = title;
    }

    public void setImageColorRes(@ColorRes int color) {
        mImageView.setColorFilter(ContextCompat.getColor(getContext(), color));
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        boolean placeholder = state == State.EMPTY || state == State.ERROR;
        setVisibility(state == State.DATA ? GONE : VISIBLE);
        if (mDataView != null) {
            // INVISIBLE rather than GONE keeps the data view's space in its parent while another
            // state shows.
            mDataView.setVisibility(state == State.DATA ? VISIBLE : INVISIBLE);
        }
        mProgressBar.setVisibility(state == State.LOADING ? VISIBLE : GONE);
        mImageView.setVisibility(placeholder ? VISIBLE : GONE);
        mTitleView.setVisibility(placeholder ? VISIBLE : GONE);
        if (placeholder) {
            // Drawables and titles that were never set are 0 and null; a null title shows as empty
            // text in a TextView.
            mImageView.setImageResource(state == State.ERROR ? mErrorDrawable : mEmptyDrawable);
            mTitleView.setText(state == State.ERROR ? mErrorTitle : mEmptyTitle);
        }
        // Data, empty and error all end a pull-to-refresh, but LOADING leaves the swipe spinner as
        // it is, neither starting nor stopping it.
        if (state != State.LOADING && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
