/*
 * Shows the stored user's account as titled sections read from Realm, followed by fixed rows for
 * editing details, logging out and the app version. refreshData queries the user through the
 * activity's Realm and registers a change listener, and dataToItems rebuilds the whole list from
 * the first result. Pull-to-refresh starts a user synchronisation instead of refreshData. Its
 * callback only stops the spinner; the list itself changes through the Realm listener when the
 * stored user changes.
 */
package com.landaza.generic.fragment;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.fastadapter.IItem;
import com.landaza.generic.R;
import com.landaza.generic.activity.MainActivity;
import com.landaza.generic.fastitem.AppVersionFastItem;
import com.landaza.generic.fastitem.UserFastItem;
import com.landaza.generic.fastitem.UserLogoutFastItem;
import com.landaza.generic.fastitem.UserModifiyInfoFastItem;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.interfaces.SyncCallback;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.manager.DnsManager;
import com.landaza.generic.manager.EventLogManager;
import com.landaza.generic.manager.UserSyncManager;
import com.landaza.generic.model.User;
import com.landaza.generic.realm.RealmManager;
import com.landaza.generic.ui.StatefulView;
import com.landaza.generic.utils.StringUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MonCompteFragment extends RecyclerFragment {

	/**
	 * Live Realm query for the user; replaced on each refreshData, and null or empty when no user
	 * is stored.
	 */
	RealmResults<User> mUserResult;

	@Override
	public String getTitle() {
		if (isAdded()) {
			return getActivity().getString(R.string.tabBar_title_myAccount);
		}
		else {
			return "";
		}
	}

	@Override
	public void refreshData() {
		// The results held before stop notifying, so each change rebuilds the list once.
		if (mUserResult != null) mUserResult.removeAllChangeListeners();
		// The cast requires the host activity to be MainActivity, whose Realm instance backs the
		// query.
		mUserResult = RealmManager.getUser(((MainActivity)getActivity()).getRealm());
		// The listener rebuilds the items whenever the stored user changes, and the direct call
		// below fills the list at once.
		if (mUserResult != null) mUserResult.addChangeListener(new RealmChangeListener<RealmResults<User>>() {
			@Override
			public void onChange(RealmResults<User> element) {
				dataToItems();
			}
		});
		dataToItems();
	}

	@Override
	protected void initSwipeRefresh() {
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				UserSyncManager.getInstance().synchronize(getActivity(), true, new SyncCallback() {
					@Override
					public void updateUI() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

	@Override
	public void dataToItems() {
		// DATA is set even with no user, because the edit, logout and version rows are always
		// added.
		mStatefulView.setState(StatefulView.State.DATA);
		List<IItem> itemList = new ArrayList<>();
		// Only the first stored user is read; with no user, none of the five profile sections are
		// built.
		if (mUserResult != null && !mUserResult.isEmpty()) {
			User user = mUserResult.first();

			//MY PROFILE
			List<Data> profileDatas = new ArrayList<>();
			profileDatas.add(new Data(user.getCivilityFirstNameAndLastName()));
			profileDatas.add(new Data(user.getBirthdateString(getContext())));
			// A section is shown only if at least one of its entries has text, so a user with no
			// birthdate or name shows no profile section.
			if (!isSectionEmpty(profileDatas)) {
				itemList.add(new UserFastItem()
					.withInflater(getLayoutInflater(null))
					.withTitle(getString(R.string.user_sectionTitle_myProfile))
					.withData(profileDatas)
				);
			}

			//CONTACT INFORMATION
			List<Data> informationDatas = new ArrayList<>();
			informationDatas.add(new Data(user.getAddresses()));
			informationDatas.add(new Data(user.getCityAndZip()));
			if (!isSectionEmpty(informationDatas)) {
				itemList.add(new UserFastItem()
					.withInflater(getLayoutInflater(null))
					.withTitle(getString(R.string.user_sectionTitle_contactInformation))
					.withData(informationDatas)
				);
			}

			//MY COMPANY
			List<Data> companyDatas = new ArrayList<>();
			companyDatas.add(new Data(user.getStatut()));
			companyDatas.add(new Data(user.getSite()));
			companyDatas.add(new Data(user.getService()));
			if (!isSectionEmpty(companyDatas)) {
				itemList.add(new UserFastItem()
					.withInflater(getLayoutInflater(null))
					.withTitle(getString(R.string.user_sectionTitle_myCompany))
					.withData(companyDatas)
				);
			}

			//MY FAMILLY
			List<Data> famillyDatas = new ArrayList<>();
			famillyDatas.add(new Data(user.getSituation()));
			famillyDatas.add(new Data(user.getRighString(getContext())));
			famillyDatas.add(new Data(user.getChildString(getContext())));
			if (!isSectionEmpty(famillyDatas)) {
				itemList.add(new UserFastItem()
					.withInflater(getLayoutInflater(null))
					.withTitle(getString(R.string.user_sectionTitle_myFamilly))
					.withData(famillyDatas)
				);
			}

			//CONTACT ME
			List<Data> contactMeDatas = new ArrayList<>();
			// Contact entries carry a label and a value; only the value decides whether the
			// section is empty, so labels alone never show it.
			contactMeDatas.add(new Data(getString(R.string.user_workPhone_title), user.getWorkPhone()));
			contactMeDatas.add(new Data(getString(R.string.user_personalPhone_title), user.getPersonalPhone()));
			contactMeDatas.add(new Data(getString(R.string.user_cellPhone_title), user.getMobilePhone()));
			contactMeDatas.add(new Data(getString(R.string.user_workEmail_title), user.getWorkEmail()));
			contactMeDatas.add(new Data(getString(R.string.user_personalEmail_title), user.getPersonalEmail()));
			if (!isSectionEmpty(contactMeDatas)) {
				itemList.add(new UserFastItem()
					.withInflater(getLayoutInflater(null))
					.withTitle(getString(R.string.user_sectionTitle_contactMe))
					.withData(contactMeDatas)
				);
			}

		}

		//MODIFY MY INFORMATIONS
		itemList.add(
			new UserModifiyInfoFastItem()
				.withOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The progress view stays visible while the DNS lookup runs and is hidden
						// in both the success and error callbacks.
						showLoading(true);
						DnsManager.findUrlFromDns(getContext(), DnsManager.MY_ACCOUNT_URL, new GetUrlCallback() {
							@Override
							public void onUrlFound(String url) {
								showLoading(false);
								EventLogManager.INSTANCE.logWorkCouncilWebsite(url);
								// With needToken true and isUrlWithToken false, openWebView
								// appends "&token=…&info=applicationCe" to the found URL.
								openWebView("", url, true, false);
							}
							@Override
							public void onError(String errorMessage) {
								showLoading(false);
								Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
							}
						});
					}
				})
		);

		//LOGOUT
		itemList.add(
			new UserLogoutFastItem()
				.withLogout(logout)
		);

		//VERSION
		itemList.add(
			new AppVersionFastItem()
		);


		// setNewList replaces every item, so each Realm change redraws all sections from scratch.
		mItemAdapter.setNewList(itemList);
	}

	/**
	 * The base fragment may leave mLoadingView null if the layout lacks the progress bar, hence
	 * the check.
	 */
	private void showLoading(boolean isVisible) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns true only if every entry's text is empty per StringUtils.isEmpty. For texts ["",
	 * "Paris"], the first is skipped and the second sets false; for ["", null] the loop ends with
	 * true.
	 */
	private boolean isSectionEmpty(List<Data> dataList) {
		boolean isSectionEmpty = true;
		Iterator<Data> iterator = dataList.iterator();
		while (iterator.hasNext()) {
			Data data = iterator.next();
			if (isSectionEmpty && StringUtils.isEmpty(data.getText())) {
				continue;
			}
			isSectionEmpty = false;
		}
		return isSectionEmpty;
	}

	/**
	 * Shared by the logout row; the dialog logs out only on the positive button, and cancel just
	 * dismisses it.
	 */
	private View.OnClickListener logout = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new MaterialDialog.Builder(getContext())
				.title(R.string.myProfile_logout_title)
				.content(R.string.myProfile_logout_message)
				.positiveText(R.string.myProfile_logout_confirmation)
				.positiveColorRes(android.R.color.holo_red_light)
				.negativeText(R.string.common_cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						ConnectionManager.logOut(getActivity());
					}
				}).show();
		}
	};

	@Override
	public boolean withDivider() {
		return true;
	}

	@Override
	public String comingFrom() {
		return "coming.from.account";
	}

	@Override
	public boolean needRetreiveConnectionManager() {
		// This screen reads local data only, so the base fragment creates neither the connection
		// listener nor the refresh timer for it.
		return false;
	}

	@Override
	public boolean needTimerRefresh() {
		return false;
	}

	@Override
	public int getPlaceHolderDrawableRes() {
		return R.drawable.ic_mon_compte_new;
	}

	/**
	 * One label and value pair for a UserFastItem row; the one-argument constructor leaves title
	 * null.
	 */
	public class Data {

		String title;
		String text;

		public Data(String text) {
			this.text = text;
		}

		public Data(String title, String text) {
			this.title = title;
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}
	}
}
