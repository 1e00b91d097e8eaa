/*
 * Base for the list screens: inflates a shared layout with swipe refresh, recycler and
 * StatefulView, attaches a FastItemAdapter, and leaves loading to refreshData and dataToItems in
 * subclasses. onCreateView builds the optional connection-restored and timer managers, wires the
 * views and calls refreshData once. onResume registers the connection listener and asks the timer
 * to refresh if its data is stale, and onPause unregisters the listener. The timer's last update
 * time is saved and restored with instance state. As ButtonListener it opens web views and PDF
 * viewers, and as ReconnectionInterface it refreshes or logs out after a reconnect attempt.
 */
package com.landaza.generic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.landaza.generic.R;
import com.landaza.generic.activity.PdfSliderActivity;
import com.landaza.generic.activity.WebViewActivity;
import com.landaza.generic.interfaces.ButtonListener;
import com.landaza.generic.interfaces.ReconnectionInterface;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.manager.EventLogManager;
import com.landaza.generic.manager.RetreiveConnectionManager;
import com.landaza.generic.manager.TimerRefreshManager;
import com.landaza.generic.ui.StatefulView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerFragment extends BaseFragment implements ButtonListener, ReconnectionInterface {

    /**
     * Bundle key for the timer's last update timestamp.
     */
    private static final String TIME_REFRESH = "timeRefresh";
    protected FastItemAdapter<IItem> mItemAdapter;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected StatefulView mStatefulView;
    protected RetreiveConnectionManager mConnectionManager;
    protected TimerRefreshManager mTimerRefreshManager;
    protected View mLoadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is set only while the fragment is visible, so hidden tabs do not overwrite the
        // activity title.
        if (isVisible()) getActivity().setTitle(getTitle());
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        // Created only once, so a recreated view keeps the same manager across view rebuilds.
        if (needRetreiveConnectionManager() && mConnectionManager == null) {
            mConnectionManager = new RetreiveConnectionManager() {
                @Override
                public void connectionRetreive() {
                    RecyclerFragment.this.refreshData();
                }
            };
        }
        if (needTimerRefresh() && mTimerRefreshManager == null) {
            mTimerRefreshManager = new TimerRefreshManager() {
                @Override
                public void needToRefresh() {
                    RecyclerFragment.this.refreshData();
                }
            };
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Order matters: initStatefulView needs both the recycler and swipe layout found, and
        // initRecycler must create mItemAdapter before refreshData, since a subclass may call
        // dataToItems synchronously from it.
        initSwipeRefresh();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mStatefulView = (StatefulView) view.findViewById(R.id.stateful_view);
        mLoadingView = view.findViewById(R.id.progress_bar);
        initStatefulView();
        initRecycler();
        refreshData();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // The timer is created here if absent and given the saved time; with no saved value,
            // Bundle.getLong yields 0.
            if (mTimerRefreshManager == null) mTimerRefreshManager = new TimerRefreshManager() {
                @Override
                public void needToRefresh() {
                    RecyclerFragment.this.refreshData();
                }
            };
            mTimerRefreshManager.setLastUpdateTimestamp(savedInstanceState.getLong(TIME_REFRESH));
        }
    }

    protected void initSwipeRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    protected void initStatefulView() {
        mStatefulView.setDataView(mRecyclerView);
        mStatefulView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mStatefulView.setErrorDrawable(getPlaceHolderDrawableRes());
        mStatefulView.setErrorTitle(getString(R.string.networking_noInternet_message));
        mStatefulView.setEmptyDrawable(getPlaceHolderDrawableRes());
        mStatefulView.setEmptyTitle(getString(R.string.error_unknown_message));
        mStatefulView.setImageColorRes(R.color.gray);
    }

    protected void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setClickable(true);
        if (withDivider()) {
            mRecyclerView.addItemDecoration(
                    new DividerItemDecoration(
                            getContext(),
                            linearLayoutManager.getOrientation()
                    )
            );
        }
        mItemAdapter = new FastItemAdapter<>();
        mItemAdapter.withSelectable(true);
        mRecyclerView.setAdapter(mItemAdapter);
    }

    public abstract void refreshData();

    public abstract void dataToItems();

    public abstract boolean withDivider();

    public abstract String comingFrom();

    public abstract boolean needRetreiveConnectionManager();

    public abstract boolean needTimerRefresh();

    @DrawableRes
    public abstract int getPlaceHolderDrawableRes();

    @Override
    public void openWebView(String title, String webViewUrl, boolean needToken, boolean isUrlWithToken) {
        String url;
        // Only isUrlWithToken skips the token. Otherwise, with needToken false and a URL ending in
        // "html", for example "page.html", the result is "page.html?token=…&info=applicationCe".
        // Every other case appends with "&".
        if (!isUrlWithToken) {
            if (!needToken) {
                if (webViewUrl.endsWith("html"))
                    url = webViewUrl + "?token=" + ConnectionManager.getToken(getContext()) + "&info=applicationCe";
                else url = webViewUrl + "&token=" + ConnectionManager.getToken(getContext()) + "&info=applicationCe";
            } else {
                url = webViewUrl + "&token=" + ConnectionManager.getToken(getContext()) + "&info=applicationCe";
            }
        } else {
            url = webViewUrl;
        }
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("OpenWebViewTitleIntent", title);
        intent.putExtra("OpenWebViewUrlWithTokenIntent", url);
        // Both the tokenised and the raw URL are passed so the web view activity can use either.
        intent.putExtra("OpenWebViewUrlRawIntent", webViewUrl);
        intent.putExtra("OpenWebiewWithComingFromIntent", comingFrom());
        startActivity(intent);
    }

    @Override
    public void openPDF(int position, List<String> filePaths) {
        // A position past the end logs an empty path, but the intent still carries the given
        // position and full list.
        String filePath = (filePaths.size() > position) ? filePaths.get(position) : "";
        EventLogManager.INSTANCE.logOrdersPdfViewed(filePath);
        Intent intent = new Intent(getContext(), PdfSliderActivity.class);
        intent.putExtra("Intent.position", position);
        intent.putStringArrayListExtra("Intent.filePaths", (ArrayList<String>) filePaths);
        startActivity(intent);
    }

    @Override
    public void onSuccess() {
        refreshData();
    }

    @Override
    public void onFailure() {
        // A failed reconnect ends the session for the whole activity.
        ConnectionManager.logOut(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRetreiveConnectionManager()) {
            if (mConnectionManager == null) {
                mConnectionManager = new RetreiveConnectionManager() {
                    @Override
                    public void connectionRetreive() {
                        RecyclerFragment.this.refreshData();
                    }
                };
            }
            // Registered on every resume and paired with disconnectListener in onPause, so the
            // callback never fires while paused.
            mConnectionManager.connectListener(getContext());
        }
        if (needTimerRefresh()) {
            if (mTimerRefreshManager != null) {
                // Refreshes only if the timer judges the data stale, which avoids a network call
                // on every resume.
                mTimerRefreshManager.refreshDataIfDirty();
            }
        }
        if (isVisible()) getActivity().setTitle(getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (needRetreiveConnectionManager()) {
            mConnectionManager.disconnectListener(getContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mTimerRefreshManager != null) {
            outState.putLong(TIME_REFRESH, mTimerRefreshManager.getLastUpdateTimestamp());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (needTimerRefresh() && mTimerRefreshManager != null) {
            // Tells the timer whether the tab is on screen, so refreshes can wait while it is
            // hidden.
            mTimerRefreshManager.setVisible(!hidden);
        }
    }
}
