package app.smil.model;

/**
 * An interface that represents a media-element.
 */
public interface MediaElement extends Region, SmilElement {
    /**
     * For a MediaItem, its region name selects the layout region.
     */
    public String getContentType();
    public int getBeginTime();
    public int getEndTime();
}
