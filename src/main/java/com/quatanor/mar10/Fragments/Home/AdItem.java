/*
 * Holds three lists for an ad: inner_titles and inner_gravities of strings, and inner_backs of
 * integers, each with a getter and a setter. The constructor and setters keep references to the
 * caller's lists rather than copies, so later changes to those lists show through. Nothing checks
 * that the three lists have the same length.
 */
package com.quatanor.mar10.Fragments.Home;

import java.util.List;

public class AdItem {
    private List<String> inner_titles;
    private List<Integer> inner_backs;
    private List<String> inner_gravities;

    public AdItem(List<String> inner_titles, List<Integer> inner_backs, List<String> inner_gravities) {
        this.inner_titles = inner_titles;
        this.inner_backs = inner_backs;
        this.inner_gravities = inner_gravities;
    }

    public List<String> getInner_titles() {
        return inner_titles;
    }

    public List<Integer> getInner_backs() {
        return inner_backs;
    }

    public void setInner_backs(List<Integer> inner_backs) {
        this.inner_backs = inner_backs;
    }

    public void setInner_gravities(List<String> inner_gravities) {
        this.inner_gravities = inner_gravities;
    }

    public List<String> getInner_gravities() {
        return inner_gravities;
    }

    public void setInner_titles(List<String> inner_titles) {
        this.inner_titles = inner_titles;
    }
}
