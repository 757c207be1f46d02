/*
 * Reads a properties file into an immutable Configuration that DataPusher consults for the server
 * URI, bot name, signing key and polling interval. getConfiguration returns null until load
 * succeeds, and each load replaces the whole Configuration in one assignment.
 */
package com.blueiq.datapushers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/** Reads the data pusher's configuration from its datapusher.properties. */
public class ConfigurationManager {

    private Configuration configuration;

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * An IOException, such as a missing file, reaches the caller before the assignment, so the
     * previous configuration stays in place; try-with-resources closes the stream even when
     * parsing fails.
     */
    public void load(File propertiesFile) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        }
        configuration = new Configuration(properties);
    }

    public static class Configuration {

        private final URI serverHttpsURI;
        private final String botName;
        private final String serverAuthKey;
        private final long collectionIntervalSeconds;

        Configuration(Properties properties) {
            serverHttpsURI = URI.create(properties.getProperty("server_https_uri"));
            botName = properties.getProperty("bot_name");
            serverAuthKey = properties.getProperty("server_auth_key");
            // A missing or non-numeric collection_interval_seconds such as "5m" makes
            // Long.parseLong throw NumberFormatException, and a missing server_https_uri makes
            // URI.create throw NullPointerException.
            collectionIntervalSeconds = Long.parseLong(properties.getProperty("collection_interval_seconds"));
        }

        public URI getServerHttpsURI() {
            return serverHttpsURI;
        }

        public String getBotName() {
            return botName;
        }

        public String getServerAuthKey() {
            return serverAuthKey;
        }

        public long getCollectionIntervalSeconds() {
            return collectionIntervalSeconds;
        }
    }
}
