/*
 * Shows the news tab as a header row followed by one row per info flash, all fetched from the REST
 * service. refreshData obtains a Retrofit instance, makeRefreshDataCall fetches the home-page
 * header, and on success getInfoFlashes fetches the flashes. The header and flash fields persist
 * between refreshes and across recreation through the saved-state bundle. dataToItems turns
 * whatever those fields hold into adapter rows and sets the stateful view to DATA or EMPTY. When a
 * request fails, data already held stays on screen, and only the absence of any data leads to
 * ERROR or EMPTY.
 */
package com.landaza.generic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mikepenz.fastadapter.IItem;
import com.landaza.generic.R;
import com.landaza.generic.fastitem.HeaderFastItem;
import com.landaza.generic.fastitem.InfoFashFastItem;
import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.model.HomePageHeader;
import com.landaza.generic.model.InfoFlash;
import com.landaza.generic.service.MyRetrofit;
import com.landaza.generic.service.RestService;
import com.landaza.generic.ui.StatefulView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Actualities fragment
 */
public class ActuFragment extends RecyclerFragment {

    /**
     * Bundle keys for the saved header and flash list.
     */
    private final static String HEADER = "header";
    private final static String INFO_FLASH = "infoflash";
    /**
     * Set only when state is restored from a bundle. It makes the refresh paths build rows from
     * the restored fields even when the fetched data equals them, and dataToItems clears it.
     */
    private boolean mNeedToInitItems = false;

    /**
     * Both fields may be null; dataToItems treats a null header together with a null or empty
     * flash list as no data.
     */
    private HomePageHeader mHomePageHeader;
    private List<InfoFlash> mInfoFlashList;

    @Override
    public int getPlaceHolderDrawableRes() {
        return R.drawable.ic_actu_new;
    }

    @Override
    public boolean withDivider() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored fields are not put on screen here; the flag makes the next refresh build rows
        // from them.
        if (savedInstanceState != null) {
            mHomePageHeader = savedInstanceState.getParcelable(HEADER);
            mInfoFlashList = savedInstanceState.getParcelableArrayList(INFO_FLASH);
            mNeedToInitItems = true;
        }
    }

    @Override
    public void refreshData() {
        Log.i("REFRESH", "ActuFragment");
        // A swipe refresh already shows its own spinner, so the full-screen loading state is only
        // set for other refreshes.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mStatefulView.setState(StatefulView.State.LOADING);
        }
        // Without a context no request is made, and the view falls back to what is held: ERROR
        // with nothing, rows built if a restore is pending, otherwise the current rows stay.
        if (getContext() == null) {
            if (mHomePageHeader == null && (mInfoFlashList == null || mInfoFlashList.isEmpty())) {
                mStatefulView.setState(StatefulView.State.ERROR);
            } else if (mNeedToInitItems) {
                dataToItems();
            } else {
                mStatefulView.setState(StatefulView.State.DATA);
            }
        } else {
            // The Retrofit instance arrives asynchronously; if it cannot be obtained, ERROR is
            // shown even when older data is held.
            MyRetrofit.getInstance(getContext(), new GetRetrofitCallback() {
                @Override
                public void onSuccess(Retrofit retrofit) {
                    makeRefreshDataCall(retrofit.create(RestService.class));
                }

                @Override
                public void onFailure(String errorMessage) {
                    mStatefulView.setState(StatefulView.State.ERROR);
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * First step of the refresh; the bearer token is read at call time.
     */
    private void makeRefreshDataCall(final RestService restService) {
        restService.getHomePage(ConnectionManager.getBearerToken(getContext())).enqueue(new Callback<HomePageHeader>() {
            public void onResponse(Call<HomePageHeader> call, Response<HomePageHeader> response) {
                // Any HTTP response, including error codes, counts as a successful reload for the
                // connection and refresh timers; only a network failure reports reloadWithFailure.
                mConnectionManager.reloadWithSuccess();
                mTimerRefreshManager.dataHaveBeenUpdated();
                if (response.isSuccessful()) {
                    HomePageHeader previousHeader = mHomePageHeader;
                    mHomePageHeader = response.body();
                    // The header is stored before the info flashes are requested. So if the flash
                    // request fails, dataToItems can still show the header on its own. The header
                    // held before is handed on, to tell whether the rows must be rebuilt.
                    getInfoFlashes(restService, previousHeader);
                } else if (response.code() == 401) {
                    // On 401 a reconnection is attempted with this fragment passed along, and the
                    // view state is left untouched here.
                    ConnectionManager.tryReconnect(getContext(), ActuFragment.this);
                } else if (mHomePageHeader == null && (mInfoFlashList == null || mInfoFlashList.isEmpty())) {
                    // Any other error code shows EMPTY only when nothing is held; for example a
                    // 500 after an earlier success keeps the old rows.
                    mStatefulView.setState(StatefulView.State.EMPTY);
                } else if (mNeedToInitItems) {
                    dataToItems();
                } else {
                    mStatefulView.setState(StatefulView.State.DATA);
                }
            }

            // A network failure follows the same fallback, but with ERROR rather than EMPTY when
            // nothing is held.
            public void onFailure(Call<HomePageHeader> call, Throwable t) {
                mConnectionManager.reloadWithFailure(getContext());
                if (mHomePageHeader == null && (mInfoFlashList == null || mInfoFlashList.isEmpty())) {
                    mStatefulView.setState(StatefulView.State.ERROR);
                } else if (mNeedToInitItems) {
                    dataToItems();
                } else {
                    mStatefulView.setState(StatefulView.State.DATA);
                }
            }
        });
    }

    /**
     * Second step of the refresh, called only after a successful header response; previousHeader
     * is the header held before that response.
     */
    private void getInfoFlashes(final RestService restService, final HomePageHeader previousHeader) {
        // Without a context the new header is shown next to the flashes held from before.
        if (getContext() == null) {
            dataToItems();
        } else {
            restService.getInfoFlashes(ConnectionManager.getBearerToken(getContext())).enqueue(new Callback<List<InfoFlash>>() {
                public void onResponse(Call<List<InfoFlash>> call, Response<List<InfoFlash>> response) {
                    if (response.isSuccessful()) {
                        // Unlike the header call, success is reported to the managers only for 2xx
                        // responses here.
                        mConnectionManager.reloadWithSuccess();
                        mTimerRefreshManager.dataHaveBeenUpdated();
                        // Items are rebuilt only when nothing is stored yet or the fetched data
                        // differs by equals() from what was held. Otherwise the current rows stay,
                        // unless a restore still needs them built.
                        if (mHomePageHeader == null || mInfoFlashList == null || !mHomePageHeader.equals(previousHeader) || !mInfoFlashList.equals(response.body())) {
                            // For example, on a first refresh mInfoFlashList is null, so the list
                            // is stored and rows are built.
                            mInfoFlashList = response.body();
                            dataToItems();
                        } else if (mNeedToInitItems) {
                            dataToItems();
                        } else {
                            mStatefulView.setState(StatefulView.State.DATA);
                        }
                    } else if (response.code() == 401) {
                        // On 401 the new header is already stored but rows are not rebuilt until a
                        // later refresh.
                        ConnectionManager.tryReconnect(getContext(), ActuFragment.this);
                    } else {
                        // Other error codes still rebuild, so the new header appears with the
                        // flashes held from before.
                        dataToItems();
                    }
                }

                // A network failure also rebuilds from the new header and the old flashes.
                public void onFailure(Call<List<InfoFlash>> call, Throwable t) {
                    mConnectionManager.reloadWithFailure(getContext());
                    dataToItems();
                }
            });
        }
    }

    @Override
    public void dataToItems() {
        // Cleared first, so later refreshes whose data is unchanged do not rebuild again.
        mNeedToInitItems = false;
        // No header and no flashes gives EMPTY, and the adapter keeps whatever rows it had.
        if (mHomePageHeader == null && (mInfoFlashList == null || mInfoFlashList.isEmpty())) {
            mStatefulView.setState(StatefulView.State.EMPTY);
        } else {
            List<IItem> items = new ArrayList<>();
            // The header row is always first and is added even when only flashes exist and the
            // header is null; for example no header and three flashes gives four rows.
            items.add(new HeaderFastItem().withHomePageHeader(mHomePageHeader).withOnClick(this));
            if (mInfoFlashList != null && !mInfoFlashList.isEmpty()) {
                for (InfoFlash info : mInfoFlashList) {
                    items.add(new InfoFashFastItem().withInfoFlash(info).withOnClick(this));
                }
            }
            // setNewList replaces every row at once instead of merging.
            mItemAdapter.setNewList(items);
            mStatefulView.setState(StatefulView.State.DATA);
        }
    }

    public String getTitle() {
        // Returns an empty string when the fragment is not attached, since there is no activity to
        // read the string from then.
        return isAdded() ? getActivity().getString(R.string.tabBar_title_news) : "";
    }

    @Override
    public String comingFrom() {
        return "coming.from.news";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty flash list is not saved, so a restore reads null for it.
        if (mHomePageHeader != null) {
            outState.putParcelable(HEADER, mHomePageHeader);
        }
        if (mInfoFlashList != null && !mInfoFlashList.isEmpty()) {
            outState.putParcelableArrayList(INFO_FLASH, (ArrayList<InfoFlash>) mInfoFlashList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean needRetreiveConnectionManager() {
        // The refresh callbacks above report to mConnectionManager.
        return true;
    }

    @Override
    public boolean needTimerRefresh() {
        // The refresh callbacks above report to mTimerRefreshManager.
        return true;
    }
}
