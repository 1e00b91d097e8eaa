/*
 * Stand-in for Realm's io.realm.RealmList (see io.realm.Realm): a plain list, as Gson fills it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
