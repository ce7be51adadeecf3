/*
 * Callback receiving a source string, its region and a required flag.
 */
package app.smil.listener;

import app.smil.model.Region;

public interface ModelListener {
    public void deliver(String src, Region associated, boolean required);
}
