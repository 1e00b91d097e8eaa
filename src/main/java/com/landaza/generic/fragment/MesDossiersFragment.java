/*
 * Shows the user's orders from the local Realm database as one row per product, grouped under
 * sticky order headers, with a search box that filters the rows. refreshData queries the orders
 * and attaches a change listener, so each change to the results runs dataToItems. dataToItems
 * starts ticket downloads and builds rows on a background AsyncTask from detached copies of the
 * results. Pull-to-refresh asks OrderSyncManager to synchronize, and a local broadcast of a failed
 * sync switches the view to ERROR. The search text and keyboard visibility survive recreation
 * through the saved bundle, and the query is reapplied when the menu is created and whenever rows
 * are rebuilt.
 */
package com.landaza.generic.fragment;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.TextView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.landaza.generic.R;
import com.landaza.generic.activity.MainActivity;
import com.landaza.generic.fastitem.OrderFastItem;
import com.landaza.generic.fastitem.OrderStickyHeaderAdapter;
import com.landaza.generic.interfaces.SyncCallback;
import com.landaza.generic.interfaces.TicketDownloadCallback;
import com.landaza.generic.manager.BaseSyncManager;
import com.landaza.generic.manager.OrderSyncManager;
import com.landaza.generic.manager.TicketDownloadManager;
import com.landaza.generic.model.Order;
import com.landaza.generic.model.Product;
import com.landaza.generic.realm.RealmManager;
import com.landaza.generic.ui.StatefulView;
import com.landaza.generic.utils.StringUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 *  Orders fragment
 */
public class MesDossiersFragment extends RecyclerFragment {

    /**
     * Bundle keys for the search text and for whether the keyboard was up.
     */
    private final String SEARCH_SAVE_STATE = "SearchSaveState";
    private final String KEYBOARD_SAVE_STATE = "KeyboardSaveState";

    private BroadcastReceiver mSyncStatusReceiver;
    private TextView mSearchTextHolder;
    private View mSearchPlaceHolder;
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    private OrderStickyHeaderAdapter mStickyHeaderAdapter;
    /**
     * Live query results; refreshData detaches listeners from the previous results before
     * replacing them.
     */
    private RealmResults<Order> mOrderResult;
    private SearchView mSearchView;
    /**
     * Null means no search is active, which decides whether rebuilt rows go through the filter or
     * straight into the adapter.
     */
    private String mSearchString;
    private boolean mShowKeyboard = false;
    /**
     * True at start and after each pull-to-refresh. The next background fill shows LOADING once
     * and clears it, so rebuilds caused by database changes do not flash the loading state.
     */
    private boolean mNeedShowLoading = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so it outlives view recreation; the
        // null check covers a broadcast arriving before the stateful view exists.
        mSyncStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mStatefulView != null) {
                    mStatefulView.setState(StatefulView.State.ERROR);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSyncStatusReceiver, new IntentFilter(OrderSyncManager.SYNC_FAILED));
    }

    @Override
    public void onDestroy() {
        if (mSyncStatusReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSyncStatusReceiver);
            mSyncStatusReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The restored query and keyboard flag are only stored here and are applied in
        // onCreateOptionsMenu.
        if (savedInstanceState != null) {
            String searchText = savedInstanceState.getString(SEARCH_SAVE_STATE);
            if (searchText != null) mSearchString = searchText;
            mShowKeyboard = savedInstanceState.getBoolean(KEYBOARD_SAVE_STATE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchPlaceHolder = view.findViewById(R.id.search_place_holder);
        mSearchTextHolder = (TextView) view.findViewById(R.id.search_text_view);
    }

    public String getTitle() {
        return isAdded() ? getActivity().getString(R.string.tabBar_title_myFiles) : "";
    }

    @Override
    protected void initStatefulView() {
        super.initStatefulView();
        mStatefulView.setEmptyTitle(getString(R.string.myFiles_noData));
        // A sync already running when the view is built shows LOADING at once, and the empty
        // branch of dataToItems leaves it in place while the sync is neither OK nor FAILED.
        if (OrderSyncManager.getInstance().getSyncStatus() == BaseSyncManager.SyncStatus.IN_PROGRESS) {
            mStatefulView.setState(StatefulView.State.LOADING);
        }
    }

    @Override
    protected void initRecycler() {
        // The sticky adapter wraps the item adapter, and the header decoration reads headers from
        // that same sticky adapter.
        mStickyHeaderAdapter = new OrderStickyHeaderAdapter();
        mItemAdapter = new FastItemAdapter<>();
        mItemAdapter.withSelectable(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // As a side effect each tested item receives the query through withSearchString. The
        // result is true only when neither the header title nor the row title contains the query,
        // ignoring case; for example the query "paris" against the header "Trip Paris" returns
        // false.
        mItemAdapter.withFilterPredicate(new IItemAdapter.Predicate<IItem>() {
            @Override
            public boolean filter(IItem item, CharSequence constraint) {
                OrderFastItem orderFastItem = (OrderFastItem) item;
                orderFastItem.withSearchString(constraint.toString());
                return !(orderFastItem.mHeaderTitleTreated.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                         orderFastItem.mTitleTreated.toLowerCase().contains(constraint.toString().toLowerCase()));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setClickable(true);
        mRecyclerView.setAdapter(mStickyHeaderAdapter.wrap(mItemAdapter));
        mHeadersDecoration = new StickyRecyclerHeadersDecoration(mStickyHeaderAdapter);
        // Cached headers are dropped whenever the wrapped adapter reports a full change, so stale
        // headers are not drawn.
        mStickyHeaderAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeadersDecoration.invalidateHeaders();
            }
        });
        mRecyclerView.addItemDecoration(mHeadersDecoration);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(mRecyclerView, mHeadersDecoration);
        // A tap on a sticky header is passed on to the header view's own click handling.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        header.performClick();
                    }
                });
        mRecyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void refreshData() {
        // The results held before stop notifying, so each change rebuilds the list once.
        if (mOrderResult != null) mOrderResult.removeAllChangeListeners();
        // The host activity must be a MainActivity, since its Realm instance is used for the
        // query.
        mOrderResult = RealmManager.getOrders(((MainActivity) getActivity()).getRealm());
        if (mOrderResult != null) mOrderResult.addChangeListener(new RealmChangeListener<RealmResults<Order>>() {
            @Override
            public void onChange(RealmResults<Order> element) {
                dataToItems();
            }
        });
        // Rows are built right away from the current results; the listener covers later changes.
        dataToItems();
    }

    @Override
    protected void initSwipeRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mNeedShowLoading = true;
                        // Only a sync is started here and the callback just stops the spinner;
                        // rows change only through the Realm change listener.
                        OrderSyncManager.getInstance().synchronize(getActivity(), true, new SyncCallback() {
                            @Override
                            public void updateUI() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void dataToItems() {
        if (mOrderResult != null && !mOrderResult.isEmpty()) {
            // Downloads start for every ticket URL of every product on each rebuild, and each
            // completion redraws all rows.
            downloadFiles();
            Realm realmAsync = null;
            try {
                realmAsync = Realm.getDefaultInstance();
                // copyFromRealm gives unmanaged copies, which the background task can still read
                // after this Realm instance is closed in the finally block.
                new FillAdapterAsync().execute(realmAsync.copyFromRealm(mOrderResult));
            } finally {
                if (realmAsync != null) {
                    realmAsync.close();
                }
            }
        } else {
            // With no orders, EMPTY or ERROR follows the sync status; while a sync is in progress
            // the current state stays.
            if (OrderSyncManager.getInstance().getSyncStatus() == BaseSyncManager.SyncStatus.OK) {
                mStatefulView.setState(StatefulView.State.EMPTY);
            } else if (OrderSyncManager.getInstance().getSyncStatus() == BaseSyncManager.SyncStatus.FAILED) {
                mStatefulView.setState(StatefulView.State.ERROR);
            }
        }
    }

    private void downloadFiles() {
        for (Order order : mOrderResult) {
            for (Product product : order.getProducts()) {
                for (String url : product.getDownloadEBilletsUrls()) {
                    TicketDownloadManager.download(getContext(), url, new TicketDownloadCallback() {
                        @Override
                        public void done() {
                            mItemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds one row per product off the main thread. The order fields are repeated in each row,
     * which is what lets the sticky headers group rows by order.
     */
    private class FillAdapterAsync extends AsyncTask<List<Order>, Void, List<IItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // LOADING is shown at most once per first fill or pull-to-refresh.
            if (mNeedShowLoading) {
                mStatefulView.setState(StatefulView.State.LOADING);
                mNeedShowLoading = false;
            }
        }

        @Override
        protected List<IItem> doInBackground(List<Order>... orderResult) {
            List<IItem> items = new ArrayList<>();
            for (Order order : orderResult[0]) {
                for (Product product : order.getProducts()) {
                    items.add(new OrderFastItem()
                            .withTitle(product.getLabel())
                            .withTickets(product.getDownloadEBilletsUrls())
                            .withButtonListener(MesDossiersFragment.this)
                            .withOrderNumber(order.getOrderNumber())
                            .withHeaderTitle(order.getOrderName(getContext()))
                            .withHeaderDate(order.getDate())
                            .withHeaderUrl(order.getUrl()));
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<IItem> items) {
            super.onPostExecute(items);
            // With an active query the filter's source list is replaced and the query is run
            // again, so new rows appear already filtered; without one the list is set directly.
            if (mSearchString != null) {
                ((ItemAdapter.ItemFilter) mItemAdapter.getItemFilter()).clear();
                ((ItemAdapter.ItemFilter) mItemAdapter.getItemFilter()).add(items);
                filter(mSearchString);
            } else {
                mItemAdapter.setNewList(items);
            }
            // DATA is set even when the filter leaves no rows; the search placeholder covers that
            // case.
            mStatefulView.setState(StatefulView.State.DATA);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.item_search).getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the search view take the full toolbar width.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke stores the text and filters immediately; submit is not handled.
                mSearchString = newText;
                filter(newText);
                return true;
            }
        });

        // A restored query reopens the search view with its text but does not submit it.
        if (mSearchString != null) {
            mSearchView.setIconified(false);
            mSearchView.setQuery(mSearchString, false);
            // Focus is cleared, and so the keyboard hidden, unless the keyboard was up when state
            // was saved.
            if (!mShowKeyboard) mSearchView.clearFocus();
        }
    }

    private void filter(final String newText) {
        // The query is lowercased and passed through removeDiacriticalMarks before matching, while
        // the no-results message shows the text as typed.
        String searchWithoutAccents = StringUtils.removeDiacriticalMarks(newText.toLowerCase());
        mSearchTextHolder.setText(getString(R.string.common_noResults) + " \"" + newText + "\"");
        // Filtering completes asynchronously, and the visible row count arrives in the callback.
        mItemAdapter.getItemFilter().filter(searchWithoutAccents, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                showPlaceHolderIfNeeded(count, newText);
            }
        });
    }

    /**
     * Resets the search string held by each row, restores the unfiltered list, and sets
     * mSearchString to null so the next rebuild uses setNewList.
     */
    private void clearSearch() {
        for (IItem item : mItemAdapter.getAdapterItems()) {
            OrderFastItem orderFastItem = (OrderFastItem) item;
            orderFastItem.withSearchString("");
        }
        mItemAdapter.filter("");
        mSearchString = null;
    }

    private void showPlaceHolderIfNeeded(int count, String newText) {
        // A zero count shows the no-results placeholder over the list.
        if (count == 0) {
            mSearchPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            mSearchPlaceHolder.setVisibility(View.GONE);
        }
        // An empty query, such as after deleting all text, ends the search entirely.
        if (newText.equals("")) {
            clearSearch();
        }
        // Headers are invalidated because the visible rows, and so their groups, have changed.
        mHeadersDecoration.invalidateHeaders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Whether the input method is accepting text is stored as the keyboard flag; a null search
        // string is stored when no search is active.
        outState.putBoolean(KEYBOARD_SAVE_STATE, imm.isAcceptingText());
        outState.putString(SEARCH_SAVE_STATE, mSearchString);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String comingFrom() {
        return "coming.from.orders";
    }

    @Override
    public int getPlaceHolderDrawableRes() {
        return R.drawable.ic_dossier_new;
    }

    @Override
    public boolean withDivider() {
        return true;
    }

    @Override
    public boolean needRetreiveConnectionManager() {
        // This fragment updates through sync and Realm changes rather than the connection manager
        // used by network fragments.
        return false;
    }

    @Override
    public boolean needTimerRefresh() {
        // No timer refresh; pull-to-refresh and database changes drive updates.
        return false;
    }
}
