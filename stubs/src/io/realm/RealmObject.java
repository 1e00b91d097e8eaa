/*
 * Stand-in for Realm's io.realm.RealmObject (see io.realm.Realm): the base of the stored classes.
 */
package io.realm;

public abstract class RealmObject {
}
