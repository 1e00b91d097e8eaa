/*
 * Stores the username, password hash and token in default shared preferences, and drives re-login
 * and logout around them. tryReconnect reads the stored username and hash and calls sign-in
 * through the shared Retrofit instance. On success it stores the new token through
 * saveConnectionData before signaling completion. logOut removes the credentials and both sync
 * timestamps, cancels the sync managers, deletes Realm data, turns off push notification types and
 * starts the login screen.
 */
package com.landaza.generic.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.landaza.generic.BuildConfig;
import com.landaza.generic.activity.LoginActivity;
import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.interfaces.ReconnectionInterface;
import com.landaza.generic.model.LoginBody;
import com.landaza.generic.model.LoginResponse;
import com.landaza.generic.realm.RealmManager;
import com.landaza.generic.service.MyRetrofit;
import com.landaza.generic.service.RestService;

import java.util.EnumSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ConnectionManager {
    public static String getBearerToken(Context context) {
        // With no stored token, the header holds only the prefix.
        return "Bearer " + PreferenceManager.getDefaultSharedPreferences(context).getString("key.Token", "");
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key.Token", "");
    }

    private static String getUsername(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key.Username", "");
    }

    private static String getPasswordSHA512(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key.Password.sha512", "");
    }

    public static void logOut(Activity activity) {
        // Preferences are cleared before requests are canceled and Realm is emptied. An in-flight
        // sync response then sees a null request id and reports itself as canceled instead of
        // saving.
        deleteConnectionData(activity);
        UserSyncManager.getInstance().cancelAllRequest();
        // The order manager is only involved in builds that support orders.
        if(BuildConfig.SUPPORT_MY_ORDER){
            OrderSyncManager.getInstance().cancelAllRequest();
        }

        RealmManager.deleteAll();

        Batch.Push.setNotificationsType(EnumSet.of(PushNotificationType.NONE));

        Intent intent = new Intent(activity, LoginActivity.class);
        // Only starts the login screen; the calling activity is not finished here.
        activity.startActivity(intent);
    }

    public static void saveConnectionData(Context context, String username, String passwordSHA512, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key.Username", username)
                .putString("key.Password.sha512", passwordSHA512)
                .putString("key.Token", token)
                .apply();
    }

    private static void deleteConnectionData(Context context) {
        // Removing the two sync timestamps makes the next sync read 0 and fetch everything for the
        // next user.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("key.Username")
                .remove("key.Password.sha512")
                .remove("key.Token")
                .remove("key.User.TimeStamp")
                .remove("key.Order.TimeStamp")
                .apply();
    }

    public static void tryReconnect(Context context, ReconnectionInterface completion) {
        // Re-login reuses the stored hash, so no clear password is needed here.
        final String username = getUsername(context);
        final String passwordSHA512 = getPasswordSHA512(context);

        MyRetrofit.getInstance(context, new GetRetrofitCallback() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                RestService restService = retrofit.create(RestService.class);
                // Call Login WS
                Call<LoginResponse> signIn = restService.signIn(new LoginBody(username, passwordSHA512));
                signIn.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {

                            // Saves the same username and hash again together with the new token,
                            // assuming a successful response has a body.
                            saveConnectionData(context, username, passwordSHA512, response.body().getToken());
                            completion.onSuccess();
                        } else {
                            completion.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable e) {
                        completion.onFailure();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A failure to obtain Retrofit is shown to the user as a toast and then reported
                // as a failed reconnect.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                completion.onFailure();
            }
        });
    }
}
