/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The phases of a search, run in the order they were added: LE scans and classic discoveries,
 * each lasting its duration in milliseconds.
 */
public class SearchRequest {
    private final List<Phase> phases;

    private SearchRequest(List<Phase> phases) {
        this.phases = phases;
    }

    public List<Phase> getPhases() {
        return phases;
    }

    public static class Phase {
        public final boolean classic;
        public final int duration;

        Phase(boolean classic, int duration) {
            this.classic = classic;
            this.duration = duration;
        }
    }

    public static class Builder {
        private final List<Phase> phases = new ArrayList<>();

        /**
         * times LE scans of duration ms each, one after the other.
         */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                phases.add(new Phase(false, duration));
            }
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            return searchBluetoothLeDevice(duration, 1);
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            phases.add(new Phase(true, duration));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(phases));
        }
    }
}
