/*
 * Stand-in for Realm's io.realm.RealmResults (see io.realm.Realm): a live view of the stored
 * objects of a class. Its change listeners run on the looper of the thread that added them, after
 * each transaction that touches the class, while the instance that made the results is open.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final Realm mRealm;
    final Class<E> mClass;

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
        mRealm.addListener(mClass, new Runnable() {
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
        });
    }
}
