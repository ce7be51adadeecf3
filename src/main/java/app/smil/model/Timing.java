/*
 * Timing data: duration in seconds, begin and end interval lists, and a fill code.
 */
package app.smil.model;

import org.w3c.dom.DOMException;

public interface Timing {
    public float getDuration();
    public void setDuration(float sec) throws DOMException;
    public IntervalList getBeginList();
    public IntervalList getEndList();
    public short getFill();
}
