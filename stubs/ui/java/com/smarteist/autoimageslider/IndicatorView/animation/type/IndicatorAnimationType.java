// Stand-in for the unserved library smarteist autoimageslider: only the members this app calls.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** How the page indicator animates. SliderView stores the choice; its dots always move without animation. */
public enum IndicatorAnimationType {
    DROP
}
