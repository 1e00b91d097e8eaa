package com.landaza.generic.model;

import io.realm.RealmObject;

/**
 * Wraps a single String as a Realm object so that Product can keep its ticket URLs in a RealmList.
 */
public class RealmString extends RealmObject {

    private String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
