/*
 * Shows the list of menu pages fetched from the REST service and keeps the last list across state
 * saves. refreshData obtains a Retrofit instance through MyRetrofit and then makeRefreshDataCall
 * sends the authorised request. The response handler then either rebuilds the items, only switches
 * the StatefulView state, or starts a reconnect on 401. Failures go to networkError, which keeps
 * any list already held on screen. mCeMenuPageList and mNeedToInitItems are shared by every
 * branch, and dataToItems is the one place that turns the list into adapter items.
 */
package com.landaza.generic.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mikepenz.fastadapter.IItem;
import com.landaza.generic.R;
import com.landaza.generic.fastitem.CeMenuPageItem;
import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.model.CeMenuPage;
import com.landaza.generic.service.MyRetrofit;
import com.landaza.generic.service.RestService;
import com.landaza.generic.ui.StatefulView;
import com.landaza.generic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MonCeFragment extends RecyclerFragment {

	/**
	 * Bundle key under which onSaveInstanceState stores the list and onViewCreated reads it back.
	 */
	private final String DATA= "data";
	/**
	 * True when the list came from saved state but has not yet been turned into adapter items;
	 * only dataToItems clears it.
	 */
	private boolean mNeedToInitItems = false;
	/**
	 * Last list received or restored; null until one arrives, and every branch that reads it
	 * checks for null or empty first.
	 */
	private List<CeMenuPage> mCeMenuPageList;

	@Override
	public String getTitle() {
		if (isAdded()) {
			return getActivity().getString(R.string.tabBar_title_myBusinessCommitee);
		}
		else {
			return "";
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated runs after the base onCreateView has already called refreshData, so the
		// restored list is only turned into items later, through mNeedToInitItems, by whichever
		// callback answers first.
		if (savedInstanceState != null) {
			mCeMenuPageList = savedInstanceState.getParcelableArrayList(DATA);
			mNeedToInitItems = true;
		}
	}

	@Override
	public void refreshData() {
		Log.i("REFRESH","MonCeFragment");
		// During a pull-to-refresh the swipe spinner already shows progress, so the loading state
		// is set only for other refreshes.
		if (!mSwipeRefreshLayout.isRefreshing()) {
			mStatefulView.setState(StatefulView.State.LOADING);
		}
		// Without a context no Retrofit instance can be built, so the screen falls back on
		// whatever list is held.
		if (getContext() == null) {
			if (mCeMenuPageList == null || mCeMenuPageList.isEmpty()) {
				mStatefulView.setState(StatefulView.State.ERROR);
			}else{
				if (mNeedToInitItems) {
					dataToItems();
				}
				else {
					mStatefulView.setState(StatefulView.State.DATA);
				}
			}
		}else {
			MyRetrofit.getInstance(getContext(), new GetRetrofitCallback() {
				@Override
				public void onSuccess(Retrofit retrofit) {
					makeRefreshDataCall(retrofit.create(RestService.class));
				}
				@Override
				public void onFailure(String errorMessage) {
					if (NetworkUtils.isConnected(getContext())) {
						Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
						// The held list stays shown, else the error.
						if (mCeMenuPageList == null || mCeMenuPageList.isEmpty()) mStatefulView.setState(StatefulView.State.ERROR);
						else dataToItems();
					}
					else {
						networkError();
					}
				}
			});
		}
	}

	private void makeRefreshDataCall(RestService service) {
		Call<List<CeMenuPage>> call = service.getCeMenuPages(
			ConnectionManager.getBearerToken(getContext())
		);
		call.enqueue(new Callback<List<CeMenuPage>>() {
			@Override
			public void onResponse(Call<List<CeMenuPage>> call, Response<List<CeMenuPage>> response) {
				if (response.isSuccessful()){
					mConnectionManager.reloadWithSuccess();
					mTimerRefreshManager.dataHaveBeenUpdated();
					// When the server returns a list equal by List.equals to the one held and
					// items are already built, the adapter is left untouched and only the state is
					// set. A restored list that equals the response still needs building, which is
					// why mNeedToInitItems is checked.
					if (mCeMenuPageList == null || !mCeMenuPageList.equals(response.body())) {
						mCeMenuPageList = response.body();
						dataToItems();
					}else {
						if (mNeedToInitItems) {
							dataToItems();
						}else {
							if (mCeMenuPageList.isEmpty()) {
								mStatefulView.setState(StatefulView.State.EMPTY);
							}else {
								mStatefulView.setState(StatefulView.State.DATA);
							}
						}
					}
				}else {
					// On 401 the fragment passes itself as the reconnection callback, so a
					// successful reconnect reruns refreshData and a failed one logs out.
					if (response.code() == 401) {
						ConnectionManager.tryReconnect(getContext(), MonCeFragment.this);
					}else {
						// Other HTTP errors with nothing held show the EMPTY state, not ERROR, and
						// the held list stays shown otherwise.
						if (mCeMenuPageList == null || mCeMenuPageList.isEmpty()) {
							mStatefulView.setState(StatefulView.State.EMPTY);
						}else {
							if (mNeedToInitItems) {
								dataToItems();
							}else {
								mStatefulView.setState(StatefulView.State.DATA);
							}
						}
					}
				}
			}
			@Override
			public void onFailure(Call<List<CeMenuPage>> call, Throwable t) {
				networkError();
			}
		});
	}

	/**
	 * Reports the failure to the connection manager, which calls refreshData again once
	 * connectivity returns, and keeps any held list visible.
	 */
	private void networkError() {
		mConnectionManager.reloadWithFailure(getContext());
		if (mCeMenuPageList == null || mCeMenuPageList.isEmpty()) {
			mStatefulView.setState(StatefulView.State.ERROR);
		}
		else {
			if (mNeedToInitItems) {
				dataToItems();
			}
			else {
				mStatefulView.setState(StatefulView.State.DATA);
			}
		}
	}

	@Override
	public void dataToItems() {
		// Cleared first so that a later equal response does not rebuild the same items again.
		mNeedToInitItems = false;
		if (mCeMenuPageList.isEmpty()) {
			mStatefulView.setState(StatefulView.State.EMPTY);
		}else {
			List<IItem> itemList = new ArrayList<>();
			for (CeMenuPage ceMenuPage: mCeMenuPageList) {
				// Each item gets this fragment as its click handler, so taps reach openWebView or
				// openPDF in RecyclerFragment.
				itemList.add(new CeMenuPageItem().withCeMenuPage(ceMenuPage).withOnClick(this));
			}
			mItemAdapter.setNewList(itemList);
			mStatefulView.setState(StatefulView.State.DATA);
		}
	}

	@Override
	public boolean withDivider() {
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// An empty or null list is not saved, so after a restore onViewCreated reads null for it
		// and the null checks above apply.
		if (mCeMenuPageList != null && !mCeMenuPageList.isEmpty()) {
			outState.putParcelableArrayList(DATA, (ArrayList<? extends Parcelable>) mCeMenuPageList);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public String comingFrom() {
		return "coming.from.activities";
	}

	@Override
	public boolean needRetreiveConnectionManager() {
		return true;
	}

	@Override
	public boolean needTimerRefresh() {
		return true;
	}

	@Override
	public int getPlaceHolderDrawableRes() {
		return R.drawable.ic_mon_ce_new;
	}
}
