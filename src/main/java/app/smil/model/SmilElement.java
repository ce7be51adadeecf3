package app.smil.model;

import org.w3c.dom.Element;

/**
 * An interface that represents a command-element.
 */
public interface SmilElement extends Region, TimedContainer, Element {
    /**
     * Looked up as a region ID in the layout when media models are built.
     */
    public String getRegionName();
}
