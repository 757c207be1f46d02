/*
 * Runs a service loop in which each round asks the server for the account data sources of this
 * pusher's species, has the subclass collect each source's data points, encodes and submits them,
 * then sleeps for the configured interval. Subclasses supply the species, provider, encoder,
 * definition type and collection, while this class owns the configuration, the log file and the
 * message exchange. serviceMain must load the configuration and set the log file before the loop,
 * because sendMessage and every log write read them. A ConnectException ends a round at log level
 * 1, and other failures are logged as fatal while the loop goes on.
 */
package com.blueiq.datapushers;

import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.blueiq.datapushers.containers.ConfigValueInfo;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.sytevio.communication.BlueClientHTTPCommunication;
import com.sytevio.communication.messages.BlueMessageServerResultToClient;
import com.sytevio.communication.messages.BlueResultCode;
import com.sytevio.constants.SystemDataSourceProvider;
import com.sytevio.installedapps.InstalledAppLogger;
import com.sytevio.model.datapoints.DenormalizedDataPoint;
import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.boris.winrun4j.ServiceException;

/**
 * A data pusher service: every collection interval it asks the Blue server for the account data sources
 * of its species, collects the data points of each and sends them to the server, until its thread is
 * interrupted.
 */
public abstract class DataPusher {

    /**
     * Filled once by serviceMain and read by every round, through sendMessage and the sleep.
     */
    private final ConfigurationManager configurationManager = new ConfigurationManager();

    /**
     * Called once per data_field_definitions element in toAccountDataSourceInfo, so each call must
     * return a fresh object for load to fill.
     */
    public abstract DataFieldDefinition makeDataFieldDefinitionInstance();

    public abstract IDataFieldExtractionEngine getDataFieldExtractionEngine();

    protected abstract DenormalizedDataPointEncoder getDataPointJsonEncoder();

    public abstract SystemDataSourceProvider getSystemDataSourceProviderEnum();

    public abstract SystemDataSourceProvider getPusherSpecies();

    public abstract String getServiceName();

    protected abstract Collection<DenormalizedDataPoint> collectDataPoints(AccountDataSourceInfoContainer accountDataSourceInfo)
            throws Exception;

    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public String getExecutionHomeDirectory() {
        return System.getProperty("user.dir");
    }

    public void serviceMain(String[] args) throws ServiceException {
        try {
            // The properties file is looked up in the working directory, and an IOException is
            // wrapped so that the service fails to start.
            configurationManager.load(new File(getExecutionHomeDirectory(), "datapusher.properties"));
        } catch (IOException ex) {
            throw new ServiceException(ex);
        }
        // Must come before the first write, since InstalledAppLogger appends to this file and
        // sendMessage also hands it to the HTTP layer; a service name X gives X.log.
        InstalledAppLogger.setLogfile(new File(getExecutionHomeDirectory(), getServiceName() + ".log"));
        InstalledAppLogger.write(getServiceName() + " started", Thread.currentThread().getId(), 1);
        try {
            while (true) {
                pushDataSources();
                // Converts seconds to milliseconds, so 300 gives a 300000 ms pause; an interrupt
                // during this sleep leaves the loop and logs the stop.
                Thread.sleep(configurationManager.getConfiguration().getCollectionIntervalSeconds() * 1000);
            }
        } catch (InterruptedException ex) {
            InstalledAppLogger.write(getServiceName() + " stopped", Thread.currentThread().getId(), 1);
        }
    }

    private void pushDataSources() {
        try {
            JsonObject request = Json.createObjectBuilder().add("pusher_species", getPusherSpecies().toString()).build();
            // The payload must hold account_data_sources as an array of objects, and the elements
            // are pushed in array order.
            for (JsonValue source : sendMessage("GetAccountDataSources", request).getJsonArray("account_data_sources")) {
                pushDataSource((JsonObject) source);
            }
        } catch (ConnectException ex) {
            InstalledAppLogger.write(ex, 1);
        } catch (Exception ex) {
            InstalledAppLogger.writeFatal(ex);
        }
    }

    private void pushDataSource(JsonObject source) throws ConnectException {
        // Read before the try so that the failure log below can name the source.
        long accountDataSourceID = source.getJsonNumber("account_data_source_id").longValue();
        try {
            Collection<DenormalizedDataPoint> collected = collectDataPoints(toAccountDataSourceInfo(source));
            DenormalizedDataPointEncoder encoder = getDataPointJsonEncoder();
            JsonArrayBuilder dataPoints = Json.createArrayBuilder();
            for (DenormalizedDataPoint dataPoint : collected) {
                dataPoints.add(encoder.encode(dataPoint));
            }
            sendMessage("SubmitDataPoints", Json.createObjectBuilder()
                    .add("account_data_source_id", accountDataSourceID)
                    .add("system_data_source_provider", getSystemDataSourceProviderEnum().toString())
                    .add("data_points", dataPoints)
                    .build());
            InstalledAppLogger.write("Sent " + collected.size() + " data points of account data source " + accountDataSourceID,
                    Thread.currentThread().getId(), 2);
        } catch (ConnectException ex) {
            throw ex;
        } catch (Exception ex) {
            InstalledAppLogger.writeFatal(ex, "Account data source failed", String.valueOf(accountDataSourceID));
        }
    }

    /**
     * Sends one operation with the configured URI, bot name and key, and returns the payload only
     * when the result code is Success; otherwise it throws a RuntimeException such as
     * "SubmitDataPoints request to server failed with: InvalidSignature".
     */
    private JsonObject sendMessage(String operationName, JsonObject payload) throws ConnectException {
        ConfigurationManager.Configuration configuration = configurationManager.getConfiguration();
        BlueMessageServerResultToClient response = BlueClientHTTPCommunication.sendMessage(
                configuration.getServerHttpsURI().toString(), operationName, payload, configuration.getBotName(),
                configuration.getServerAuthKey(), InstalledAppLogger.getLogfile());
        if (response.getResultCode() != BlueResultCode.Success) {
            throw new RuntimeException(operationName + " request to server failed with: " + response.getResultCode());
        }
        return response.getPayload();
    }

    /**
     * System values must be JSON strings, and user values must be objects with a numeric
     * config_item_id and an optional config_value, which becomes null when absent. Each definition
     * is loaded into the subclass's own type. A wrong JSON type throws ClassCastException, which
     * pushDataSource logs as that source's failure.
     */
    private AccountDataSourceInfoContainer toAccountDataSourceInfo(JsonObject source) {
        Map<String, String> systemValues = new HashMap<>();
        for (Map.Entry<String, JsonValue> value : source.getJsonObject("system_configuration_values").entrySet()) {
            systemValues.put(value.getKey(), ((JsonString) value.getValue()).getString());
        }
        Map<String, ConfigValueInfo> userValues = new HashMap<>();
        for (Map.Entry<String, JsonValue> value : source.getJsonObject("user_configuration_values").entrySet()) {
            JsonObject item = (JsonObject) value.getValue();
            userValues.put(value.getKey(), new ConfigValueInfo(item.getJsonNumber("config_item_id").longValue(),
                    item.getString("config_value", null)));
        }
        List<DataFieldDefinition> definitions = new ArrayList<>();
        for (JsonValue json : source.getJsonArray("data_field_definitions")) {
            DataFieldDefinition definition = makeDataFieldDefinitionInstance();
            definition.load((JsonObject) json);
            definitions.add(definition);
        }
        return new AccountDataSourceInfoContainer(source.getJsonNumber("account_data_source_id").longValue(),
                systemValues, userValues, definitions);
    }
}
