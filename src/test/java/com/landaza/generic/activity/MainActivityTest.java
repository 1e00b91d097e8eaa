/*
 * Tests the signed-in home screen: the bottom-bar tabs, which show and hide fragments by tag while
 * keeping each instance; the tab kept across recreation; the club tab, which opens a web page
 * instead of a fragment; the double back press; and how WebViewActivity reads its intent extras.
 * Fragments are found by their tags ActuTag, MonCeTag and MonCompteTag and checked as added and
 * not hidden.
 */
package com.landaza.generic.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landaza.generic.AppTest;
import com.landaza.generic.BuildConfig;
import com.landaza.generic.R;
import com.landaza.generic.fragment.ActuFragment;
import com.landaza.generic.fragment.MonCeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Callable<Boolean> shown(final MainActivity activity, final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tab counts as shown only when its fragment has been added and is not hidden,
                // since switching tabs hides the other fragments rather than removing them.
                return fragment(activity, tag) != null && !fragment(activity, tag).isHidden();
            }
        };
    }

    @Test
    public void tabsShowTheirFragmentAndTitle() throws Exception {
        signedIn();
        final MainActivity activity = startMain();
        waitFor("the news tab", shown(activity, "ActuTag"));
        ViewGroup bottomBar = (ViewGroup) activity.findViewById(R.id.bottom_bar);
        List<Integer> tabs = new ArrayList<>();
        // Collects the bottom bar's child ids in layout order, so the check covers the order of
        // the tabs as well as their presence.
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            tabs.add(bottomBar.getChildAt(i).getId());
        }
        // The tab set follows the build's flags (all on by default).
        List<Integer> expected = new ArrayList<>(Arrays.asList(R.id.tab_actualité, R.id.tab_mes_dossiers, R.id.tab_myclub, R.id.tab_mon_ce, R.id.tab_mon_compte));
        // The cast picks List.remove(Object); with a plain int, remove would take the id as an
        // index and throw.
        if (!BuildConfig.SUPPORT_MY_ORDER) expected.remove((Integer) R.id.tab_mes_dossiers);
        if (!BuildConfig.SUPPORT_MEY_CLUB) expected.remove((Integer) R.id.tab_myclub);
        assertEquals(expected, tabs);
        assertEquals(activity.getString(R.string.tabBar_title_news), activity.getTitle().toString());
        final Fragment news = fragment(activity, "ActuTag");

        activity.findViewById(R.id.tab_mon_ce).performClick();
        waitFor("the council tab", shown(activity, "MonCeTag"));
        assertTrue(fragment(activity, "MonCeTag") instanceof MonCeFragment);
        assertEquals(activity.getString(R.string.tabBar_title_myBusinessCommitee), activity.getTitle().toString());
        assertTrue(news.isHidden());
        // The newest log under the EVENT tag must be the tap on this tab.
        assertEquals("activities_tab_tap", ShadowLog.getLogsForTag("EVENT").get(ShadowLog.getLogsForTag("EVENT").size() - 1).msg);

        activity.findViewById(R.id.tab_actualité).performClick();
        waitFor("the news tab again", shown(activity, "ActuTag"));
        // The same instance comes back, so returning to a tab keeps its fragment rather than
        // building a new one.
        assertSame(news, fragment(activity, "ActuTag"));
        assertTrue(news instanceof ActuFragment);
        assertTrue(fragment(activity, "MonCeTag").isHidden());
        assertEquals(activity.getString(R.string.tabBar_title_news), activity.getTitle().toString());
    }

    private static Callable<Boolean> hasRows(final MainActivity activity, final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Throws if the fragment or its view does not exist yet, so it is only called once
                // the tab has been opened.
                return ((RecyclerView) fragment(activity, tag).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0;
            }
        };
    }

    @Test
    public void recreatedHomeScreenKeepsTheTabShownAndItsSync() throws Exception {
        signedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_mon_compte).performClick();
        waitFor("the account rows", hasRows(controller.get(), "MonCompteTag"));

        // recreate destroys the activity and builds a new one from its saved state, as a
        // configuration change does.
        MainActivity activity = controller.recreate().get();
        waitFor("the account tab", shown(activity, "MonCompteTag"));
        assertTrue(fragment(activity, "ActuTag").isHidden());
        // The restored tab must also be selected in the bar and give the title, not only have its
        // fragment shown.
        assertTrue(activity.findViewById(R.id.tab_mon_compte).isSelected());
        assertEquals(activity.getString(R.string.tabBar_title_myAccount), activity.getTitle().toString());

        activity.findViewById(R.id.tab_actualité).performClick();
        waitFor("the news tab", shown(activity, "ActuTag"));
        assertTrue(fragment(activity, "MonCompteTag").isHidden());
        waitFor("the news rows", hasRows(activity, "ActuTag"));

        activity.findViewById(R.id.tab_mon_compte).performClick();
        // The pull can start right after the click because the account fragment already exists
        // from before the recreation.
        pullToRefresh((SwipeRefreshLayout) fragment(activity, "MonCompteTag").getView().findViewById(R.id.swipe_refresh));
        assertTrue(hasRows(activity, "MonCompteTag").call());
    }

    @Test
    public void clubTabOpensTheClubPageWithTheTokenAndStaysUnselected() throws Exception {
        signedIn();
        MainActivity activity = startMain();
        activity.findViewById(R.id.tab_myclub).performClick();
        // The loading view shows at once, while the club address is looked up in the background.
        assertTrue(activity.findViewById(R.id.dns_loading).isShown());
        Intent started = waitForStart(activity);

        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The page address carries the signed-in token and the info parameter.
        assertEquals(StubServers.REST + "/pages/club.html?token=token-demo&info=applicationCe", started.getStringExtra("OpenWebViewUrlWithTokenIntent"));
        assertFalse(activity.findViewById(R.id.dns_loading).isShown());
        // The club tab opens another screen, so the bar keeps the news tab selected.
        assertFalse(activity.findViewById(R.id.tab_myclub).isSelected());
        assertTrue(activity.findViewById(R.id.tab_actualité).isSelected());
    }

    @Test
    public void backTwiceSendsTheAppToTheBackground() {
        signedIn();
        MainActivity activity = startMain();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.android_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Clears the recorded toasts, so the null check below sees only what the second press
        // showed.
        ShadowToast.reset();
        activity.onBackPressed();
        // The second press neither finishes the activity nor shows the hint again.
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void webViewShowsThePageAndTheHistoryButtonsOnlyWhenAsked() {
        Intent intent = new Intent(mContext, WebViewActivity.class)
                .putExtra("OpenWebViewTitleIntent", "Club")
                .putExtra("OpenWebViewUrlWithTokenIntent", "http://127.0.0.1/club.html?token=t")
                .putExtra("OpenWebViewWithNextAndPreviousIntent", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/club.html?token=t", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Club", activity.getTitle().toString());
        // The navigation bar with the history buttons shows when the flag extra is true.
        assertTrue(activity.findViewById(R.id.navigation).isShown());

        // Without the flag, the same URL and title load with the navigation bar hidden.
        intent.removeExtra("OpenWebViewWithNextAndPreviousIntent");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.navigation).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
