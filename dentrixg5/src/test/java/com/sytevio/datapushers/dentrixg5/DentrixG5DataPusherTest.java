/*
 * Runs the pusher's main against a local BlueServerStandIn on a fixed port and checks, in order,
 * the exact list of submitted data points it returns.
 */
package com.sytevio.datapushers.dentrixg5;

import static org.junit.Assert.assertEquals;

import com.blueiq.standin.BlueServerStandIn;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Needs MariaDB with the sample databases (stubs/mariadb.sh); runs the pusher against the Blue server stand-in. */
public class DentrixG5DataPusherTest {

    @Test
    public void sendsTheDataPointsOfItsRowsThroughTheCtreeDriver() throws Exception {
        BlueServerStandIn server = new BlueServerStandIn(8480, new File("../stubs/blue-server.json"));
        try {
            // GregorianCalendar uses the default time zone, so these expected times shift with the
            // machine's zone.
            long nine = new GregorianCalendar(2026, Calendar.NOVEMBER, 2, 9, 0).getTimeInMillis();
            long thirteen = new GregorianCalendar(2026, Calendar.NOVEMBER, 2, 13, 0).getTimeInMillis();
            // The durations are millisecond offsets: 3600000 is one hour and 1800000 is thirty
            // minutes.
            assertEquals(Arrays.asList(
                    "101 scheduled_production 250.0 [" + nine + ", " + (nine + 3600000) + ")",
                    "101 scheduled_production 120.0 [" + nine + ", " + (nine + 1800000) + ")",
                    "101 scheduled_production 95.5 [" + thirteen + ", " + (thirteen + 1800000) + ")"),
                    server.runUntilSubmitted(() -> DentrixG5DataPusher.main(new String[0]), 1));
        } finally {
            server.stop();
        }
    }
}
