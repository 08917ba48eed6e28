/*
 * Holds a width, a height and a rotation degree; its scale helpers return new instances and leave
 * this one unchanged.
 */
package com.dorvivel.yjroottools.utils;

public class BitmapSize {
    public static final BitmapSize ZERO = new BitmapSize(0, 0);
    private int width;
    private int height;
    private int degree;

    public BitmapSize() {
    }

    public BitmapSize(int w, int h) {
        width = w;
        height = h;
    }

    public BitmapSize(int w, int h, int degree) {
        width = w;
        height = h;
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public BitmapSize scale(float scale) {
        // Casting truncates toward zero, so 100x50 scaled by 0.333 gives 33x16, and degree is not
        // carried into the copy.
        return new BitmapSize((int)(this.width * scale), (int)(this.height * scale));
    }

    public BitmapSize scaleDown(int factor) {
        // Integer division, so 101x50 with factor 2 gives 50x25; factor 0 throws
        // ArithmeticException.
        return new BitmapSize(this.width / factor, this.height / factor);
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String toString() {
        // Gives, for example, "_100_50"; degree is left out.
        return "_" + this.width + "_" + this.height;
    }
}
