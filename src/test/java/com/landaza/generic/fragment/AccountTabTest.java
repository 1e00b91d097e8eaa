/*
 * Tests the account tab, whose adapter lists one row for each section of the stored user that has
 * text, followed by three action rows: modify, logout and version. Each test opens the tab, waits
 * for a given section count, then lays rows out with row and reads or clicks them. Saving a user
 * into Realm makes the open tab redraw, and pull-to-refresh runs the user sync against the REST
 * stub.
 */
package com.landaza.generic.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.google.gson.Gson;
import com.landaza.generic.AppTest;
import com.landaza.generic.R;
import com.landaza.generic.activity.LoginActivity;
import com.landaza.generic.activity.MainActivity;
import com.landaza.generic.activity.WebViewActivity;
import com.landaza.generic.fastitem.UserFastItem;
import com.landaza.generic.manager.BaseSyncManager;
import com.landaza.generic.manager.UserSyncManager;
import com.landaza.generic.model.User;
import com.landaza.generic.realm.RealmManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import io.realm.Realm;
import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTabTest extends AppTest {

    private MainActivity mActivity;
    private MonCompteFragment mFragment;

    private void openAccount() throws Exception {
        signedIn();
        mActivity = startMain();
        mActivity.findViewById(R.id.tab_mon_compte).performClick();
        // The default user from the stub fills five sections, which gives eight adapter items.
        waitForSections(5);
    }

    private void waitForSections(final int sections) throws Exception {
        waitFor(sections + " sections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                mFragment = (MonCompteFragment) mActivity.getSupportFragmentManager().findFragmentByTag("MonCompteTag");
                // Sections plus the three action rows: 5 sections give 8 items with the actions at
                // 5, 6 and 7, and 3 sections give 6. The fragment is looked up again on each poll,
                // because it may not exist yet on the first ones.
                return mFragment != null && mFragment.mItemAdapter != null && mFragment.mItemAdapter.getAdapterItemCount() == sections + 3;
            }
        });
    }

    private List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child must hold a TextView with that id, or the cast or the getText call
            // throws.
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private List<String> sectionTitles() {
        List<String> titles = new ArrayList<>();
        // Walks from position 0 to the first item that is not a UserFastItem, the first action
        // row, so only section titles are read.
        for (int i = 0; mFragment.mItemAdapter.getAdapterItem(i) instanceof UserFastItem; i++) {
            titles.add(((TextView) row(mFragment.mRecyclerView, i).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }

    private static void saveUser(String json) {
        // Saving to Realm is what makes the open tab rebuild its rows.
        RealmManager.saveUser(new Gson().fromJson(json, User.class));
    }

    private User storedUser() {
        return RealmManager.getUser(Realm.getDefaultInstance()).first();
    }

    @Test
    public void tabShowsTheUsersSectionsThenTheActionRows() throws Exception {
        openAccount();
        assertEquals(Arrays.asList("Mon profil", "Coordonnées", "Mon entreprise", "Ma famille", "Me contacter"), sectionTitles());
        ViewGroup family = (ViewGroup) row(mFragment.mRecyclerView, 3).findViewById(R.id.container);
        assertEquals(Arrays.asList("Mariée", "2 ayants droit", "1 enfant"), texts(family, R.id.text));
        ViewGroup contact = (ViewGroup) row(mFragment.mRecyclerView, 4).findViewById(R.id.container);
        assertEquals(Arrays.asList("Téléphone professionnel", "Téléphone portable", "E-mail professionnel"), texts(contact, R.id.title));
        assertEquals(Arrays.asList("04 72 00 00 01", "06 12 34 56 78", "claire.martin@example.com"), texts(contact, R.id.text));

        // The action rows are bare TextViews, so the row itself is read rather than a child of it.
        assertEquals(mContext.getString(R.string.myProfile_modifyInfo), ((TextView) row(mFragment.mRecyclerView, 5)).getText().toString());
        assertEquals(mContext.getString(R.string.myProfile_logout_title), ((TextView) row(mFragment.mRecyclerView, 6)).getText().toString());
        assertEquals(mContext.getString(R.string.myProfile_version, "1.0"), ((TextView) row(mFragment.mRecyclerView, 7)).getText().toString());
    }

    @Test
    public void sectionsWhoseTextsAreAllBlankAreLeftOut() throws Exception {
        openAccount();
        // Empty and whitespace-only texts and zero counts are all treated as blank, which leaves
        // two sections with no text, so only three remain.
        saveUser("{\"id\":42,\"civility\":\"Mme\",\"statut\":\" \",\"site\":\"\",\"city\":\"Lyon\",\"situation\":\"\",\"rights\":0,\"children\":0,\"personal_email\":\"c@example.com\"}");
        waitForSections(3);
        assertEquals(Arrays.asList("Mon profil", "Coordonnées", "Me contacter"), sectionTitles());
        ViewGroup profile = (ViewGroup) row(mFragment.mRecyclerView, 0).findViewById(R.id.container);
        // Blank texts are also dropped inside a section that is kept, leaving only the civility in
        // the profile.
        assertEquals(Arrays.asList("Mme"), texts(profile, R.id.text));
    }

    @Test
    public void modifyOpensTheAccountPageWithTheToken() throws Exception {
        openAccount();
        row(mFragment.mRecyclerView, 5).performClick();
        Intent page = waitForStart(mActivity);

        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The account page address carries source=app, the stored token and the info parameter.
        assertEquals(StubServers.REST + "/pages/mon-compte.html?source=app&token=token-demo&info=applicationCe", page.getStringExtra("OpenWebViewUrlWithTokenIntent"));
    }

    @Test
    public void logoutAsksThenClearsTheLoginTheDataAndThePush() throws Exception {
        openAccount();
        Batch.Push.setNotificationsType(EnumSet.allOf(PushNotificationType.class));
        row(mFragment.mRecyclerView, 6).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("token-demo", token(mContext));
        assertNull(nextStarted(mActivity));

        row(mFragment.mRecyclerView, 6).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming opens the sign-in screen and clears the saved token, the stored user and
        // orders, and push notifications.
        assertEquals(LoginActivity.class.getName(), nextStarted(mActivity).getComponent().getClassName());
        assertNull(token(mContext));
        assertTrue(RealmManager.getUser(Realm.getDefaultInstance()).isEmpty());
        assertTrue(RealmManager.getOrders(Realm.getDefaultInstance()).isEmpty());
        assertEquals(EnumSet.of(PushNotificationType.NONE), Batch.Push.getNotificationsType());
    }

    @Test
    public void pullToRefreshSyncsTheUserAgain() throws Exception {
        openAccount();
        // Storing a different city locally makes the sync's effect visible: only a fresh sync puts
        // the server's 69003 Lyon back.
        saveUser("{\"id\":42,\"city\":\"Paris\"}");
        assertEquals("Paris", storedUser().getCityAndZip());
        // The tab redraws for that save first, which would stop the spinner before the pull.
        shadowOf(Looper.getMainLooper()).idle();

        pullToRefresh(mFragment.mSwipeRefreshLayout);
        assertEquals("69003 Lyon", storedUser().getCityAndZip());
    }

    @Test
    public void serverErrorStopsThePullToRefresh() throws Exception {
        openAccount();
        // Makes the user endpoint fail in the stub; the pull must still end, leave the sync status
        // FAILED and keep the stored user.
        StubServers.FAILING.add("/api/infopersonnelles/0.json");
        pullToRefresh(mFragment.mSwipeRefreshLayout);
        assertEquals(BaseSyncManager.SyncStatus.FAILED, UserSyncManager.getInstance().getSyncStatus());
        assertEquals("69003 Lyon", storedUser().getCityAndZip());
    }

    @Test
    public void reloadedTabRedrawsOncePerChange() throws Exception {
        openAccount();
        // A second load on top of the one openAccount already waited for; the observer is
        // registered after it, so only later redraws are counted.
        mFragment.onSuccess();
        final int[] redraws = new int[1];
        mFragment.mItemAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        saveUser("{\"id\":42,\"city\":\"Paris\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // One save must give exactly one onChanged even after the extra load, so repeated loads do
        // not multiply redraws.
        assertEquals(1, redraws[0]);
    }
}
