package net.sylelin.lab.soda.kitkat.model;

/**
 * The content driver that reads media from their URIs.
 */
public class DefaultContentDriver implements ContentDriver {
}
