/*
 * Mutable holder for four edge offsets, all defaulting to 0.
 */
package com.drabetro.mobile.model;

public class Padding {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public Padding() {

    }

    /**
     * Sets only the horizontal edges; top and bottom keep their default of 0.
     */
    public Padding(int left, int right) {
        setLeft(left);
        setRight(right);
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
