/*
 * runThePusher runs the pusher once against a local BlueServerStandIn and keeps its submitted data
 * points and log text in static fields for the first two tests. The third test starts the service
 * after that server has stopped and checks that the connection failure is logged at level 1 while
 * the thread keeps running.
 */
package com.sytevio.datapushers.opendental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blueiq.standin.BlueServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Needs MariaDB with the sample databases (stubs/mariadb.sh); runs the pusher against the Blue server stand-in. */
public class OpenDentalDataPusherTest {

    private static List<String> dataPoints;
    private static String log;

    @BeforeClass
    public static void runThePusher() throws Exception {
        File logfile = new File("BlueOpen_Dental.log");
        logfile.delete();
        BlueServerStandIn server = new BlueServerStandIn(8480, new File("../stubs/blue-server.json"));
        try {
            dataPoints = server.runUntilSubmitted(() -> OpenDentalDataPusher.main(new String[0]), 1);
        } finally {
            server.stop();
        }
        log = new String(Files.readAllBytes(logfile.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sendsTheDataPointsOfItsRowsByTheEngineRules() {
        // The GregorianCalendar times follow the machine's default zone, while the Instant.parse
        // times are fixed in UTC.
        long procedure1 = new GregorianCalendar(2026, Calendar.NOVEMBER, 2, 9, 0).getTimeInMillis();
        long procedure2 = new GregorianCalendar(2026, Calendar.NOVEMBER, 3, 14, 0).getTimeInMillis();
        long appointment1 = Instant.parse("2026-11-02T10:15:00Z").toEpochMilli();
        long appointment2 = Instant.parse("2026-11-02T11:00:00Z").toEpochMilli();
        // 1800000 ms is thirty minutes, and an end of start + 1 is one millisecond past the start.
        assertEquals(Arrays.asList(
                // from the date fields, a zero duration gives end = start + 1; the row without a date is skipped
                "402 procedure_production 120.5 [" + procedure1 + ", " + (procedure1 + 1) + ")",
                "402 procedure_production 80.0 [" + procedure2 + ", " + (procedure2 + 1) + ")",
                // unix_ms goes before the date fields (whose hour would give 10:00); a 30 minute duration, then none
                "402 appointment_minutes 30.0 [" + appointment1 + ", " + (appointment1 + 1800000) + ")",
                "402 appointment_minutes 0.0 [" + appointment2 + ", " + (appointment2 + 1) + ")"), dataPoints);
    }

    @Test
    public void logsAnUnconfiguredPasswordAndGoesOnWithTheNextSource() {
        // The text follows InstalledAppLogger.writeFatal(ex, message, detail): the message, the
        // source id 401 in parentheses, then the exception's toString.
        assertTrue(log, log.contains("Account data source failed (401): java.lang.RuntimeException: dbPass is not configured"));
    }

    @Test
    public void logsAnUnreachableServerAtLevelOneAndKeepsRunning() throws Exception {
        File logfile = new File("BlueOpen_Dental.log");
        logfile.delete();
        // main runs on its own thread because serviceMain loops until it is interrupted.
        Thread service = new Thread(() -> OpenDentalDataPusher.main(new String[0]));
        service.start();
        String log = "";
        // Polls the log up to 100 times at 100 ms until a ConnectException line appears.
        for (int i = 0; i < 100 && !log.contains("ConnectException"); i++) {
            Thread.sleep(100);
            log = logfile.exists() ? new String(Files.readAllBytes(logfile.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue("the service goes on", service.isAlive());
        // An interrupt during serviceMain's sleep ends its loop, so join can return.
        service.interrupt();
        service.join();
        // pushDataSources logs a ConnectException through write(ex, 1), which yields "[1] thread
        // <id>: java.net.ConnectException..." as the pattern expects.
        assertTrue(log, log.matches("(?s).*\\[1\\] thread \\d+: java\\.net\\.ConnectException.*"));
    }
}
