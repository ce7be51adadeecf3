package net.sylelin.lab.soda.kitkat.model;

/**
 * Loads the content of media models.
 */
public interface ContentDriver {
}
