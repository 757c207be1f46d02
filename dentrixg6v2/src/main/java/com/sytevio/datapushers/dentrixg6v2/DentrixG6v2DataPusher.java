/*
 * Runs the Dentrix G6v2 pusher as a service, supplying the SQL-based base class with its field
 * definitions, extraction engine, encoder and configuration key names, and opening database
 * connections from the account's configuration values. Before each connection it looks for a
 * one-line connection string file under the execution home directory; any UID, PWD, Database, port
 * or host entries there overwrite the matching config objects in place. Those changed values are
 * posted to the server on one shared background thread. The file is deleted only after the server
 * reports success, so until then every connection attempt re-reads it and sends again.
 */
package com.sytevio.datapushers.dentrixg6v2;

import com.blueiq.datapushers.DataPusher;
import com.blueiq.datapushers.IDataFieldExtractionEngine;
import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.blueiq.datapushers.containers.ConfigValueInfo;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.DataPointCollectorSQLBased;
import com.blueiq.datapushers.sqlbased.DataPusherSQLBased;
import com.sytevio.communication.BlueClientHTTPCommunication;
import com.sytevio.communication.messages.BlueMessageServerResultToClient;
import com.sytevio.communication.messages.BlueResultCode;
import com.sytevio.constants.SystemDataSourceProvider;
import com.sytevio.installedapps.InstalledAppLogger;
import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;
import com.sytevio.model.datasources.dentrix.serialization.DentrixDataPointEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.boris.winrun4j.ServiceException;

public class DentrixG6v2DataPusher extends DataPusherSQLBased {

    //Object on which to lock when validating the File-based connection string
    private Object checkConnectionStringLock = new Object();

    /**
     * Registers a SQL-based collector bound to this pusher, so it is in place before main calls
     * serviceMain.
     */
    public DentrixG6v2DataPusher() {
        setCollector(new DataPointCollectorSQLBased(this));        
    }
    
    
    @Override
    public DataFieldDefinition makeDataFieldDefinitionInstance() {
        return new DentrixG6v2DataFieldDefinition();
    }

    @Override
    public IDataFieldExtractionEngine getDataFieldExtractionEngine() {
        return new DentrixG6v2FieldExtractionEngine();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Service failures are only printed to standard error; main then returns normally.
        DataPusher pusher = new DentrixG6v2DataPusher();
        try {
            pusher.serviceMain(args);
        } catch (ServiceException ex) {
            ex.printStackTrace(System.err);
        }        
    }
 
    @Override
    protected DenormalizedDataPointEncoder getDataPointJsonEncoder() {
        return new DentrixDataPointEncoder();
    }    

    @Override
    public SystemDataSourceProvider getSystemDataSourceProviderEnum() {
        return SystemDataSourceProvider.DentrixG6v2;
    }

    /**
     * The four key getters name entries in the account's user configuration values, read by
     * getConnection and overwritten by the file check; the port key is written out in those
     * methods instead of coming from a getter.
     */
    @Override
    public String getDBHostNameKey() {
        return "ctree_database_hostname"; 
    }

    @Override
    public String getDBNameKey() {
        return "ctree_database_name"; 
    }

    @Override
    public String getDBUsernameKey() {
        return "database_user_name"; 
    }

    @Override
    public String getDBPasswordKey() {
        return "database_password"; 
    }

    @Override
    public SystemDataSourceProvider getPusherSpecies() {
        return SystemDataSourceProvider.DentrixG6v2;
    }


    @Override
    public String getServiceName() {
        return "Blue" + SystemDataSourceProvider.DentrixG6v2.toString();
    }    

    /**
     * Builds a JDBC URL from system values (driver class, protocol) and user values (host, port,
     * database, user, password), after first applying any file-based overrides so they take effect
     * on this same connection. Each user value that resolves to null aborts with a
     * RuntimeException, and the driver class is loaded only when one is configured. Every call
     * opens a new connection, which the caller must close.
     */
    @Override
    public Connection getConnection(AccountDataSourceInfoContainer accountDataSourceInfo) throws SQLException, ClassNotFoundException {
        
        // The file check must run first and under the lock because it mutates the same
        // ConfigValueInfo objects that are read below.
        synchronized(checkConnectionStringLock) {
            checkForUpdatedConfigValuesInConnectionStringFile(accountDataSourceInfo);
        }
        
        String jdbcDriverClassName = accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_driver_class_name");
        String jdbcProtocol = accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_database_protocol");
        
        String dbHost = null;
        if( getDBHostNameKey() != null)
            dbHost = accountDataSourceInfo.getUserConfigurationValues().get(getDBHostNameKey()).getConfigValue();
        if( dbHost == null ) 
            throw new RuntimeException("dbHost is not configured");        

        String dbName = null;
        if( getDBNameKey() != null) 
            dbName = accountDataSourceInfo.getUserConfigurationValues().get(getDBNameKey()).getConfigValue();
        if( dbName == null ) 
            throw new RuntimeException("dbName is not configured");

        String dbUser = null;
        if( getDBUsernameKey() != null) 
            dbUser = accountDataSourceInfo.getUserConfigurationValues().get(getDBUsernameKey()).getConfigValue();
        if( dbUser == null ) 
            throw new RuntimeException("dbUser is not configured");

        String dbPass = null;
        if( getDBPasswordKey() != null)
            dbPass = accountDataSourceInfo.getUserConfigurationValues().get(getDBPasswordKey()).getConfigValue();
        
        if( dbPass == null ) 
            throw new RuntimeException("dbPass is not configured");

        // Loading the class lets its driver register with DriverManager; with no class name
        // configured, DriverManager has to find a suitable driver by itself.
        if( jdbcDriverClassName != null)
            Class.forName(jdbcDriverClassName);

        // The port key is fixed rather than taken from a getter and has no null-key guard; it is
        // the same key the file's port entry overwrites.
        String dbPort = accountDataSourceInfo.getUserConfigurationValues().get("ctree_database_server_port").getConfigValue();
        if( dbPort == null) 
            throw new RuntimeException("dbPort is not configured");       

        // jdbc:<protocol>:<port>@<host>:<database>
        String jdbcConnectionString = "jdbc:" + jdbcProtocol + ":" + dbPort + "@" + dbHost + ":" + dbName;

        // For example, protocol P, port 6597, host srv and database dent give the URL
        // jdbc:P:6597@srv:dent.
        Connection newDatabaseConnection = DriverManager.getConnection(jdbcConnectionString, dbUser, dbPass);
        
        return newDatabaseConnection;
    }    

    
    /**
     * Reads override values from the connection string file, writes them straight into the
     * account's ConfigValueInfo objects, and queues them for upload. Any exception while reading
     * or parsing is logged and swallowed, and entries applied before the failure are still sent.
     */
    private void checkForUpdatedConfigValuesInConnectionStringFile(AccountDataSourceInfoContainer accountDataSourceInfo) {        
        
        File newConStrFile = new File(newConnectionStringFilePath());
        
        InstalledAppLogger.write("Checking for updated config values in a new connection string file: " + newConStrFile.getAbsolutePath(), Thread.currentThread().getId(), 3);
        
        // With no file there is nothing to override, so the server-supplied values stand.
        if( !newConStrFile.exists() ) {
            InstalledAppLogger.write("No new connection string file was found so using values received from server", Thread.currentThread().getId(), 3);
            return;
        }
        
        // Placeholder so the fatal log below still has text when reading the file itself fails.
        String fileBasedConStr = "Not loaded yet";
        //This map is populated with the items found in the new connection string file. 
        //When this map is empty, no changes are pushed to the server
        Map<String, ConfigValueInfo> changedUserConfigs = new HashMap<>();
        
        InstalledAppLogger.write("New connection string file found, attempting to load and parse...", Thread.currentThread().getId(), 3);
        
        try {
            // Load the new update to the connection string file
            fileBasedConStr = getNewConnectionStringFromFile(newConStrFile);
            InstalledAppLogger.write("Loaded connection string '" + maskPassword(fileBasedConStr) + "'", Thread.currentThread().getId(), 3);
            
            //Split the connection string on ;
            String[] conStrParts = fileBasedConStr.split(";");        
            
            for (String part : conStrParts) { 
                // The limit of 2 keeps any further = inside the value. A part with no = yields one
                // element, so reading the value throws and parsing ends in the catch below.
                String[] partParts = part.split("=", 2);
                String field = partParts[0];
                String value = partParts[1];

                //The conditions here are used to extract the items from the connection string, 
                //if each condition is found to be true, it is assumed that the item represents 
                //the corresponding value stored in the runtime configuration received from the server.
                ConfigValueInfo valueInfo;
                // Unrecognised field names are ignored; a repeated field updates the same object
                // again, so its last occurrence wins.
                if( field.equalsIgnoreCase("UID")) {//New username value?
                    valueInfo = accountDataSourceInfo.getUserConfigurationValues().get(getDBUsernameKey());
                    InstalledAppLogger.write("Using file-based connection string to change value for " + getDBUsernameKey() + " from '" + valueInfo.getConfigValue() + "' to '" + value + "'", Thread.currentThread().getId(), 3);
                    valueInfo.setConfigValue(value);
                    changedUserConfigs.put(getDBUsernameKey(), valueInfo);
                }
                else if( field.equalsIgnoreCase("PWD")) {//New password value?                    
                    valueInfo = accountDataSourceInfo.getUserConfigurationValues().get(getDBPasswordKey());
                    // Only the key name is logged here, never the old or new password.
                    InstalledAppLogger.write("Using file-based connection string to change value for " + getDBPasswordKey(), Thread.currentThread().getId(), 3);
                    valueInfo.setConfigValue(value);
                    changedUserConfigs.put(getDBPasswordKey(), valueInfo);
                }
                else if( field.equalsIgnoreCase("Database")) { //New DB name value?
                    valueInfo = accountDataSourceInfo.getUserConfigurationValues().get(getDBNameKey());
                    InstalledAppLogger.write("Using file-based connection string to change value for " + getDBNameKey() + " from '" + valueInfo.getConfigValue() + "' to '" + value + "'", Thread.currentThread().getId(), 3);
                    valueInfo.setConfigValue(value);
                    changedUserConfigs.put(getDBNameKey(), valueInfo);
                }
                else if( field.equalsIgnoreCase("port")) {//New port value?
                    valueInfo = accountDataSourceInfo.getUserConfigurationValues().get("ctree_database_server_port");
                    InstalledAppLogger.write("Using file-based connection string to change value for ctree_database_server_port from '" + valueInfo.getConfigValue() + "' to '" + value + "'", Thread.currentThread().getId(), 3);
                    valueInfo.setConfigValue(value);
                    changedUserConfigs.put("ctree_database_server_port", valueInfo);
                }
                else if( field.equalsIgnoreCase("host")) {//Hostname value?
                    valueInfo = accountDataSourceInfo.getUserConfigurationValues().get(getDBHostNameKey());
                    InstalledAppLogger.write("Using file-based connection string to change value for " + getDBHostNameKey() + " from '" + valueInfo.getConfigValue() + "' to '" + value + "'", Thread.currentThread().getId(), 3);
                    valueInfo.setConfigValue(value);
                    changedUserConfigs.put(getDBHostNameKey(), valueInfo);
                }                
            }
        }
        catch(Exception ex) {
            // maskPassword hides the PWD value before the string reaches the log.
            InstalledAppLogger.writeFatal(ex, "Error while trying to get new username/password from connection string file", maskPassword(fileBasedConStr));
        }        
                
        //If the map is not empty, then there are new changes to be pushed to the server
        if( changedUserConfigs.size() > 0) {
            //This consumer deletes the new connection string file 
            //after the server acknowledges the receipt of the new config.
            sendConfigChangesToServer(changedUserConfigs, accountDataSourceInfo.getAccountDataSourceID(), new Consumer<BlueResultCode>() {
                @Override
                public void accept(BlueResultCode resultCode) {
                    // If the server fails or cannot be reached, the file stays, and the next
                    // connection re-reads it and sends the values again.
                    if (resultCode == BlueResultCode.Success) {
                        //Delete the new connection string so we can revert to Server sourced values immediately
                        newConStrFile.delete();
                    }
                }
            });
        }
    }
    
    //Hides the PWD value of a connection string so it can be logged
    private static String maskPassword(String conStr) {
        // Example: UID=a;pwd=x;Database=d becomes UID=a;pwd=****;Database=d. The match ignores
        // case, keeps the original key text through group 1, and replaces everything up to the
        // next ; or the end.
        if( conStr == null)
            return null;
        return conStr.replaceAll("(?i)(PWD=)[^;]*", "$1****");
    }
    
    /**
     * Only the first line is read. An empty file yields null, which makes the caller's split
     * throw, and that error is logged there. The reader is closed in finally even when reading
     * fails.
     */
    private static String getNewConnectionStringFromFile(File conStrFile) throws IOException {        
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(conStrFile)));
        try {
            String fileLine = in.readLine();
            return fileLine;
        }
        finally {
            in.close();
        }
    }
    
    private String newConnectionStringFilePath() {
        // Resolves to the execution home directory, then prereqs, then new_connection_string.ctr,
        // joined with the platform separator.
        return getExecutionHomeDirectory() + File.separator + "prereqs" + File.separator + "new_connection_string.ctr";
    }
    
    
    /**
     * Static, so every pusher instance in the JVM shares one worker; uploads run one at a time in
     * submission order, at one step below normal priority.
     */
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread theThread = new Thread(task);
            theThread.setDaemon(true); //so it does not keep the JVM alive
            theThread.setPriority(Thread.NORM_PRIORITY - 1);
            return theThread;
        }
    });    

    /**
     * Returns at once, while the upload and its callback run on the pool thread. A
     * ConnectException is logged at a lower severity than other errors, and neither kind reaches
     * getConnection.
     */
    private void sendConfigChangesToServer(Map<String, ConfigValueInfo> changedUserConfigs, long accountDataSourceID, Consumer<BlueResultCode> callback) {
        if( changedUserConfigs.size() > 0)
            //Submit the change update to the pool thread
            threadPool.submit(() -> {
                try {
                    sendUserConfigUpdatesToServer(changedUserConfigs, accountDataSourceID, callback);                
                } catch (ConnectException ex) {
                    InstalledAppLogger.write(ex, 1);
                } catch (Exception ex) {            
                    InstalledAppLogger.writeFatal(ex);            
                }        
            });
    }    
    
    /**
     * Builds a payload such as {"account_data_source_id": 42,
     * "account_data_source_user_configured_prerequisite_items": {"17": "dent"}}, keyed by each
     * item's config item ID rather than its key name, and signs it with the configured bot name
     * and server auth key. A result other than Success throws, so the callback only ever receives
     * Success.
     */
    private void sendUserConfigUpdatesToServer(Map<String, ConfigValueInfo> changedUserConfigs, long accountDataSourceID, Consumer<BlueResultCode> callback) throws ConnectException {        
        
        JsonObjectBuilder payloadBuilder = Json.createObjectBuilder();
        payloadBuilder.add("account_data_source_id", accountDataSourceID);        
        JsonObjectBuilder configItemsBuilder = Json.createObjectBuilder();
        for(String key : changedUserConfigs.keySet()) {            
            ConfigValueInfo valueInfo = changedUserConfigs.get(key);
            configItemsBuilder.add(String.valueOf(valueInfo.getConfigItemID()), valueInfo.getConfigValue());
        }
        payloadBuilder.add("account_data_source_user_configured_prerequisite_items", configItemsBuilder);
        
        JsonObject payload = payloadBuilder.build();
                
        String url = getConfigurationManager().getConfiguration().getServerHttpsURI().toString();
        String botName = getConfigurationManager().getConfiguration().getBotName();
        String signingKey = getConfigurationManager().getConfiguration().getServerAuthKey();
            
        BlueMessageServerResultToClient response = BlueClientHTTPCommunication.sendMessage(url, "UpdateAccountDataSourceUserConfiguredPrerequisiteItems", payload, botName, signingKey, InstalledAppLogger.getLogfile());
        
        if( response.getResultCode() != BlueResultCode.Success)
            throw new RuntimeException(response.getOperationName() + " request to server failed with: " + response.getResultCode());       
        
        if( callback != null)
            callback.accept(response.getResultCode()); 
    }    
    
}
