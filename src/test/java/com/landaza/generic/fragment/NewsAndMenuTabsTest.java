/*
 * Robolectric tests of MainActivity's news tab (fragment tag "ActuTag") and menu tab ("MonCeTag"),
 * run against StubServers. Each test signs in and may change the server through StubServers
 * (EDITED, FAILING, stopRest). It then calls tab, which starts a new MainActivity, clicks the tab
 * and returns its RecyclerFragment, so server changes meant for the first load must come before
 * it. waitForState polls until the load settles, and openedUrl reads the page that a click opened.
 * mActivity is set by tab and read by openedUrl, so tab must run first.
 */
package com.landaza.generic.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landaza.generic.AppTest;
import com.landaza.generic.R;
import com.landaza.generic.activity.MainActivity;
import com.landaza.generic.activity.WebViewActivity;
import com.landaza.generic.fastitem.HeaderFastItem;
import com.landaza.generic.fastitem.InfoFashFastItem;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.manager.TimerRefreshManager;
import com.landaza.generic.ui.StatefulView;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class NewsAndMenuTabsTest extends AppTest {

    private MainActivity mActivity;

    /**
     * The fragment is looked up again at the end, because the Callable only reports whether it
     * exists.
     */
    private RecyclerFragment tab(String tag, int tabId) throws Exception {
        mActivity = startMain();
        mActivity.findViewById(tabId).performClick();
        final String fragmentTag = tag;
        waitFor("the tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
            }
        });
        return (RecyclerFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Polling is needed because the state changes only once the load answers, so asserting right
     * after tab would race it.
     */
    private static void waitForState(final RecyclerFragment fragment, final StatefulView.State state) throws Exception {
        waitFor("the state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.mStatefulView.getState() == state;
            }
        });
    }

    /**
     * Fails unless the started activity is WebViewActivity, and returns the address it got in the
     * "OpenWebViewUrlWithTokenIntent" extra.
     */
    private String openedUrl() throws Exception {
        Intent intent = waitForStart(mActivity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("OpenWebViewUrlWithTokenIntent");
    }

    @Test
    public void newsTabShowsTheHeaderThenOneCardPerFlash() throws Exception {
        signedIn();
        RecyclerFragment news = tab("ActuTag", R.id.tab_actualité);
        waitForState(news, StatefulView.State.DATA);

        // With the header at position 0, positions 1 and 2 are the flash cards.
        assertEquals(3, news.mItemAdapter.getAdapterItemCount());
        assertTrue(news.mItemAdapter.getAdapterItem(0) instanceof HeaderFastItem);
        assertTrue(news.mItemAdapter.getAdapterItem(2) instanceof InfoFashFastItem);
        // The header's button, a flash card's button and the card itself each open their own page,
        // with token and info parameters appended.
        row(news.mRecyclerView, 0).findViewById(R.id.button).performClick();
        assertEquals(StubServers.REST + "/pages/bienvenue.html?token=token-demo&info=applicationCe", openedUrl());
        row(news.mRecyclerView, 1).findViewById(R.id.button).performClick();
        assertEquals(StubServers.REST + "/pages/reserver.html?token=token-demo&info=applicationCe", openedUrl());
        row(news.mRecyclerView, 1).performClick();
        assertEquals(StubServers.REST + "/pages/noel.html?token=token-demo&info=applicationCe", openedUrl());
    }

    @Test
    public void menuTabShowsOneRowPerPageAndOpensThoseWithAnAddress() throws Exception {
        signedIn();
        RecyclerFragment menu = tab("MonCeTag", R.id.tab_mon_ce);
        waitForState(menu, StatefulView.State.DATA);

        assertEquals(3, menu.mItemAdapter.getAdapterItemCount());
        // Row 1's address already has "?type=vacances", so token and info follow it after "&".
        row(menu.mRecyclerView, 1).performClick();
        assertEquals(StubServers.REST + "/pages/cheques.html?type=vacances&token=token-demo&info=applicationCe", openedUrl());
        // Row 2 has no address, so clicking it starts nothing.
        row(menu.mRecyclerView, 2).performClick();
        assertEquals(null, nextStarted(mActivity));
    }

    @Test
    public void rowsScrolledIntoViewShowTheirIconAndSubtitle() throws Exception {
        signedIn();
        // Pages 0-9 carry only a title, and pages 10-19 also carry a subtitle, an icon and its
        // color; substring(1) drops the leading comma so the array is valid JSON.
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            pages.append(i < 10 ? ",{\"page_title\": \"Horaires du local\"}" : ",{\"page_title\": \"Billetterie\", "
                    + "\"page_sub_title\": \"Cinéma\", \"page_icon\": \"{rest}/pages/billetterie.png\", \"page_icon_color\": \"#E8731C\"}");
        }
        StubServers.EDITED.put("api/menu.json", "[" + pages.substring(1) + "]");
        RecyclerFragment menu = tab("MonCeTag", R.id.tab_mon_ce);
        waitForState(menu, StatefulView.State.DATA);

        RecyclerView list = menu.mRecyclerView;
        // A 1080x600 viewport binds only the rows that fit, so scrolling recycles holders first
        // bound to title-only rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // 40 × 100 = 4000 px of scrolling is meant to bring position 19 into view; if it is not
        // bound, the next line gets null and throws.
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 100);
        }
        View last = list.findViewHolderForAdapterPosition(19).itemView;
        // Every child on screen must show its image and subtitle, so holders rebound from
        // title-only rows must have both made visible again.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.image).getVisibility());
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.subtitle).getVisibility());
        }
        assertEquals("Cinéma", ((TextView) last.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void refusedTokenSignsInAgainThenShowsTheData() throws Exception {
        signedIn();
        // The stored token "expired" was never handed out by StubServers, so the first request is
        // refused and the tab must sign in again with the stored hash.
        ConnectionManager.saveConnectionData(mContext, USERNAME, com.landaza.generic.CryptoUtils.toSHA512(PASSWORD), "expired");
        RecyclerFragment news = tab("ActuTag", R.id.tab_actualité);
        waitForState(news, StatefulView.State.DATA);

        assertNotEquals("expired", token(mContext));
        assertEquals(USERNAME, StubServers.TOKENS.get(token(mContext)));
        assertEquals(3, news.mItemAdapter.getAdapterItemCount());
    }

    @Test
    public void unreachableServerShowsTheErrorThenReloadsWhenTheNetworkReturns() throws Exception {
        signedIn();
        // With the REST server down, the connection fails, which gives ERROR and the no-internet
        // toast.
        StubServers.stopRest();
        RecyclerFragment news = tab("ActuTag", R.id.tab_actualité);
        waitForState(news, StatefulView.State.ERROR);
        assertEquals(mContext.getString(R.string.networking_noInternet_message), waitForToast());

        StubServers.start();
        // The connectivity broadcast is what makes the tab load again.
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForState(news, StatefulView.State.DATA);
        assertEquals(3, news.mItemAdapter.getAdapterItemCount());
    }

    @Test
    public void failedReloadKeepsTheRowsHeld() throws Exception {
        signedIn();
        RecyclerFragment menu = tab("MonCeTag", R.id.tab_mon_ce);
        waitForState(menu, StatefulView.State.DATA);

        StubServers.stopRest();
        // The state turns LOADING at once; after the failure it returns to DATA with the three
        // rows held, not to ERROR.
        menu.refreshData();
        assertEquals(StatefulView.State.LOADING, menu.mStatefulView.getState());
        assertEquals(mContext.getString(R.string.networking_noInternet_message), waitForToast());
        waitForState(menu, StatefulView.State.DATA);
        assertEquals(3, menu.mItemAdapter.getAdapterItemCount());
    }

    @Test
    public void serverErrorWithNothingHeldShowsTheEmptyState() throws Exception {
        signedIn();
        // A 503 with no rows held ends in EMPTY, unlike the failed connection above, which gives
        // ERROR.
        StubServers.FAILING.add("/api/menu.json");
        waitForState(tab("MonCeTag", R.id.tab_mon_ce), StatefulView.State.EMPTY);
    }

    @Test
    public void flashesThatFailLeaveTheHeaderShown() throws Exception {
        signedIn();
        StubServers.FAILING.add("/api/infoflash.json");
        RecyclerFragment news = tab("ActuTag", R.id.tab_actualité);
        waitForState(news, StatefulView.State.DATA);
        assertEquals(1, news.mItemAdapter.getAdapterItemCount());
        assertTrue(news.mItemAdapter.getAdapterItem(0) instanceof HeaderFastItem);
    }

    @Test
    public void pullToRefreshShowsAHeaderThatChangedAlone() throws Exception {
        signedIn();
        RecyclerFragment news = tab("ActuTag", R.id.tab_actualité);
        waitForState(news, StatefulView.State.DATA);

        // Only the header changes, so the refresh must keep the flash cards (three items) and show
        // the new title.
        StubServers.EDITED.put("api/accueil.json", "{\"homepage_title\": \"Nouveau titre\"}");
        pullToRefresh(news.mSwipeRefreshLayout);
        assertEquals(3, news.mItemAdapter.getAdapterItemCount());
        assertEquals("Nouveau titre", ((TextView) row(news.mRecyclerView, 0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void staleTabReloadsWhenShownAgain() throws Exception {
        signedIn();
        final RecyclerFragment news = tab("ActuTag", R.id.tab_actualité);
        waitForState(news, StatefulView.State.DATA);
        final long stale = System.currentTimeMillis() - TimerRefreshManager.REFRESH_DELAY - 1000;
        news.mTimerRefreshManager.setLastUpdateTimestamp(stale);

        // Leaving the tab and showing it again is what triggers the reload.
        mActivity.findViewById(R.id.tab_mon_ce).performClick();
        mActivity.findViewById(R.id.tab_actualité).performClick();
        waitFor("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // stale + REFRESH_DELAY equals the setup time minus one second, so only a
                // timestamp set after setup passes, and stale itself never does.
                return news.mTimerRefreshManager.getLastUpdateTimestamp() > stale + TimerRefreshManager.REFRESH_DELAY;
            }
        });
    }
}
