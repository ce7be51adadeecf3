/*
 * Gives access to an associated MediaElement; callers handle a null result.
 */
package app.smil.model;

public interface MediaAccessor {
    public MediaElement getMediaElement();
}
