/*
 * Mutable size pair: both values are set at construction and can be changed through the setters.
 * No range is enforced, so zero or negative sizes are kept as given.
 */
package jp.co.talvito.bcp.library;

/**
 * A width and a height, in dots.
 */
class CSize {

    protected int m_width;
    protected int m_height;

    public CSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getWidth() {
        return m_width;
    }

    public void setWidth(int width) {
        m_width = width;
    }

    public int getHeight() {
        return m_height;
    }

    public void setHeight(int height) {
        m_height = height;
    }
}
