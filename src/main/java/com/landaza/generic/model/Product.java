/*
 * Stores a product's label and the URLs of its e-tickets in Realm, with each URL wrapped in a
 * RealmString. The getters read the URLs back as plain strings, either one by index or all as a
 * new list. The ticket name is cut out of a URL by splitting on "/".
 */
package com.landaza.generic.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class Product extends RealmObject {
    @SerializedName("label")
    private String label;
    @SerializedName("eBillets")
    private RealmList<RealmString> eBillets;

    public Product() {
    }

    public Product(String label, RealmList<RealmString> eBillets) {
        this.label = label;
        this.eBillets = eBillets;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getDownloadEBilletsUrls() {
        List<String> urls = new ArrayList<>();
        // Copies each value into a new ArrayList; a null eBillets list throws NullPointerException
        // here.
        for (RealmString string : eBillets) {
            urls.add(string.getValue());
        }
        return urls;
    }

    // The ticket name is the fourth path segment from the end of its URL
    public String getEBilletName(int index) {
        String[] tab = eBillets.get(index).getValue().split("/");
        return tab[tab.length-4];
    }

    /**
     * Same rule as the instance method, but for a URL string the caller already holds.
     */
    public static String getEBilletName(String urlEBillet) {
        String[] tab = urlEBillet.split("/");
        return tab[tab.length-4];
    }

    public String getDownloadEBilletUrl(int index) {
        return eBillets.get(index).getValue();
    }

    @Override
    public boolean equals(Object obj) {
        // The label is compared, then the ticket lists element by element, so the same URLs in a
        // different order do not match.
        if (!(obj instanceof Product)) return false;
        if (!TextUtils.equals(label, ((Product) obj).label)) return false;
        if (eBillets == null && ((Product) obj).eBillets != null) return false;
        if (eBillets != null && ((Product) obj).eBillets == null) return false;
        //noinspection RedundantIfStatement
        if (eBillets != null && ((Product) obj).eBillets != null && !eBillets.equals(((Product) obj).eBillets))
            return false;

        return true;
    }
}
