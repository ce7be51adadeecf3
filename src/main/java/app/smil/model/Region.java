/*
 * Pixel-sized region with an identifier; the width and height setters may throw DOMException.
 */
package app.smil.model;

import org.w3c.dom.DOMException;

public interface Region {
    public void setWidth(int pixel) throws DOMException;
    public void setHeight(int pixel) throws DOMException;
    public String getRegionId();
    public int getWidth();
    public int getHeight();
}
