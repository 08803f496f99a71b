/*
 * Stand-in for the me.kareluo IntensifyImageView library (not served by any registry here):
 * only the scale-type enum the app uses.
 */
package me.kareluo.intensify.image;

public interface IntensifyImage {

    enum ScaleType {
        NONE, FIT_XY, FIT_CENTER, FIT_AUTO
    }
}
