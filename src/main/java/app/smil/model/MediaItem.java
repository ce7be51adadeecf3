package app.smil.model;

/**
 * An interface that represents a media-item.
 */
public interface MediaItem extends SourcedElement, MediaAccessor {
}
