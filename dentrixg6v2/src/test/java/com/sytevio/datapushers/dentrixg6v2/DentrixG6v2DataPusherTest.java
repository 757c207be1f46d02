/*
 * Both tests run the pusher's main against a local BlueServerStandIn. The first checks the
 * submitted data points. The second writes a connection string file before the run, then checks
 * that the file is deleted, that its user name and password reached the server's user
 * configuration values, and that the log shows the password only masked.
 */
package com.sytevio.datapushers.dentrixg6v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blueiq.standin.BlueServerStandIn;
import com.sytevio.communication.BlueClientHTTPCommunication;
import com.sytevio.installedapps.InstalledAppLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

/** Needs MariaDB with the sample databases (stubs/mariadb.sh); runs the pusher against the Blue server stand-in. */
public class DentrixG6v2DataPusherTest {

    @Test
    public void sendsTheDataPointsOfItsRowsThroughTheCtreeDriver() throws Exception {
        BlueServerStandIn server = new BlueServerStandIn(8480, new File("../stubs/blue-server.json"));
        try {
            long nine = new GregorianCalendar(2026, Calendar.NOVEMBER, 2, 9, 0).getTimeInMillis();
            long thirteen = new GregorianCalendar(2026, Calendar.NOVEMBER, 2, 13, 0).getTimeInMillis();
            // 3600000 ms is one hour, so both points span a full hour from their start.
            assertEquals(Arrays.asList(
                    "201 scheduled_appointments 2.0 [" + nine + ", " + (nine + 3600000) + ")",
                    "201 scheduled_appointments 1.0 [" + thirteen + ", " + (thirteen + 3600000) + ")"),
                    server.runUntilSubmitted(() -> DentrixG6v2DataPusher.main(new String[0]), 1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aConnectionStringFileIsUsedSentToTheServerAndDeleted() throws Exception {
        // The relative path resolves against the working directory, which DataPusher also uses as
        // its home directory.
        File file = new File("prereqs/new_connection_string.ctr");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "UID=dentrix;PWD=g6pass;Database=dentrix;port=2638;host=127.0.0.1".getBytes(StandardCharsets.UTF_8));
        File logfile = new File("BlueDentrixG6v2.log");
        // Deleted first, so the log read at the end holds only this run's lines.
        logfile.delete();
        BlueServerStandIn server = new BlueServerStandIn(8480, new File("../stubs/blue-server.json"));
        try {
            assertEquals(2, server.runUntilSubmitted(() -> DentrixG6v2DataPusher.main(new String[0]), 1).size());
            // Polls up to 100 times at 100 ms, which gives the deletion about ten seconds.
            for (int i = 0; i < 100 && file.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse("the file is deleted once the server answers Success", file.exists());
            // Asks the server directly for this species' sources with fixed bot credentials, to
            // read back the user configuration values now stored for the first source; the log
            // file argument is the one the pusher's run set in this JVM.
            JsonObject items = BlueClientHTTPCommunication.sendMessage("http://127.0.0.1:8480/blue", "GetAccountDataSources",
                    Json.createObjectBuilder().add("pusher_species", "DentrixG6v2").build(), "practice-bot", "sample-signing-key",
                    InstalledAppLogger.getLogfile()).getPayload().getJsonArray("account_data_sources").getJsonObject(0)
                    .getJsonObject("user_configuration_values");
            assertEquals("dentrix", items.getJsonObject("database_user_name").getString("config_value"));
            assertEquals("g6pass", items.getJsonObject("database_password").getString("config_value"));
        } finally {
            server.stop();
        }
        String log = new String(Files.readAllBytes(logfile.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Loaded connection string 'UID=dentrix;PWD=****;Database=dentrix") && !log.contains("g6pass"));
    }
}
