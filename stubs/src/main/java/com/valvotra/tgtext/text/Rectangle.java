/*
 * Stand-in for the maker's PDF library: a rectangle, an OpenPDF rectangle under the maker's member names.
 */
package com.valvotra.tgtext.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    private boolean flag;

    public Rectangle(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }

    public Rectangle(float width, float height) {
        super(width, height);
    }

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }

    public float aq() {
        return getLeft();
    }

    public float au() {
        return getBottom();
    }

    public float ar() {
        return getRight();
    }

    public float at() {
        return getTop();
    }

    public float as() {
        return getWidth();
    }

    public float av() {
        return getHeight();
    }

    public int ax() {
        return getRotation();
    }

    public void n(float left) {
        setLeft(left);
    }

    public void t(float bottom) {
        setBottom(bottom);
    }

    public void p(float right) {
        setRight(right);
    }

    public void r(float top) {
        setTop(top);
    }

    /** A flag kept on the rectangle. */
    public void g(boolean flag) {
        this.flag = flag;
    }
}
