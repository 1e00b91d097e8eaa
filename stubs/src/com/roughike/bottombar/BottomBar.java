/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), which no registry serves: a row of
 * tabs read from an XML resource (<tab id icon title>), each a view with the tab's id. A tap asks
 * the interceptor, then selects the tab and tells the listener; setting the listener reports the
 * selected tab, the first one after setItems. The selected tab is saved with the view's state and,
 * on restore, selected again and reported to the listener. The selected tab is drawn opaque, the
 * others faded.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class BottomBar extends LinearLayout {

    private static final String SUPER_STATE = "superState";
    private static final String SELECTED_TAB_ID = "selectedTabId";

    private OnTabSelectListener mOnTabSelectListener;
    private TabSelectionInterceptor mTabSelectionInterceptor;
    private int mSelectedTabId = View.NO_ID;

    /**
     * Layout attributes are not read in this stub, unlike BottomBar, which can take its tabs from
     * the bb_tabXmlResource attribute; here tabs come only from setItems.
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(@XmlRes int xmlRes) {
        removeAllViews();
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            parser.getAttributeResourceValue(null, "icon", 0),
                            parser.getAttributeResourceValue(null, "title", 0));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tabs", e);
        } finally {
            parser.close();
        }
        mSelectedTabId = getChildCount() > 0 ? getChildAt(0).getId() : View.NO_ID;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
        if (mSelectedTabId != View.NO_ID) {
            listener.onTabSelected(mSelectedTabId);
        }
    }

    public void setTabSelectionInterceptor(TabSelectionInterceptor interceptor) {
        mTabSelectionInterceptor = interceptor;
    }

    private void addTab(int id, int icon, int title) {
        // Tabs are plain TextViews in this stub, where BottomBar builds its own BottomBarTab
        // views.
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(view.getId());
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void selectTab(int tabId) {
        if (tabId == mSelectedTabId) {
            return;
        }
        if (mTabSelectionInterceptor != null && mTabSelectionInterceptor.shouldInterceptTabSelection(mSelectedTabId, tabId)) {
            return;
        }
        select(tabId);
    }

    private void select(int tabId) {
        mSelectedTabId = tabId;
        updateTabs();
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(tabId);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        state.putInt(SELECTED_TAB_ID, mSelectedTabId);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE));
        int tabId = bundle.getInt(SELECTED_TAB_ID, View.NO_ID);
        if (tabId != mSelectedTabId && findViewById(tabId) != null) {
            select(tabId);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(tab.getId() == mSelectedTabId);
            tab.setAlpha(tab.isSelected() ? 1f : 0.5f);
        }
    }
}
