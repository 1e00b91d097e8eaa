/*
 * Stores one shop order in Realm, keyed by id, and is also the Gson target for each entry of the
 * "commandes" array. The date arrives as Unix seconds and is turned into display text only when
 * getDate is called. getOrderName and getDate build French display strings. equals compares type,
 * id, timestamp, url and products but not status.
 */
package com.landaza.generic.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Order extends RealmObject {

    @SerializedName("type")
    private String type;
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("date")
    private long timestamp;
    @SerializedName("url")
    private String url;
    @SerializedName("products")
    private RealmList<Product> products;
    @SerializedName("status")
    private String status;

    /**
     * Realm needs a public no-argument constructor; id starts at 0 until Realm or Gson sets it.
     */
    public Order() {
        this.id = 0;
    }

    public Order(String type, int id, long timestamp, String url, RealmList<Product> products) {
        this.type = type;
        this.id = id;
        this.timestamp = timestamp;
        this.url = url;
        this.products = products;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getOrderName(Context context) {
        // Gives the fixed French label followed by the id, so id 42 gives "Commande boutique
        // n.42".
        return "Commande boutique n." + id;
    }

    public int getOrderNumber() {
        return id;
    }

    /**
     * Multiplying by 1000 turns seconds into the milliseconds Date expects: 86400 becomes
     * 86400000, which is 02-01-1970 at midnight UTC. The formatter uses the device time zone, so
     * zones west of UTC show "le 01-01-1970".
     */
    public String getDate() {
        // timestamp is in seconds
        return "le " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(timestamp * 1000));
    }

    @Override
    public boolean equals(Object obj) {
        // status is left out of the comparison, so two orders differing only in status are equal.
        if (!(obj instanceof Order)) return false;
        if (!TextUtils.equals(type, ((Order) obj).type)) return false;
        if (id != ((Order) obj).id) return false;
        if (timestamp != ((Order) obj).timestamp) return false;
        if (!TextUtils.equals(url, ((Order) obj).url)) return false;
        // A null product list equals only another null list; when both are present they are
        // compared element by element through Product.equals.
        if (products == null && ((Order) obj).products != null) return false;
        if (products != null && ((Order) obj).products == null) return false;
        //noinspection RedundantIfStatement
        if (products != null && ((Order) obj).products != null && !products.equals(((Order) obj).products))
            return false;

        return true;
    }
}
