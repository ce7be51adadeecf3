package app.smil.model;

import org.w3c.dom.DOMException;

/**
 * An interface that represents a source-element.
 */
public interface SourcedElement extends Timing, SmilElement {
    public void setSrc(String src) throws DOMException;
    /**
     * May be null or hold entity references and a "cid:" prefix.
     */
    public String getSrc();
}
