package com.renbenix.camerahd.fiction.main.face.common.pool;

import java.util.ArrayDeque;

/**
 * Reuses objects: obtain() takes one from freeList or creates one; users push it back when done
 * (locking on freeList).
 */
public abstract class ObjectPool<T> {
    public final ArrayDeque<T> freeList = new ArrayDeque<>();

    public abstract T create();

    public T obtain() {
        synchronized (this.freeList) {
            final T item = this.freeList.poll();
            if (item != null) {
                return item;
            }
        }
        return this.create();
    }
}
