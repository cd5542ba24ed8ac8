package com.galmemex.ballerburg.ui;

/**
 * A pair of values. Market keeps an amount in x and its cap in y.
 */
public class Tuple<T> {

    private T x;
    private T y;

    public Tuple(T x, T y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Starts x and y at the same value.
     */
    public Tuple(T x) {
        this(x, x);
    }

    public T getX() {
        return x;
    }

    public void setX(T x) {
        this.x = x;
    }

    public T getY() {
        return y;
    }

    public boolean isEqualValue(Tuple<T> other) {
        return x.equals(other.getX()) && y.equals(other.getY());
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
