/*
 * Drives LoginActivity against the stubs: the launcher entry, a successful sign-in and the message
 * for each failure, the shortcut for a stored token, the link pages, the DNS look-up error, the
 * password toggle and the store update prompt. Each test builds a fresh activity and checks what
 * it started, toasted or stored. State held in the static StubServers collections is reset either
 * by AppTest or by restoreServers here.
 */
package com.landaza.generic.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.landaza.generic.AppTest;
import com.landaza.generic.CryptoUtils;
import com.landaza.generic.LandaZa;
import com.landaza.generic.R;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.manager.DnsManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.EnumSet;
import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    private LoginActivity mActivity;

    @After
    public void restoreServers() throws Exception {
        // STORE_VERSIONS is not among the collections AppTest clears, so the version raised by the
        // update test is put back to 1.0 after every test.
        StubServers.STORE_VERSIONS.put("com.landaza.generic", "1.0");
    }

    private void signIn(String username, String password) {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) mActivity.findViewById(R.id.username_edittext)).setText(username);
        ((EditText) mActivity.findViewById(R.id.password_username_edittext)).setText(password);
        // Empty-field validation answers within the click, so its toast can be read without
        // waiting; every outcome that needs the network is read through waitFor.
        mActivity.findViewById(R.id.signin_button).performClick();
    }

    @Test
    public void launcherIsTheSignInFormInsideTheBaseLayout() throws Exception {
        // Resolves which activity the manifest offers to the home-screen launcher for this
        // package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mContext.getPackageName());
        ResolveInfo launcher = mContext.getPackageManager().resolveActivity(launch, 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        mActivity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(mActivity.getApplication() instanceof LandaZa);
        ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.base_container);
        assertTrue(container.findViewById(R.id.username_edittext).isShown());
        assertTrue(container.findViewById(R.id.signin_button).isShown());
    }

    @Test
    public void knownUserSignsInAndOpensTheHomeScreen() throws Exception {
        // Set to NONE first, so the final check proves that the sign-in turned every notification
        // type on.
        Batch.Push.setNotificationsType(EnumSet.of(PushNotificationType.NONE));
        signIn(USERNAME, PASSWORD);
        assertEquals(MainActivity.class.getName(), waitForStart(mActivity).getComponent().getClassName());
        // The token saved in preferences must be one that the REST stub issued for this user.
        assertEquals(USERNAME, StubServers.TOKENS.get(token(mActivity)));
        assertEquals(CryptoUtils.toSHA512(PASSWORD), PreferenceManager.getDefaultSharedPreferences(mActivity).getString("key.Password.sha512", null));
        assertEquals(EnumSet.allOf(PushNotificationType.class), Batch.Push.getNotificationsType());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        signIn(USERNAME, "wrong");
        assertEquals(mActivity.getString(R.string.login_error), waitForToast());
        assertNull(token(mActivity));
        assertNull(nextStarted(mActivity));
    }

    @Test
    public void serverErrorShowsTheUnknownError() throws Exception {
        // Marks the login route as failing in the stub, which must give the generic unknown-error
        // message rather than the login error.
        StubServers.FAILING.add("/api/login_check");
        signIn(USERNAME, PASSWORD);
        assertEquals(mActivity.getString(R.string.error_unknown_message), waitForToast());
        assertNull(token(mActivity));
        assertNull(nextStarted(mActivity));
    }

    @Test
    public void emptyFieldShowsItsMessageAndSendsNothing() {
        signIn(USERNAME, "");

        assertEquals(mActivity.getString(R.string.login_fieldsEmpty), ShadowToast.getTextOfLatestToast());
        // A hidden progress bar shows that no request was started for the empty password.
        assertFalse(mActivity.findViewById(R.id.progress_bar).isShown());
    }

    @Test
    public void unreachableServerShowsNoInternet() throws Exception {
        // With the REST stub stopped the request cannot connect, and the app reports that as no
        // internet rather than as a server error.
        StubServers.stopRest();
        signIn(USERNAME, PASSWORD);
        assertEquals(mActivity.getString(R.string.networking_noInternet_message), waitForToast());
    }

    @Test
    public void storedTokenSkipsTheForm() {
        signedIn();
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // No wait is needed: the redirect to the home screen happens during setup, because the
        // token that signedIn saved is read at start-up.
        assertEquals(MainActivity.class.getName(), nextStarted(mActivity).getComponent().getClassName());
    }

    @Test
    public void linksOpenTheAddressesOfTheDnsRecords() throws Exception {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mActivity.findViewById(R.id.forgot_textview).performClick();
        Intent opened = waitForStart(mActivity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link opens only after an asynchronous look-up, hence waitForStart; both pages sit
        // under the REST stub's base address.
        assertEquals(StubServers.REST + "/pages/mot-de-passe-oublie.html", opened.getDataString());

        mActivity.findViewById(R.id.signup_textview).performClick();
        // waitForStart above already took the first intent, so this one is the sign-up page.
        assertEquals(StubServers.REST + "/pages/inscription.html", waitForStart(mActivity).getDataString());
    }

    @Test
    public void missingDnsRecordGivesItsMessage() throws Exception {
        final String[] error = new String[1];
        // Either callback fills the slot, so the wait ends on both paths; a found URL is prefixed,
        // so it can never equal the expected message.
        DnsManager.findUrlFromDns(mContext, "unknownUrl", new GetUrlCallback() {
            @Override
            public void onUrlFound(String urlString) {
                error[0] = "found " + urlString;
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        waitFor("the look-up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error[0] != null;
            }
        });

        // The message is formatted with the missing key and with the DNS domain that was queried.
        assertEquals(mContext.getString(R.string.dns_missing_url, "unknownUrl", "config.dns.example"), error[0]);
    }

    @Test
    public void passwordEyeShowsOnlyWithText() {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout layout = (TextInputLayout) mActivity.findViewById(R.id.password_textinputlayout);
        EditText password = (EditText) mActivity.findViewById(R.id.password_username_edittext);

        password.setText("x");
        // The visibility toggle is on only while the field holds text, and it turns off again when
        // the field is cleared.
        assertTrue(layout.isPasswordVisibilityToggleEnabled());
        password.setText("");
        assertFalse(layout.isPasswordVisibilityToggleEnabled());
    }

    @Test
    public void newerVersionInTheStoreAsksForTheUpdate() throws Exception {
        StubServers.STORE_VERSIONS.put("com.landaza.generic", "1.10");
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // Back must not dismiss the prompt; it can only be left through its button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The positive button opens the app's store page, which the REST stub serves here.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = nextStarted(mActivity);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(StubServers.REST + "/store/apps/details?id=com.landaza.generic", download.getDataString());
    }
}
