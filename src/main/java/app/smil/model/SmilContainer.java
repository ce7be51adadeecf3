package app.smil.model;

import org.w3c.dom.NodeList;

/**
 * An interface that represents a container-element.
 */
public interface SmilContainer extends SmilElement {
    public NodeList getElements();
    public SmilElement getMainElement();
}
