package com.sytevio.datapushers.eaglesoft;

import static org.junit.Assert.assertEquals;

import com.blueiq.standin.BlueServerStandIn;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;

import org.junit.Test;

/** Needs MariaDB with the sample databases (stubs/mariadb.sh); runs the pusher against the Blue server stand-in. */
public class EaglesoftDataPusherTest {

    @Test
    public void sendsTheDataPointsOfItsRowsThroughTheSqlAnywhereDriver() throws Exception {
        BlueServerStandIn server = new BlueServerStandIn(8480, new File("../stubs/blue-server.json"));
        try {
            // Instant.parse reads UTC, so these values do not depend on the default time zone.
            long first = Instant.parse("2026-11-03T10:15:00Z").toEpochMilli();
            long second = Instant.parse("2026-11-03T11:00:00Z").toEpochMilli();
            // The second point spans 2700000 ms, which is 45 minutes.
            assertEquals(Arrays.asList(
                    // Eaglesoft's own rule: a zero duration gives end = start
                    "301 collections 180.0 [" + first + ", " + first + ")",
                    "301 collections 60.0 [" + second + ", " + (second + 2700000) + ")"),
                    server.runUntilSubmitted(() -> EaglesoftDataPusher.main(new String[0]), 1));
        } finally {
            server.stop();
        }
    }
}
