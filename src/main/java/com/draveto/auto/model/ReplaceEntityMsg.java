package com.draveto.auto.model;

/**
 * EventBus event of the product replacement: 1 carries the picked product for the row at
 * position, 2 tells that the replacement was saved.
 */
public class ReplaceEntityMsg<T> {
    private final int what;
    private final T data;
    /**
     * Used with what 1. It stays 0 unless set.
     */
    private int position;

    /**
     * For what 2, which carries no product, so getData returns null.
     */
    public ReplaceEntityMsg(int what) {
        this(what, null);
    }

    public ReplaceEntityMsg(int what, T data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public T getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
