/*
 * Stores a rectangle as an origin plus width and height, and derives the right and bottom edges by
 * adding the size to the origin. setFromLTRB and FromLTRB turn edge coordinates back into this
 * form.
 */
package jp.co.talvito.bcp.library;

public class CRectangle {

    protected int m_x;
    protected int m_y;
    protected int m_width;
    protected int m_height;

    public CRectangle(int x, int y, int width, int height) {
        m_x = x;
        m_y = y;
        m_width = width;
        m_height = height;
    }

    public int getBottom() {
        return m_height + m_y;
    }

    public int getHeight() {
        return m_height;
    }

    public int getLeft() {
        return m_x;
    }

    public int getLocation() {
        return 0;
    }

    public int getRight() {
        return m_width + m_x;
    }

    public int getSize() {
        return 0;
    }

    public int getTop() {
        return m_y;
    }

    public int getWidth() {
        return m_width;
    }

    public int getX() {
        return m_x;
    }

    public int getY() {
        return m_y;
    }

    /**
     * Changes this instance in place; for left 10 and right 50 the width becomes 40, and a right
     * below left is stored as a negative width.
     */
    public void setFromLTRB(int left, int top, int right, int bottom) {
        m_x = left;
        m_y = top;
        m_width = right - left;
        m_height = bottom - top;

    }

    public static CRectangle FromLTRB(int left, int top, int right, int bottom) {
        return new CRectangle(left, top, right - left, bottom - top);
    }

}
