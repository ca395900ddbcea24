/* Stand-in for a piece of ics-openvpn, which is not served; written from the app's calls. */
package de.blinkt.openvpn.core;

import java.util.LinkedList;

/** The byte counts of the last five minutes, one point a count. */
public class TrafficHistory {
    public static final long PERIOD = 5 * 60 * 1000L;

    public static class TrafficDatapoint {
        /** Bytes in and out, both totals. */
        public final long in, out, timestamp;

        TrafficDatapoint(long in, long out, long timestamp) {
            this.in = in;
            this.out = out;
            this.timestamp = timestamp;
        }
    }

    private final LinkedList<TrafficDatapoint> points = new LinkedList<>();

    public LinkedList<TrafficDatapoint> getSeconds() {
        return points;
    }

    void add(long in, long out, long now) {
        points.add(new TrafficDatapoint(in, out, now));
        while (!points.isEmpty() && points.getFirst().timestamp < now - PERIOD)
            points.removeFirst();
    }
}
