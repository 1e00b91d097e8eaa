/*
 * Gson maps one order fetch response onto this class. The JSON key "synchroMeyclub" fills the
 * synchroMyClub flag, and "commandes" fills the list of Order entries. equals compares the flag
 * and the list, and the list comparison checks each order in turn through Order.equals.
 */
package com.landaza.generic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderResponse {
    @SerializedName("synchroMeyclub")
    private boolean synchroMyClub;
    @SerializedName("commandes")
    private List<Order> commandes;

    public OrderResponse(boolean synchroMyClub, List<Order> commandes) {
        this.synchroMyClub = synchroMyClub;
        this.commandes = commandes;
    }

    public boolean isSynchroMyClub() {
        return synchroMyClub;
    }

    public List<Order> getCommandes() {
        return commandes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrderResponse)) return false;
        if (synchroMyClub != ((OrderResponse) obj).synchroMyClub) return false;
        // A null list equals only a null list, which keeps the List.equals call below from running
        // on null.
        if (commandes == null && ((OrderResponse) obj).commandes != null) return false;
        if (commandes != null && ((OrderResponse) obj).commandes == null) return false;
        //noinspection RedundantIfStatement
        if (commandes != null && ((OrderResponse) obj).commandes != null && !commandes.equals(((OrderResponse) obj).commandes))
            return false;

        return true;
    }
}
