/*
 * Adapts the generic SQL-based pusher to the Dentrix G5 data source. It supplies the collector,
 * the field definition type, the extraction engine and the JSON encoder, and names the
 * configuration keys used to reach the database. getConnection builds a JDBC URL from an account's
 * settings: host, database name and port come from the user configuration, while driver class,
 * protocol, username and password come from the system configuration.
 */
package com.sytevio.datapushers.dentrixg5;

import com.blueiq.datapushers.DataPusher;
import com.blueiq.datapushers.IDataFieldExtractionEngine;
import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.DataPointCollectorSQLBased;
import com.blueiq.datapushers.sqlbased.DataPusherSQLBased;
import com.sytevio.constants.SystemDataSourceProvider;
import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;
import com.sytevio.model.datasources.dentrix.serialization.DentrixDataPointEncoder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.boris.winrun4j.ServiceException;

public class DentrixG5DataPusher extends DataPusherSQLBased
{
  /**
   * The collector is built with a reference back to this pusher, so each pusher instance gets its
   * own collector.
   */
  public DentrixG5DataPusher()
  {
    // We will instantiate the Collector in the Constructor.
    this.setCollector(new DataPointCollectorSQLBased(this));
  }

  @Override
  public DataFieldDefinition makeDataFieldDefinitionInstance()
  {
    // Returns a new definition on each call, never a shared one.
    return new DentrixG5DataFieldDefinition();
  }

  @Override
  public IDataFieldExtractionEngine getDataFieldExtractionEngine()
  {
    return new DentrixG5FieldExtractionEngine();
  }

  /**
   * This will allow us to run this data pusher (from the
   * command line, or from eclipse) for debugging.
   *
   * @param args command line argument array
   */
  public static void main(String[] args)
  {
    DataPusher pusher = new DentrixG5DataPusher();
    try
    {
      // A ServiceException is printed to standard error and main then returns normally.
      pusher.serviceMain(args);
    }
    catch (ServiceException ex)
    {
      ex.printStackTrace(System.err);
    }
  }

  @Override
  protected DenormalizedDataPointEncoder getDataPointJsonEncoder()
  {
    return new DentrixDataPointEncoder();
  }

  @Override
  public SystemDataSourceProvider getSystemDataSourceProviderEnum()
  {
    return SystemDataSourceProvider.DentrixG5;
  }

  @Override
  public String getDBHostNameKey()
  {
    return "ctree_database_hostname";
  }

  @Override
  public String getDBNameKey()
  {
    return "ctree_database_name";
  }

  @Override
  public String getDBUsernameKey()
  {
    return "api_username";
  }

  @Override
  public String getDBPasswordKey()
  {
    return "api_password";
  }

  @Override
  public SystemDataSourceProvider getPusherSpecies()
  {
    return SystemDataSourceProvider.DentrixG5;
  }

  @Override
  public String getServiceName()
  {
    // The name is "Blue" followed by the enum constant's toString text.
    return "Blue" + SystemDataSourceProvider.DentrixG5.toString();
  }

  @Override
  public Connection getConnection(AccountDataSourceInfoContainer accountDataSourceInfo) throws SQLException, ClassNotFoundException
  {
    // Driver class and protocol may both be null here; the protocol is never checked, so a missing
    // one appears as the text "null" in the URL.
    String jdbcDriverClassName = accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_driver_class_name");
    String jdbcProtocol = accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_database_protocol");
    String dbHost = null;
    if (this.getDBHostNameKey() != null)
    {
      // A missing map entry throws NullPointerException on this line; the check below only catches
      // an entry whose value is null.
      dbHost = accountDataSourceInfo.getUserConfigurationValues().get(this.getDBHostNameKey()).getConfigValue();
    }
    if (dbHost == null)
    {
      throw new RuntimeException("dbHost is not configured");
    }
    String dbName = null;
    if (this.getDBNameKey() != null)
    {
      dbName = accountDataSourceInfo.getUserConfigurationValues().get(this.getDBNameKey()).getConfigValue();
    }
    if (dbName == null)
    {
      throw new RuntimeException("dbName is not configured");
    }
    String dbUser = null;
    if (this.getDBUsernameKey() != null)
    {
      // Username and password come from system configuration values, unlike host and database
      // name.
      dbUser = accountDataSourceInfo.getSystemConfigurationValues().get(this.getDBUsernameKey());
    }
    if (dbUser == null)
    {
      throw new RuntimeException("dbUser is not configured");
    }
    String dbPass = null;
    if (this.getDBPasswordKey() != null)
    {
      dbPass = accountDataSourceInfo.getSystemConfigurationValues().get(this.getDBPasswordKey());
    }
    if (dbPass == null)
    {
      throw new RuntimeException("dbPass is not configured");
    }
    if (jdbcDriverClassName != null)
    {
      // Loading the class by name runs its static initialiser so the driver can register itself
      // with DriverManager; if no name is configured, DriverManager must find a driver by itself.
      Class.forName(jdbcDriverClassName);
    }

    String dbPort = accountDataSourceInfo.getUserConfigurationValues().get("ctree_database_server_port").getConfigValue();
    if (dbPort == null)
    {
      throw new RuntimeException("dbPort is not configured");
    }
    // For example, protocol "ctree", port "6597", host "db1" and database "DENTRIX" give
    // "jdbc:ctree:6597@db1:DENTRIX".
    String jdbcConnectionString = "jdbc:" + jdbcProtocol + ":" + dbPort + "@" + dbHost + ":" + dbName;
    // The caller receives an open connection and is responsible for closing it.
    Connection newDatabaseConnection = DriverManager.getConnection(jdbcConnectionString, dbUser, dbPass);
    return newDatabaseConnection;
  }
}
