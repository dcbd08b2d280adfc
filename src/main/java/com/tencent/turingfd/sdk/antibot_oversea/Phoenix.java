/*
 * Bounded FIFO: add drops the oldest entry once size reaches capacity, so with capacity 3, adding
 * 1, 2, 3 and 4 leaves [2, 3, 4].
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.util.LinkedList;

public class Phoenix<E> {
    public final int capacity;
    public final LinkedList<E> items = new LinkedList<>();

    public Phoenix(int capacity) {
        this.capacity = capacity;
    }

    public void add(E e) {
        if (this.items.size() >= this.capacity) {
            this.items.poll();
        }
        this.items.offer(e);
    }
}
