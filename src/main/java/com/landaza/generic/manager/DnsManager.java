/*
 * Resolves configuration URLs from DNS TXT records. findUrlFromDns starts a background task that
 * queries the TXT records of a fixed configuration domain over TCP with dnsjava. The task strips
 * quotes from each record, splits it at the first bar into a key and a value, and builds a map. On
 * the main thread, the callback looks the requested key up in that map. A missing or empty value
 * becomes an error message, chosen by whether the device is connected.
 */
package com.landaza.generic.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landaza.generic.LandaZa;
import com.landaza.generic.R;
import com.landaza.generic.extensions.LookupExtKt;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.interfaces.RefreshDnsCallback;
import com.landaza.generic.utils.NetworkUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class DnsManager {
    public static final String SERVER_URL = "serverUrl";
    public static final String SERVER_API_URL = "serverAPIUrl";
    public static final String MEY_CLUB_URL = "meyclubUrl";
    public static final String FORGET_PASSWORD_URL = "forgetPasswordUrl";
    public static final String MY_ACCOUNT_URL = "myAccountUrl";
    public static final String ACCOUNT_CREATION_URL = "accountCreationUrl";

    private static class DnsSpotifyAsyncTask extends AsyncTask<String, Void, Map<String, String>> {
        RefreshDnsCallback mRefreshDnsCallback;

        DnsSpotifyAsyncTask(RefreshDnsCallback pRefreshDnsCallback) {
            this.mRefreshDnsCallback = pRefreshDnsCallback;
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            // The single parameter is the domain to query.
            String url = params[0];
            List<String> records = lookupForTXT(LandaZa.mContext, url);

            // Null comes only from a domain that is too short. A failed lookup yields an empty
            // list, which gives an empty map instead.
            if (records == null) {
                return null;
            }
            Map<String, String> result = new HashMap<>();
            for (String record : records) {
                // Example: "key|value" maps key to value; "key|" splits to just ["key"] because
                // trailing empty parts are dropped, so key maps to an empty value; "a|b|c" maps a
                // to b and ignores c. A later record with the same key overwrites an earlier one.
                String[] split = record.replace("\"", "").split("\\|");

                if (split.length < 1) {
                    Log.e("DNS", "Incorrect record format : " + record);
                    continue;
                }

                if (split.length < 2) {
                    result.put(split[0], "");
                    continue;
                }

                result.put(split[0], split[1]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            this.mRefreshDnsCallback.onRefreshFinished(result);
        }


        /**
         * Look for an TXT record to a domain
         *
         * @param context : Application context
         * @param domain  : Domain to look for
         * @return : List of all records
         */
        private List<String> lookupForTXT(Context context, String domain) {
            Log.i("DNS", "performLookup for " + domain);

            // Domains of three characters or fewer are rejected with null without querying.
            if (domain.length() <= 3) {
                Log.e("DNS", "error: Query must be at least 3 chars or more");
                return null;
            }

            List<String> records = new ArrayList<>();
            // A new cache for each lookup means no answer is reused between calls; it is cleared
            // again before returning.
            Cache cache = new Cache();

            try {
                Lookup lookup = new Lookup(domain, Type.TXT);
                SimpleResolver solver = new SimpleResolver();
                // Queries go over TCP rather than UDP.
                solver.setTCP(true);
                lookup.setCache(cache);
                lookup.setResolver(solver);
                LookupExtKt.prepare(lookup, context);

                // Any exception here, including one from an unsuccessful lookup, is only logged
                // and leaves the list as collected so far.
                Record[] result = lookup.run();

                Log.i("DNS", "Number of records found: " + result.length);

                // loop through records and add to data array
                for (Record aResult : result) {
                    Log.i("DNS", aResult.rdataToString());
                    records.add(aResult.rdataToString());
                }

            } catch (TextParseException e) {
                Log.i("DNS", "TextParseException: " + e.toString());
            } catch (UnknownHostException e) {
                Log.i("DNS", "Resolver not found: " + e.toString());
            } catch (Exception e) {
                Log.i("DNS", "UnkownException: " + e.getMessage());
            }

            cache.clearCache();
            return records;
        }
    }


    public static void findUrlFromDns(final Context context, final String url, final GetUrlCallback callback) {

        RefreshDnsCallback refreshDnsCallback = new RefreshDnsCallback() {
            @Override
            public void onRefreshFinished(Map<String, String> records) {
                // A key that is present but has an empty value is treated the same as a missing
                // key.
                if (records == null || !records.containsKey(url) || records.get(url).isEmpty()) {
                    if (NetworkUtils.isConnected(context)) {
                        // The message names the missing key and the domain that was queried.
                        callback.onError(context.getString(R.string.dns_missing_url, url, "config.dns.example"));
                    } else {
                        callback.onError(context.getString(R.string.networking_noInternet_message));
                    }
                } else {
                    callback.onUrlFound(records.get(url));
                }
            }
        };
        // Look up the configuration TXT records
        new DnsSpotifyAsyncTask(refreshDnsCallback).execute("config.dns.example");
    }
}
