package com.landaza.generic.realm;

import com.landaza.generic.model.Order;
import com.landaza.generic.model.User;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Reads and writes of the stored orders and user. The writers open and close their own Realm; the
 * readers use the caller's, and give null without one.
 */
public class RealmManager {

    public static RealmResults<Order> getOrders(Realm realm) {
        return realm == null ? null : realm.where(Order.class).findAll();
    }

    public static RealmResults<User> getUser(Realm realm) {
        return realm == null ? null : realm.where(User.class).findAll();
    }

    /**
     * By primary key, so a changed order replaces the stored one.
     */
    public static void saveOrder(final List<Order> orders) {
        execute(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(orders);
            }
        });
    }

    public static void saveUser(final User user) {
        execute(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(user);
            }
        });
    }

    public static void deleteAll() {
        execute(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
    }

    private static void execute(Realm.Transaction transaction) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(transaction);
        } finally {
            realm.close();
        }
    }
}
