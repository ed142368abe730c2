// Stand-in for the unserved library hookedonplay DecoView: only the members this app calls.
package com.hookedonplay.decoviewlib.events;

/** Moves one series of a DecoView (by index) to a value, after a delay, over a duration. */
public final class DecoEvent {

    private final float value;
    private final int index;
    private final long duration;
    private final long delay;

    private DecoEvent(Builder builder) {
        value = builder.value;
        index = builder.index;
        duration = builder.duration;
        delay = builder.delay;
    }

    public float getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public static final class Builder {
        private final float value;
        private int index = -1;
        private long duration = 1000;
        private long delay = 0;

        public Builder(float value) {
            this.value = value;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
