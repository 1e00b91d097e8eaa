/*
 * Stand-in for Realm's io.realm.RealmResults (see io.realm.Realm): a live view of the stored
 * objects of a class. Its change listeners run on the looper of the thread that added them, after
 * each transaction that touches the class, while the instance that made the results is open and
 * until they are removed.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final Realm mRealm;
    final Class<E> mClass;
    private final List<Runnable> mListeners = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    @Override
    public E get(int index) {
        return mClass.cast(Realm.stored(mClass).get(index));
    }

    @Override
    public int size() {
        return Realm.stored(mClass).size();
    }

    public E first() {
        return get(0);
    }

    public void addChangeListener(final RealmChangeListener<RealmResults<E>> listener) {
        final Handler handler = new Handler(Looper.myLooper());
        Runnable notifier = new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRealm.isClosed()) {
                            listener.onChange(RealmResults.this);
                        }
                    }
                });
            }
        };
        mListeners.add(notifier);
        mRealm.addListener(mClass, notifier);
    }

    public void removeAllChangeListeners() {
        for (Runnable notifier : mListeners) {
            mRealm.removeListener(mClass, notifier);
        }
        mListeners.clear();
    }
}
