/*
 * Runs the main tabbed screen after login. In `onCreate`, the two build flags choose one of four
 * bottom-bar tab sets. Each regular tab lazily adds its fragment under a fixed tag the first time
 * it is needed. Later selections reuse the fragment, and `showFragment` hides the previous
 * fragment, shows the new one and sets the toolbar title. The club tab is intercepted instead of
 * selected: it resolves a URL via `DnsManager` and opens `WebViewActivity` with the session token.
 * A Realm instance is open from `onCreate`/`onResume` until `onPause`, and each resume also checks
 * for updates and starts user and optional order syncs.
 */
package com.landaza.generic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.landaza.generic.BuildConfig;
import com.landaza.generic.R;
import com.landaza.generic.fragment.ActuFragment;
import com.landaza.generic.fragment.BaseFragment;
import com.landaza.generic.fragment.MesDossiersFragment;
import com.landaza.generic.fragment.MonCeFragment;
import com.landaza.generic.fragment.MonCompteFragment;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.manager.DnsManager;
import com.landaza.generic.manager.EventLogManager;
import com.landaza.generic.manager.OrderSyncManager;
import com.landaza.generic.manager.UserSyncManager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.roughike.bottombar.TabSelectionInterceptor;

import io.realm.Realm;

public class MainActivity extends BaseActivity {

    private final static String LAST_TAB_POSITION = "LastTabPosition";

    /**
     * Tags used with `findFragmentByTag`, so each tab reuses its existing fragment instead of
     * adding a new one.
     */
    private final static String MESDOSSIERS_TAG = "MesDossiersTag";
    private final static String ACTU_TAG = "ActuTag";
    private final static String MONCE_TAG = "MonCeTag";
    private final static String MONCOMPTE_TAG = "MonCompteTag";

    // Bottom navigation
    private BottomBar bottomBar;
    /**
     * Copies of the build flags; they must be set before `initBottomBar()`, which reads them to
     * pick the tab set.
     */
    private boolean supportMyClub;
    private boolean supportMyOrder;

    // Fragment manager
    private FragmentManager mFragmentManager;
    /**
     * Fragment currently shown; it is null until the first tab is shown and is updated only inside
     * `showFragment`.
     */
    private BaseFragment activeFragment;

    /**
     * Open only between `onCreate`/`onResume` and `onPause`; null after a pause until the next
     * resume.
     */
    private Realm mRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mRealm = Realm.getDefaultInstance();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        supportMyClub = BuildConfig.SUPPORT_MEY_CLUB;
        supportMyOrder = BuildConfig.SUPPORT_MY_ORDER;

        // Assigned before `initBottomBar()` because the tab listener uses it.
        mFragmentManager = getSupportFragmentManager();

        /*
         * Init bottom bar
         */
        initBottomBar();

        /*
         * Change dns loading view elevation
         */
        ViewCompat.setElevation(findViewById(R.id.dns_loading), 30.0F);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the update dialog can reappear after returning to this
        // screen.
        checkAppVersion();

        /*
         * Reopen Realm if it was closed in onPause
         */
        if (mRealm == null) {
            // After the first `onCreate` the instance is still open and is reused; it is only
            // reopened after `onPause` nulled it.
            mRealm = Realm.getDefaultInstance();
        }

        /*
         * Start sync Users
         */
        UserSyncManager.getInstance().synchronize(this, false, null);

        // Reads the build flag directly; it has the same value as `supportMyOrder`.
        if (BuildConfig.SUPPORT_MY_ORDER) {
            /*
            * Start sync orders
            */
            OrderSyncManager.getInstance().synchronize(this, false, null);
        }
    }

    /**
     * Init bottom bar
     */
    private void initBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);

        // For example, club enabled and order disabled selects `bottombar_tabs_club`; with neither
        // flag set the `none` tab set is used.
        if (supportMyClub && supportMyOrder) {
            // Bottombar tabs all
            bottomBar.setItems(R.xml.bottombar_tabs_full);
        } else if (supportMyClub) {
            // Bottombar tabs Club
            bottomBar.setItems(R.xml.bottombar_tabs_club);
        } else if (supportMyOrder) {
            // Bottombar tabs Order
            bottomBar.setItems(R.xml.bottombar_tabs_order);
        } else {
            // Bottombar tabs None
            bottomBar.setItems(R.xml.bottombar_tabs_none);
        }


        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Every case follows the same pattern: look the fragment up by tag, create and add
                // it on first use, show it, then log the tap.
                switch (tabId) {
                    case R.id.tab_actualité: {
                        // This local shadows the field of the same name; the field changes only
                        // through `showFragment`.
                        BaseFragment activeFragment;
                        // If it doesn't exist then we create it
                        if (mFragmentManager.findFragmentByTag(ACTU_TAG) == null) {
                            activeFragment = new ActuFragment();
                            // The add and the later show in `showFragment` are separate
                            // transactions and run in commit order.
                            mFragmentManager.beginTransaction().add(R.id.fragment_container, activeFragment, ACTU_TAG).commit();
                        } else {
                            activeFragment = (BaseFragment) mFragmentManager.findFragmentByTag(ACTU_TAG);
                        }

                        // Makes the fragment visible, updates `activeFragment` and sets the
                        // toolbar title.
                        showFragment(activeFragment);

                        // Log event
                        EventLogManager.INSTANCE.logNewsTabTap();
                        break;
                    }

                    case R.id.tab_mes_dossiers: {
                        BaseFragment activeFragment;
                        if (mFragmentManager.findFragmentByTag(MESDOSSIERS_TAG) == null) {
                            activeFragment = new MesDossiersFragment();
                            mFragmentManager.beginTransaction().add(R.id.fragment_container, activeFragment, MESDOSSIERS_TAG).commit();
                        } else {
                            activeFragment = (BaseFragment) mFragmentManager.findFragmentByTag(MESDOSSIERS_TAG);
                        }

                        showFragment(activeFragment);

                        // Log event
                        EventLogManager.INSTANCE.logOrdersTabTap();
                        break;
                    }

                    case R.id.tab_mon_ce: {
                        BaseFragment activeFragment;
                        if (mFragmentManager.findFragmentByTag(MONCE_TAG) == null) {
                            activeFragment = new MonCeFragment();
                            mFragmentManager.beginTransaction().add(R.id.fragment_container, activeFragment, MONCE_TAG).commit();
                        } else {
                            activeFragment = (BaseFragment) mFragmentManager.findFragmentByTag(MONCE_TAG);
                        }

                        showFragment(activeFragment);

                        // Log event
                        EventLogManager.INSTANCE.logActivitiesTabTap();
                        break;
                    }

                    case R.id.tab_mon_compte: {
                        BaseFragment activeFragment;
                        if (mFragmentManager.findFragmentByTag(MONCOMPTE_TAG) == null) {
                            activeFragment = new MonCompteFragment();
                            mFragmentManager.beginTransaction().add(R.id.fragment_container, activeFragment, MONCOMPTE_TAG).commit();
                        } else {
                            activeFragment = (BaseFragment) mFragmentManager.findFragmentByTag(MONCOMPTE_TAG);
                        }

                        showFragment(activeFragment);

                        // Log event
                        EventLogManager.INSTANCE.logAccountTabTap();
                        break;
                    }
                }
            }
        });

        bottomBar.setTabSelectionInterceptor(new TabSelectionInterceptor() {
            @Override
            public boolean shouldInterceptTabSelection(@IdRes int oldTabId, @IdRes int newTabId) {
                // The club tab never becomes selected. Its tap is logged, an overlay covers the
                // screen while the URL is resolved, and the web view opens on success.
                if (newTabId == R.id.tab_myclub) {


                    // Log event
                    EventLogManager.INSTANCE.logBenefitsTabTap();

                    // Open WebView
                    findViewById(R.id.dns_loading).setVisibility(View.VISIBLE);
                    DnsManager.findUrlFromDns(MainActivity.this, DnsManager.MEY_CLUB_URL, new GetUrlCallback() {
                        @Override
                        public void onUrlFound(String urlString) {
                            findViewById(R.id.dns_loading).setVisibility(View.GONE);
                            // With resolved URL `U` and token `T`, this builds
                            // `U?token=T&info=applicationCe`.
                            String urlWithToken = urlString + "?token=" + ConnectionManager.getToken(MainActivity.this) + "&info=applicationCe";
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("OpenWebViewTitleIntent", "");
                            // The web view receives both the raw URL and the token URL, an empty
                            // title, and the benefits origin marker.
                            intent.putExtra("OpenWebViewUrlRawIntent", urlString);
                            intent.putExtra("OpenWebViewUrlWithTokenIntent", urlWithToken);
                            intent.putExtra("OpenWebViewWithNextAndPreviousIntent", true);
                            intent.putExtra("OpenWebiewWithComingFromIntent", "coming.from.benefits");

                            startActivity(intent);
                        }

                        @Override
                        public void onError(String message) {
                            // On lookup failure the overlay is removed and the error message is
                            // shown; the previous tab stays selected.
                            findViewById(R.id.dns_loading).setVisibility(View.GONE);

                            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Prevent selection
                    return true;
                }

                // Every other tab is allowed to change selection normally.
                return false;
            }
        });
    }

    /**
     * Show a fragment
     */
    public void showFragment(BaseFragment baseFragment) {
        /*
         * Hide previous and show next fragment
         */
        if (activeFragment != null) {
            // Hiding and showing happen in one transaction; on the first call there is nothing to
            // hide, so the fragment is only shown.
            mFragmentManager.beginTransaction().hide(activeFragment).show(baseFragment).commit();
        } else {
            mFragmentManager.beginTransaction().show(baseFragment).commit();
        }

        /*
         * Save previous fragment
         */
        activeFragment = baseFragment;

        /*
         * Change toolbar title
         */
        setTitle(baseFragment.getTitle());
        // Replaces the title just taken from the fragment with the fixed news title.
        if (baseFragment instanceof ActuFragment) {
            // News tab uses a fixed title
            setTitle(R.string.tabBar_title_news);
        }

        /*
         * Remove top back arrow
         */
        if (getSupportActionBar() != null) {
            // The tabs are top-level destinations, so the up arrow is hidden.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, `getRealm()` returns null until `onResume` opens a new instance, so callers
        // must not keep using it across a pause.
        mRealm.close();
        mRealm = null;
    }

    public Realm getRealm() {
        return mRealm;
    }

    @Override
    public boolean needAnimation() {
        // Returning false gives this screen the double-press-to-leave back behaviour.
        return false;
    }
}
