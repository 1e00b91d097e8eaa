/*
 * Lets a user sign in and reach `MainActivity`, and skips straight there when a token is already
 * stored. `bindViews` wires the screen according to build flags. The optional forgot-password and
 * sign-up links resolve a URL through `DnsManager` and open it in a browser. Sign-in runs as a
 * chain of calls: non-empty fields are checked, then `signIn` gets a `Retrofit` asynchronously
 * from `MyRetrofit`, then `callSignIn` posts the credentials. On success it saves the connection
 * data, enables every push type and opens `MainActivity`. The loading indicator is shown before
 * each asynchronous step and hidden in every callback.
 */
package com.landaza.generic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.landaza.generic.BuildConfig;
import com.landaza.generic.CryptoUtils;
import com.landaza.generic.R;
import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.manager.ConnectionManager;
import com.landaza.generic.manager.DnsManager;
import com.landaza.generic.model.LoginBody;
import com.landaza.generic.model.LoginResponse;
import com.landaza.generic.service.MyRetrofit;
import com.landaza.generic.service.RestService;

import java.util.EnumSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs after `setContentView`, so the layout is still built even when the user is sent on
        // immediately.
        goInAppIfNeeded();
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the update dialog can reappear each time the user comes back
        // here.
        checkAppVersion();
    }

    private void goInAppIfNeeded() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any non-null value under `key.Token` counts as logged in; the token itself is not
        // checked here.
        String loggedUserToken = pref.getString("key.Token", null);
        if (loggedUserToken != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // This activity is not finished, so it stays in the back stack beneath `MainActivity`.
            startActivity(intent);
        }
    }

    private void bindViews() {
        /*
         * Set MONOCHROME_SPLASHSCREEN OR launchscreen_logo
         */
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        // The build flag picks between the monochrome and the normal launch logo.
        if (BuildConfig.MONOCHROME_SPLASHSCREEN) {
            imageView.setImageResource(R.drawable.launchscreen_logo_mono);
        } else {
            imageView.setImageResource(R.drawable.launchscreen_logo);
        }

        /*
         * Retrieve views
         */
        final EditText usernameEditText = (EditText) findViewById(R.id.username_edittext);
        final TextInputEditText passwordEditText = (TextInputEditText) findViewById(R.id.password_username_edittext);
        final TextInputLayout passwordTextInputLayout = (TextInputLayout) findViewById(R.id.password_textinputlayout);
        TextView forgotTextView = (TextView) findViewById(R.id.forgot_textview);
        Button signInButton = (Button) findViewById(R.id.signin_button);
        Button signUpButton = (Button) findViewById(R.id.signup_custom_button);
        TextView signUpTextView = (TextView) findViewById(R.id.signup_textview);

        /*
         * Forget password button
         */
        if (BuildConfig.SUPPORT_FORGET_PASSWORD) {
            // Resolves the reset-password URL only when tapped, showing the loader until the DNS
            // lookup answers.
            forgotTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading(true);
                    DnsManager.findUrlFromDns(LoginActivity.this, DnsManager.FORGET_PASSWORD_URL, new GetUrlCallback() {
                        @Override
                        public void onUrlFound(String urlString) {
                            showLoading(false);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(urlString));
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String message) {
                            showLoading(false);
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            // `INVISIBLE` rather than `GONE` keeps the link's space, so the surrounding layout
            // does not shift.
            forgotTextView.setVisibility(View.INVISIBLE);
        }

        /*
         * Account creation
         */
        if (BuildConfig.SUPPORT_ACCOUNT_CREATION) {
            if (TextUtils.isEmpty("")) {
                signUpButton.setVisibility(View.GONE);
                signUpTextView.setVisibility(View.VISIBLE);
                signUpTextView.setOnClickListener(createAccountClickListener());
            } else {
                signUpButton.setText("");
                signUpButton.setVisibility(View.VISIBLE);
                signUpButton.setOnClickListener(createAccountClickListener());
                signUpTextView.setVisibility(View.GONE);
            }
        } else {
            // The button is removed from layout, while the text link is only hidden and keeps its
            // space.
            signUpButton.setVisibility(View.GONE);
            signUpTextView.setVisibility(View.INVISIBLE);
        }

        /*
         * Login button
         */
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                // Only truly empty fields are rejected; whitespace-only input still goes to the
                // server.
                if (username.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, R.string.login_fieldsEmpty, Toast.LENGTH_SHORT).show();
                } else {
                    // Sign-in runs asynchronously; this listener returns at once.
                    signIn(username, password);
                }
            }
        });

        /*
         * Handle "enter" keyboard press
         */
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // `event` is null for IME actions, so it is checked first. Either a hardware Enter
                // or the keyboard's Done action triggers login.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard so the toast and loader are visible.
                    imm.hideSoftInputFromWindow(passwordEditText.getApplicationWindowToken(), 0);
                    // Clicking the sign-in button reuses its empty-field check instead of calling
                    // `signIn` directly.
                    signInButton.performClick();
                    return true;
                }
                return false;
            }
        });

        /*
         * Show / hide password eye
         */
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye toggle exists only while text is present; deleting the last character
                // disables it again.
                passwordTextInputLayout.setPasswordVisibilityToggleEnabled((s.length() > 0));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each call builds a new listener that resolves the account-creation URL and opens it in a
     * browser, or toasts the lookup error.
     */
    private View.OnClickListener createAccountClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(true);
                DnsManager.findUrlFromDns(LoginActivity.this, DnsManager.ACCOUNT_CREATION_URL, new GetUrlCallback() {
                    @Override
                    public void onUrlFound(String urlString) {
                        showLoading(false);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(urlString));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String message) {
                        showLoading(false);
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }


    /**
     * The loader shown here stays visible across both asynchronous steps: it is hidden on
     * `Retrofit` failure here, or in `callSignIn`'s callbacks.
     */
    private void signIn(final String username, final String password) {
        showLoading(true);
        MyRetrofit.getInstance(LoginActivity.this, new GetRetrofitCallback() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                callSignIn(retrofit, username, password);
            }

            @Override
            public void onFailure(String message) {
                showLoading(false);
                // The toast shows the failure message supplied by `MyRetrofit`.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void callSignIn(Retrofit retrofit, final String username, final String password) {

        final String finalPassword;
        // Without a CAS server the password is sent as its SHA-512 form; with one it goes as
        // typed. The same value is later saved with the connection data.
        if (!BuildConfig.CAS_SERVER) {
            finalPassword = CryptoUtils.toSHA512(password);
        } else {
            finalPassword = password;
        }

        RestService restService = retrofit.create(RestService.class);
        // `enqueue()` runs the request in the background; Retrofit on Android delivers both
        // callbacks on the main thread.
        restService.signIn(new LoginBody(username, finalPassword)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                showLoading(false);

                // `isSuccessful()` covers 2xx codes. The token is read from the body and saved
                // before `MainActivity` starts, so that screen can find it.
                if (response.isSuccessful()) {
                    /* Save connection data (login, password, token)
                     */
                    ConnectionManager.saveConnectionData(LoginActivity.this, username, finalPassword, response.body().getToken());

                    /*
                     * Tag user ENABLE ALL NOTIFICATIONS
                     */
                    Batch.Push.setNotificationsType(EnumSet.allOf(PushNotificationType.class));

                    /*
                     * Start the next activity
                     */
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // As with the auto-login, this screen is not finished when `MainActivity`
                    // opens.
                    startActivity(intent);
                } else if (response.code() == 401) {
                    // A 401 means the credentials were rejected; every other non-2xx code gets the
                    // generic error.
                    Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.error_unknown_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Any transport or parsing failure is reported to the user as a missing internet
                // connection.
                showLoading(false);
                Toast.makeText(LoginActivity.this, R.string.networking_noInternet_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean needAnimation() {
        // Returning false gives this screen the double-press-to-leave back behaviour.
        return false;
    }
}
