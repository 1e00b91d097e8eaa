/*
 * Syncs orders into Realm for BaseSyncManager, page by page. fetch asks for up to 100 orders
 * changed since lastUpdate, passes each non-empty page to onProgress, and calls itself for the
 * next page while pages come back full. The X-server-timestamp header of the last page completes
 * the sync. HTTP errors, network failures and Retrofit setup failures broadcast SYNC_FAILED
 * locally and complete with an error, and a stale request id completes as canceled.
 */
package com.landaza.generic.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.landaza.generic.interfaces.GetRetrofitCallback;
import com.landaza.generic.interfaces.SyncCompletion;
import com.landaza.generic.model.Order;
import com.landaza.generic.model.OrderResponse;
import com.landaza.generic.realm.RealmManager;
import com.landaza.generic.service.MyRetrofit;
import com.landaza.generic.service.RestService;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderSyncManager extends BaseSyncManager<Order> {
    public static String SYNC_FAILED = "SyncFailed";

    /**
     * A single eagerly created instance holds mRequestId and mSyncStatus, so the cancel in logOut
     * reaches the running sync.
     */
    private static OrderSyncManager ourInstance = new OrderSyncManager();

    public static OrderSyncManager getInstance() {
        return ourInstance;
    }

    @Override
    void saveData(List<Order> elements) {
        RealmManager.saveOrder(elements);
    }

    @Override
    void clearData() {
        // delete all orders
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm innerRealm) {
                    innerRealm.delete(Order.class);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    void fetch(final Activity activity, final long lastUpdate, final int page, final String requestId, final SyncCompletion<Order> completion) {
        // Make Http Request
        MyRetrofit.getInstance(activity, new GetRetrofitCallback() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                // call Service to synchronize
                retrofit.create(RestService.class).getOrder(ConnectionManager.getBearerToken(activity), 100, page, lastUpdate).enqueue(new retrofit2.Callback<OrderResponse>() {
                    @Override
                    public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {

                        // The id is checked on every page, so a cancel stops the chain at the next
                        // response and nothing more is saved.
                        if (!requestId.equals(mRequestId)) {
                            completion.done(null, true, null);
                            return;
                        }

                        if (response.isSuccessful()) {
                            // Every page carries the header, but only the last page's value
                            // completes the sync.
                            String serverTimestamp = response.headers().get("X-server-timestamp");

                            if (!response.body().getCommandes().isEmpty()) {
                                completion.onProgress(response.body().getCommandes(), page);
                            }

                            // If page has been completely used, fetch next page
                            if (response.body().getCommandes().size() == 100) {
                                // Every page uses the same lastUpdate and request id, so the
                                // filter stays fixed for the whole chain.
                                fetch(activity, lastUpdate, page + 1, requestId, completion);
                            } else {
                                completion.done(Long.valueOf(serverTimestamp), false, null);
                            }
                        } else {
                            // An error answer fails the sync as a network error does.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SYNC_FAILED));
                            completion.done(null, false, new Error(response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderResponse> call, Throwable e) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SYNC_FAILED));
                        completion.done(null, false, new Error(e));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Http Request failed
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                // Sets FAILED here as well as through done, so the status is set even when
                // completion is null.
                mSyncStatus = SyncStatus.FAILED;
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SYNC_FAILED));
                if (completion != null) {
                    completion.done(null, false, new Error(error));
                }
            }
        });
    }

    @Override
    String getTimestampSharedPrefsKey() {
        // logOut also removes this key, which makes the next sync after a new login fetch
        // everything.
        return "key.Order.TimeStamp";
    }
}
