package com.galmemex.ballerburg.util;

/**
 * A credit offer: product id, credits granted and whether the store sells it.
 */
public class IAPData {

    private String id;
    private int value;
    private boolean isStore;

    public IAPData(String id, int value, boolean isStore) {
        this.id = id;
        this.value = value;
        this.isStore = isStore;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    public boolean isStore() {
        return isStore;
    }
}
