/*
 * Counted, indexed list of Interval values; callers check the count before reading.
 */
package app.smil.model;

public interface IntervalList {
    public int getCount();
    public Interval getInterval(int index);
}
