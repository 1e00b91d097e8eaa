/*
 * Syncs the signed-in user into Realm for BaseSyncManager in one request. fetch asks for users
 * changed since lastUpdate, passes a non-empty list to onProgress, and completes with the
 * X-server-timestamp header. On a 401, it tries to log in again through ConnectionManager and
 * repeats the same fetch with the same request id if that works. If the new login fails, the user
 * is logged out and the sync fails. A stale request id completes as canceled.
 */
package com.landaza.generic.manager;

import android.app.Activity;
import android.widget.Toast;

import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.interfaces.ReconnectionInterface;
import com.landaza.generic.interfaces.SyncCompletion;
import com.landaza.generic.model.User;
import com.landaza.generic.realm.RealmManager;
import com.landaza.generic.service.MyRetrofit;
import com.landaza.generic.service.RestService;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserSyncManager extends BaseSyncManager<User> {

    /**
     * The shared instance holds mRequestId and mSyncStatus, so the cancel in logOut reaches the
     * running sync.
     */
    private static UserSyncManager ourInstance = new UserSyncManager();

    public static UserSyncManager getInstance() {
        return ourInstance;
    }

    private UserSyncManager() {
    }

    @Override
    void saveData(List<User> elements) {
        // Only the first user is stored. onProgress is only called with a non-empty list, so index
        // 0 exists.
        RealmManager.saveUser(elements.get(0));
    }

    @Override
    void clearData() {
        // delete user
        Realm realm = Realm.getDefaultInstance();
        // The Realm instance is closed in finally even when the delete transaction throws.
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm innerRealm) {
                    innerRealm.delete(User.class);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    void fetch(final Activity activity, final long lastUpdate, final int page, final String requestId, final SyncCompletion<User> completion) {
        // Make Http Request
        MyRetrofit.getInstance(activity, new GetRetrofitCallback() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                // call Service to synchronize

                retrofit.create(RestService.class).getUser(ConnectionManager.getBearerToken(activity), lastUpdate).enqueue(new retrofit2.Callback<List<User>>() {
                    @Override
                    public void onResponse(Call<List<User>> call, Response<List<User>> response) {

                        // A cancel or a newer synchronize makes this response report as canceled,
                        // and nothing is saved.
                        if (!requestId.equals(mRequestId)) {
                            completion.done(null, true, null);
                            return;
                        }

                        if (response.isSuccessful()) {
                            String newLastUpdate = response.headers().get("X-server-timestamp");

                            if (!response.body().isEmpty()) {
                                completion.onProgress(response.body(), page);
                            }

                            // There is no paging here; every call ends the sync after this single
                            // response.
                            completion.done(Long.valueOf(newLastUpdate), false, null);
                        } else {
                            // If not authorized, try reconnect
                            if (response.code() == 401) {
                                ConnectionManager.tryReconnect(activity, new ReconnectionInterface() {
                                    @Override
                                    public void onSuccess() {
                                        // The retry keeps the original request id, so a cancel
                                        // during reconnection still shows up as canceled on the
                                        // retried response.
                                        fetch(activity, lastUpdate, page, requestId, completion);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // logOut nulls the request id, but done still reports an
                                        // error, so the status ends as FAILED rather than
                                        // canceled.
                                        ConnectionManager.logOut(activity);
                                        completion.done(null, false, new Error(response.message()));
                                    }
                                });
                            } else {
                                // Errors other than 401 fail the sync without a retry and leave
                                // the stored timestamp unchanged.
                                completion.done(null, false, new Error(response.message()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<User>> call, Throwable e) {
                        if (completion != null) {
                            completion.done(null, false, new Error(e));
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Http Request failed
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                if (completion != null) {
                    // A failure to obtain Retrofit is shown as a toast and completes with that
                    // error message.
                    completion.done(null, false, new Error(error));
                }
            }
        });
    }

    @Override
    String getTimestampSharedPrefsKey() {
        // logOut also removes this key, so the next sync after a new login fetches everything.
        return "key.User.TimeStamp";
    }
}
