/*
 * Stand-in for Realm (io.realm): Realm is served, but its native library is built for Android
 * devices and loads on no JVM. This one keeps the objects in memory for the life of the process,
 * from Realm.init on: transactions, delete, copy to and from, where(...).findAll() and live results
 * whose change listeners fire after each transaction that touches their class. Results and their
 * listeners belong to the instance that made them, and fire no more once it is closed.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> sStore = new HashMap<>();
    private static final List<Realm> sOpen = new ArrayList<>();

    private final Map<Class<?>, List<Runnable>> mListeners = new HashMap<>();
    private final Set<Class<?>> mTouched = new HashSet<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        // Unlike Realm, whose init sets up the library and keeps saved data, this stub drops every
        // stored object and every open instance.
        sStore.clear();
        sOpen.clear();
    }

    public static synchronized Realm getDefaultInstance() {
        // This stub makes a new instance on every call, where Realm hands back a reference-counted
        // instance cached for the thread.
        Realm realm = new Realm();
        sOpen.add(realm);
        return realm;
    }

    static synchronized List<RealmObject> stored(Class<?> clazz) {
        List<RealmObject> objects = sStore.get(clazz);
        return objects == null ? new ArrayList<RealmObject>() : new ArrayList<>(objects);
    }

    void addListener(Class<?> clazz, Runnable listener) {
        synchronized (Realm.class) {
            if (!mListeners.containsKey(clazz)) {
                mListeners.put(clazz, new ArrayList<Runnable>());
            }
            mListeners.get(clazz).add(listener);
        }
    }

    void removeListener(Class<?> clazz, Runnable listener) {
        synchronized (Realm.class) {
            if (mListeners.containsKey(clazz)) {
                mListeners.get(clazz).remove(listener);
            }
        }
    }

    boolean isClosed() {
        synchronized (Realm.class) {
            return !sOpen.contains(this);
        }
    }

    public void close() {
        synchronized (Realm.class) {
            sOpen.remove(this);
            mListeners.clear();
        }
    }

    public void executeTransaction(Transaction transaction) {
        // Nothing is rolled back here if the transaction throws, unlike Realm, which cancels the
        // transaction.
        transaction.execute(this);
        List<Runnable> toNotify = new ArrayList<>();
        synchronized (Realm.class) {
            for (Realm realm : sOpen) {
                for (Class<?> clazz : mTouched) {
                    if (realm.mListeners.containsKey(clazz)) {
                        toNotify.addAll(realm.mListeners.get(clazz));
                    }
                }
            }
        }
        mTouched.clear();
        for (Runnable listener : toNotify) {
            listener.run();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (Realm.class) {
            Class<?> clazz = object.getClass();
            if (!sStore.containsKey(clazz)) {
                sStore.put(clazz, new ArrayList<RealmObject>());
            }
            List<RealmObject> objects = sStore.get(clazz);
            Field key = primaryKey(clazz);
            int index = -1;
            // In this stub, an object whose class has no primary key is appended, where Realm
            // throws IllegalArgumentException.
            for (int i = 0; key != null && i < objects.size(); i++) {
                if (valueOf(key, objects.get(i)).equals(valueOf(key, object))) {
                    index = i;
                }
            }
            if (index < 0) {
                objects.add(object);
            } else {
                objects.set(index, object);
            }
            mTouched.add(clazz);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyToRealmOrUpdate(object));
        }
        return copies;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            // This stub returns the same objects, not the detached copies that Realm makes.
            copies.add(object);
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (Realm.class) {
            sStore.remove(clazz);
            mTouched.add(clazz);
        }
    }

    public void deleteAll() {
        synchronized (Realm.class) {
            mTouched.addAll(sStore.keySet());
            sStore.clear();
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
