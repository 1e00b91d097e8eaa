/*
 * Checks StatefulView state by state on a view built in code. A data view, a SwipeRefreshLayout
 * and the error and empty drawables and titles are set first. Each setState is then checked on the
 * spinner, image and title children, on the data view and on the swipe spinner.
 */
package com.landaza.generic.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaza.generic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatefulViewTest {

    @Test
    public void eachStateShowsItsViewsAndEndsTheSwipeSpinnerOnceLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        StatefulView view = new StatefulView(context, null);
        View data = new View(context);
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(context);
        view.setDataView(data);
        view.setSwipeRefreshLayout(swipe);
        view.setErrorDrawable(R.drawable.ic_actu_new);
        view.setErrorTitle("error");
        view.setEmptyDrawable(R.drawable.ic_mon_ce_new);
        view.setEmptyTitle("empty");
        // The test relies on the children being spinner, image and title at indices 0 to 2.
        View spinner = view.getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(1);
        TextView title = (TextView) view.getChildAt(2);

        // Refreshing is switched on first, so the test can see that LOADING keeps it and ERROR
        // ends it.
        swipe.setRefreshing(true);
        view.setState(StatefulView.State.LOADING);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        // While loading, the data view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, data.getVisibility());
        assertTrue(swipe.isRefreshing());

        view.setState(StatefulView.State.ERROR);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("error", title.getText().toString());
        // shadowOf tells which resource the shown drawable came from: the error image here, the
        // empty one below.
        assertEquals(R.drawable.ic_actu_new, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(swipe.isRefreshing());

        view.setState(StatefulView.State.EMPTY);
        assertEquals("empty", title.getText().toString());
        assertEquals(R.drawable.ic_mon_ce_new, shadowOf(image.getDrawable()).getCreatedFromResId());

        view.setState(StatefulView.State.DATA);
        // In DATA, the StatefulView hides itself and shows the data view.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, data.getVisibility());
    }
}
