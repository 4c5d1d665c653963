package com.hookedonplay.decoviewlib.events;

/**
 * Stand-in for DecoView's DecoEvent (not served): show the series, or move one series to a value.
 * The fields are read by the stand-in DecoView.
 */
public class DecoEvent {
    public enum EventType { EVENT_SHOW, EVENT_MOVE }

    public EventType type;
    public boolean display;
    public float endPosition;
    /** -1: every series. */
    public int index = -1;
    public long delay;
    public long duration = 1000;

    public static class Builder {
        private final DecoEvent event = new DecoEvent();

        public Builder(EventType type, boolean display) {
            event.type = type;
            event.display = display;
        }

        public Builder(float endPosition) {
            event.type = EventType.EVENT_MOVE;
            event.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            event.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            event.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            event.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return event;
        }
    }
}
