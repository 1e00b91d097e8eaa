/*
 * Base for the Robolectric tests. Before each test it starts StubServers in the same process,
 * clears the FAILING, EDITED and CUT collections so nothing one test set carries over, and takes
 * the application context. Its helpers idle the main looper while background work runs, catch
 * started activities and toasts, store a signed-in user, and lay out or pull lists. Tests that
 * need a signed-in state call signedIn before building an activity, so the stored token is there
 * at start-up.
 */
package com.landaza.generic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landaza.generic.activity.MainActivity;
import com.landaza.generic.manager.ConnectionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.Launcher;
import stubs.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in servers of stubs/, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USERNAME = "demo";
    protected static final String PASSWORD = "secret123";

    protected Context mContext;

    @Before
    public void startServers() throws Exception {
        Launcher.actAsAndroidHost();
        StubServers.start();
        StubServers.FAILING.clear();
        StubServers.EDITED.clear();
        StubServers.CUT.clear();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background work goes on.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for at most 15 seconds; idling the main looper first runs the
        // callbacks that background work posted, so the condition sees their effects. An exception
        // from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static Intent waitForStart(final Activity activity) throws Exception {
        // The one-element array carries the intent out of the anonymous Callable, which can only
        // capture final locals.
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric takes the intent off its record when returning it, so the next call
                // sees a later start or null.
                return (started[0] = nextStarted(activity)) != null;
            }
        });
        return started[0];
    }

    protected static String waitForToast() throws Exception {
        waitFor("a message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A toast already shown earlier in the same test satisfies this at once.
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Stores what a sign-in stores, with a token that the REST stand-in knows.
     */
    protected void signedIn() {
        // Maps the token to the username so the REST stub accepts it; the preferences then hold
        // the SHA-512 hash of the password, as a real sign-in stores it.
        StubServers.TOKENS.put("token-" + USERNAME, USERNAME);
        ConnectionManager.saveConnectionData(mContext, USERNAME, CryptoUtils.toSHA512(PASSWORD), "token-" + USERNAME);
    }

    protected static String token(Context context) {
        // Null when no sign-in has been stored, or after a logout.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key.Token", null);
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Lays the list out, so that its rows are bound, and gives the row at that position.
     */
    protected static View row(RecyclerView recyclerView, int position) {
        // A 1080 by 20000 pixel frame lays out the rows the tests reach; a position outside the
        // laid-out rows has no holder, and reading its itemView then throws.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 20000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pulls the list down, as the user's gesture does, and waits for the spinner to stop.
     */
    protected static void pullToRefresh(final SwipeRefreshLayout swipeRefreshLayout) throws Exception {
        // setRefreshing(true) alone does not notify the listener, so the private field is read by
        // reflection and called as the gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first, so the wait below ends only once the refresh work turns the spinner off.
        swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
        waitFor("the spinner to stop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipeRefreshLayout.isRefreshing();
            }
        });
    }
}
