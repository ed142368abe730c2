// Stand-in for the unserved library smarteist autoimageslider: only the members this app calls.
package com.smarteist.autoimageslider;

/** Page transition style. SliderView stores the choice; pages change without animation. */
public enum SliderAnimations {
    CUBEOUTSCALINGTRANSFORMATION
}
