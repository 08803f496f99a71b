package com.draveto.auto.model;

/**
 * An EventBus event: what is the event code (refresh, login, plate changed, ...), data its
 * optional payload; arg1 and extras carry a number and a text besides (a push's id and message).
 */
public class MsgEvent {
    private final int what;
    private final Object data;
    /**
     * Only arg1 and extras can change after construction. Until they are set they stay 0 and null.
     */
    private int arg1;
    private String extras;

    /**
     * An event with no payload, so getData returns null.
     */
    public MsgEvent(int what) {
        this(what, null);
    }

    public MsgEvent(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
