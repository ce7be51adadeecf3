/*
 * SMIL document root: a DOM Document exposing its body and layout elements.
 */
package app.smil.model;

import org.w3c.dom.Document;

public interface Presentation extends TimedContainer, Document {
    public SmilElement getBody();
    public SmilContainer getLayout();
}
