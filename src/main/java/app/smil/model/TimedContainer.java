/*
 * Timing element that also exposes its timed children as a DOM NodeList.
 */
package app.smil.model;

import org.w3c.dom.NodeList;

public interface TimedContainer extends Timing {
    public NodeList getTimeChildren();
}
