/*
 * One timing point: a fixed flag, a time value and a mode code.
 */
package app.smil.model;

public interface Interval {
    public boolean isFixed();
    public double getTime();
    public short getMode();
}
