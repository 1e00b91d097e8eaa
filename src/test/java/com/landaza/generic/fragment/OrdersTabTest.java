/*
 * Robolectric tests of the orders tab (MesDossiersFragment, tag "MesDossiersTag") and of
 * OrderSyncManager, run against StubServers. openOrders signs in, opens the tab and waits through
 * waitForRows until the list holds PRODUCTS rows in the DATA state. waitForRows and
 * showsTheErrorState set mFragment, which item reads, so one of them must run first. The last
 * tests drive the sync directly through syncOrders and check what it left in Realm and in the
 * "key.Order.TimeStamp" preference.
 */
package com.landaza.generic.fragment;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landaza.generic.AppTest;
import com.landaza.generic.R;
import com.landaza.generic.activity.LoginActivity;
import com.landaza.generic.activity.MainActivity;
import com.landaza.generic.activity.PdfSliderActivity;
import com.landaza.generic.activity.WebViewActivity;
import com.landaza.generic.fastitem.OrderFastItem;
import com.landaza.generic.fastitem.OrderStickyHeaderAdapter;
import com.landaza.generic.interfaces.SyncCallback;
import com.landaza.generic.manager.BaseSyncManager;
import com.landaza.generic.manager.OrderSyncManager;
import com.landaza.generic.model.Order;
import com.landaza.generic.realm.RealmManager;
import com.landaza.generic.ui.StatefulView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import io.realm.Realm;
import stubs.StubServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class OrdersTabTest extends AppTest {

    /** Products of the 102 orders of stubs/data/orders.json: the last order holds two. */
    private static final int PRODUCTS = 103;

    private MainActivity mActivity;
    private MesDossiersFragment mFragment;

    private void openOrders() throws Exception {
        signedIn();
        mActivity = startMain();
        mActivity.findViewById(R.id.tab_mes_dossiers).performClick();
        waitForRows(PRODUCTS);
    }

    /**
     * The fragment is fetched again on each poll because it may not exist yet; a matching count
     * counts only in DATA, so a list that is still loading does not pass.
     */
    private void waitForRows(final int count) throws Exception {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                mFragment = (MesDossiersFragment) mActivity.getSupportFragmentManager().findFragmentByTag("MesDossiersTag");
                return mFragment != null && mFragment.mItemAdapter != null && mFragment.mItemAdapter.getAdapterItemCount() == count
                        && mFragment.mStatefulView.getState() == StatefulView.State.DATA;
            }
        });
    }

    private OrderFastItem item(int position) {
        return (OrderFastItem) mFragment.mItemAdapter.getAdapterItem(position);
    }

    @Test
    public void syncFillsOneRowPerProductUnderAHeaderPerOrder() throws Exception {
        openOrders();
        // A positive stored time shows that a sync finished and saved the server's time.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getLong("key.Order.TimeStamp", 0) > 0);
        // The 103 rows run as follows: positions 0-100 hold orders 1-101, and positions 101 and
        // 102 hold the two products of order 102. Scrolling binds row 101 before it is read.
        mFragment.mRecyclerView.scrollToPosition(101);
        assertEquals("Cinéma Pathé (2 places)", ((TextView) row(mFragment.mRecyclerView, 101).findViewById(R.id.title)).getText().toString());

        Field stickyHeaderAdapter = MesDossiersFragment.class.getDeclaredField("mStickyHeaderAdapter");
        stickyHeaderAdapter.setAccessible(true);
        OrderStickyHeaderAdapter headers = (OrderStickyHeaderAdapter) stickyHeaderAdapter.get(mFragment);
        // Rows of one order share a header id, so 101 and 102 match and 100 differs.
        assertEquals(headers.getHeaderId(101), headers.getHeaderId(102));
        assertNotEquals(headers.getHeaderId(100), headers.getHeaderId(101));
        // The header is made and bound by hand for position 102; clicking it opens that order's
        // page with token and info appended.
        RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(mFragment.mRecyclerView);
        headers.onBindHeaderViewHolder(header, 102);
        assertEquals("Commande boutique n.102", ((TextView) header.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(item(102).getHeaderDate(), ((TextView) header.itemView.findViewById(R.id.date)).getText().toString());
        header.itemView.performClick();
        Intent page = waitForStart(mActivity);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StubServers.REST + "/commandes/102.html?token=token-demo&info=applicationCe", page.getStringExtra("OpenWebViewUrlWithTokenIntent"));
    }

    @Test
    public void searchIgnoresAccentsHighlightsTheMatchAndSaysWhenNothingMatches() throws Exception {
        openOrders();
        SearchView search = (SearchView) ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_search).getActionView();

        // An upper-case query without accents must match 17 products whose treated title,
        // lower-cased and stripped of accents, is "theatre des celestins".
        search.setQuery("CELESTINS", false);
        waitForRows(17);
        for (int i = 0; i < 17; i++) {
            assertEquals("theatre des celestins", item(i).mTitleTreated);
        }
        Spanned title = (Spanned) ((TextView) row(mFragment.mRecyclerView, 0).findViewById(R.id.title)).getText();
        // The shown title keeps its accents, and its one colored span covers exactly the matched
        // "Célestins".
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("Célestins", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());
        assertEquals(View.GONE, mFragment.getView().findViewById(R.id.search_place_holder).getVisibility());

        search.setQuery("zzz", false);
        // Waits on the count alone, because waitForRows also demands the DATA state.
        waitFor("no rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mFragment.mItemAdapter.getAdapterItemCount() == 0;
            }
        });
        assertTrue(mFragment.getView().findViewById(R.id.search_place_holder).isShown());
        assertEquals(mContext.getString(R.string.common_noResults) + " \"zzz\"",
                ((TextView) mFragment.getView().findViewById(R.id.search_text_view)).getText().toString());

        // Clearing the query brings all 103 rows back.
        search.setQuery("", false);
        waitForRows(PRODUCTS);
    }

    @Test
    public void downloadedTicketOpensTheSliderOnTheProductsFilesAtItsPosition() throws Exception {
        openOrders();
        // Tickets are saved by file name under the external cache's downloaded_files folder;
        // ticket-b must equal its source file byte for byte.
        final File ticketB = new File(mContext.getExternalCacheDir(), "downloaded_files/ticket-b.pdf");
        waitFor("the tickets", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ticketB.exists() && new File(ticketB.getParent(), "ticket-a.pdf").exists();
            }
        });
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/ebillets/ticket-b.pdf")), Files.readAllBytes(ticketB.toPath()));
        mFragment.mRecyclerView.scrollToPosition(101);
        // Row 101 holds one view per ticket of that product, a then b.
        ViewGroup tickets = (ViewGroup) row(mFragment.mRecyclerView, 101).findViewById(R.id.container);
        assertEquals(2, tickets.getChildCount());

        // Clicking the second ticket must start PdfSliderActivity at position 1 with both of the
        // product's files, in order a, b.
        tickets.getChildAt(1).performClick();
        Intent slider = waitForStart(mActivity);
        assertEquals(PdfSliderActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(1, slider.getIntExtra("Intent.position", -1));
        assertEquals(Arrays.asList(new File(ticketB.getParent(), "ticket-a.pdf").getPath(), ticketB.getPath()), slider.getStringArrayListExtra("Intent.filePaths"));
        // The slider is built from that same intent, so this checks two pages opened on the
        // second.
        PdfSliderActivity activity = Robolectric.buildActivity(PdfSliderActivity.class, slider).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pullToRefreshDropsTheStoredOrdersAndAsksEverythingAgain() throws Exception {
        openOrders();
        // An order written straight into Realm shows as a 104th row, so the list follows what
        // Realm stores.
        RealmManager.saveOrder(Collections.singletonList(new Gson().fromJson(
                "{\"id\":999,\"date\":0,\"url\":\"\",\"products\":[{\"label\":\"Ancienne commande\",\"eBillets\":[]}]}", Order.class)));
        waitForRows(PRODUCTS + 1);

        // Pull to refresh must drop order 999, which no sync returns, and restore the 103 rows
        // starting with order 1.
        pullToRefresh(mFragment.mSwipeRefreshLayout);
        waitForRows(PRODUCTS);
        assertEquals(1, item(0).getOrderNumber());
    }

    @Test
    public void ticketHeldIsKeptAndOneCutOffIsNot() throws Exception {
        File folder = new File(mContext.getExternalCacheDir(), "downloaded_files");
        folder.mkdirs();
        File ticketB = new File(folder, "ticket-b.pdf");
        // ticket-b exists before any sync, and ticket-a's download is cut off halfway.
        Files.write(ticketB.toPath(), "held".getBytes());
        StubServers.CUT.add("/ebillets/ticket-a.pdf/102/1/file");
        openOrders();
        // The held file must be kept rather than downloaded again, and the cut download must leave
        // no ticket-a file.
        assertEquals("held", new String(Files.readAllBytes(ticketB.toPath())));
        assertFalse(new File(folder, "ticket-a.pdf").exists());
    }

    @Test
    public void failedSyncShowsTheErrorState() throws Exception {
        signedIn();
        // A refused connection and a 503 on the first page must end alike: ERROR on screen and
        // FAILED in the manager.
        StubServers.stopRest();
        showsTheErrorState();
    }

    @Test
    public void serverErrorOnSyncShowsTheErrorState() throws Exception {
        signedIn();
        // A first sync asks for 100 orders per page from timestamp 0, so this is the path of its
        // first page.
        StubServers.FAILING.add("/api/commandes/elements/100/page/1/timestamp/0.json");
        showsTheErrorState();
    }

    private void showsTheErrorState() throws Exception {
        mActivity = startMain();
        mActivity.findViewById(R.id.tab_mes_dossiers).performClick();
        waitFor("the error state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                mFragment = (MesDossiersFragment) mActivity.getSupportFragmentManager().findFragmentByTag("MesDossiersTag");
                return mFragment != null && mFragment.mStatefulView != null && mFragment.mStatefulView.getState() == StatefulView.State.ERROR;
            }
        });
        assertEquals(BaseSyncManager.SyncStatus.FAILED, OrderSyncManager.getInstance().getSyncStatus());
    }

    /*
     * Rules of the order sync, run on a screen that starts none itself.
     */

    /**
     * Syncs the orders, cancelled at once when asked, and gives how many are stored.
     */
    private int syncOrders(boolean cancel) throws Exception {
        // The one-element array lets the anonymous callback set a flag that the method reads; the
        // wait needs updateUI even when the sync is cancelled.
        final boolean[] done = new boolean[1];
        OrderSyncManager.getInstance().synchronize(Robolectric.buildActivity(LoginActivity.class).create().get(), false, new SyncCallback() {
            @Override
            public void updateUI() {
                done[0] = true;
            }
        });
        if (cancel) {
            // Cancels just after synchronize returns.
            OrderSyncManager.getInstance().cancelAllRequest();
        }
        waitFor("the sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // The count comes from the default Realm, where the sync stores orders.
        return RealmManager.getOrders(Realm.getDefaultInstance()).size();
    }

    @Test
    public void syncAsksOnlyWhatChangedSinceTheStoredServerTime() throws Exception {
        signedIn();
        // With this stored time, only orders whose updated value is above it are asked for and
        // stored: two here.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong("key.Order.TimeStamp", 1700000100).apply();
        assertEquals(2, syncOrders(false));
        long serverTime = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("key.Order.TimeStamp", 0);
        // After the sync, the stored time is the server's, in seconds, and must be within a minute
        // of now.
        assertTrue(serverTime >= System.currentTimeMillis() / 1000 - 60);

        // The second sync asks only for changes since that time; none come, so the two orders stay
        // and the status is OK.
        assertEquals(2, syncOrders(false));
        assertEquals(BaseSyncManager.SyncStatus.OK, OrderSyncManager.getInstance().getSyncStatus());
    }

    @Test
    public void canceledSyncSavesNothing() throws Exception {
        signedIn();
        // A cancelled sync stores no order, leaves the time at 0 and does not end OK.
        assertEquals(0, syncOrders(true));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(mContext).getLong("key.Order.TimeStamp", 0));
        assertFalse(OrderSyncManager.getInstance().getSyncStatus() == BaseSyncManager.SyncStatus.OK);
    }
}
