/*
 * Sets up the SQL-based data pusher for Open Dental. It wires a SQL-based collector and supplies
 * this module's field-definition type, extraction engine and data-point encoder. It also names the
 * user-configuration keys that hold the database settings. main builds the pusher and hands the
 * command-line arguments to serviceMain. getConnection reads the driver class and protocol from
 * the system configuration values and the host, database name, user and password from the user
 * configuration values, then opens a JDBC connection.
 */
package com.sytevio.datapushers.opendental;

import com.blueiq.datapushers.DataPusher;
import com.blueiq.datapushers.IDataFieldExtractionEngine;
import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.blueiq.datapushers.containers.ConfigValueInfo;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.DataPointCollectorSQLBased;
import com.blueiq.datapushers.sqlbased.DataPusherSQLBased;
import com.sytevio.constants.SystemDataSourceProvider;
import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;
import com.sytevio.model.datasources.opendental.serialization.OpenDentalDataPointEncoder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.boris.winrun4j.ServiceException;

public class OpenDentalDataPusher extends DataPusherSQLBased {

	public OpenDentalDataPusher() {
		super();
		// The collector is handed this pusher instance, so it works through this class's
		// overrides.
		setCollector(new DataPointCollectorSQLBased(this));
	}

	@Override
	public DataFieldDefinition makeDataFieldDefinitionInstance() {
		return new OpenDentalDataFieldDefinition();
	}

	@Override
	public IDataFieldExtractionEngine getDataFieldExtractionEngine() {
		// A new engine is created on each call.
		return new OpenDentalFieldExtractionEngine();
	}


  public static void main(String[] args) {
  	DataPusher pusher = new OpenDentalDataPusher();
  	
    try {
	    // A ServiceException is printed to stderr and not rethrown, so main still returns
	    // normally.
	    pusher.serviceMain(args);
    } catch (ServiceException ex) {
	    ex.printStackTrace(System.err);
    }
  }
  
  protected DenormalizedDataPointEncoder getDataPointJsonEncoder() {
  	// A new encoder instance is returned on each call.
  	return new OpenDentalDataPointEncoder();
  }

	@Override
  public SystemDataSourceProvider getSystemDataSourceProviderEnum() {
	  return SystemDataSourceProvider.Open_Dental;
  }
	
	/**
	 * These four keys name user-configuration entries, and getConnection looks up each one.
	 */
	@Override
  public String getDBHostNameKey() {
		return "mysql_database_hostname";
  }
	
	@Override
  public String getDBNameKey() {
		return "mysql_database_name";
  }

	@Override
  public String getDBUsernameKey() {
		return "mysql_database_user";
  }

	@Override
  public String getDBPasswordKey() {
		return "mysql_database_password";
  }

	@Override
  public SystemDataSourceProvider getPusherSpecies() {
	  // Returns the same constant as getSystemDataSourceProviderEnum.
	  return SystemDataSourceProvider.Open_Dental;
  }

  public String getServiceName() {
  	return "Blue" + SystemDataSourceProvider.Open_Dental.toString();
  }
  
	
	@Override
	public Connection getConnection(AccountDataSourceInfoContainer accountDataSourceInfo)  throws SQLException, ClassNotFoundException {
		// Only the four user-supplied values are checked for null here; the driver class and
		// protocol are used as found.
		String jdbcDriverClassName = accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_driver_class_name");
		String jdbcProtocol = accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_database_protocol");
				
		String dbHost = null;
		if (getDBHostNameKey() != null)
			dbHost = accountDataSourceInfo.getUserConfigurationValues().get(getDBHostNameKey()).getConfigValue();
		// A missing value stops the method with a RuntimeException before any driver is loaded or
		// connection attempted.
		if (dbHost == null)
			throw new RuntimeException("dbHost is not configured");
		
		String dbName = null;
		if (getDBNameKey() != null)
			dbName = accountDataSourceInfo.getUserConfigurationValues().get(getDBNameKey()).getConfigValue();
		if (dbName == null)
			throw new RuntimeException("dbName is not configured");
				
		String dbUser = null;
		if (getDBUsernameKey() != null)
			dbUser = accountDataSourceInfo.getUserConfigurationValues().get(getDBUsernameKey()).getConfigValue();
		if (dbUser == null)
			throw new RuntimeException("dbUser is not configured");
		
		String dbPass = null;
		if (getDBPasswordKey() != null)
			dbPass = accountDataSourceInfo.getUserConfigurationValues().get(getDBPasswordKey()).getConfigValue();
		if (dbPass == null)
			throw new RuntimeException("dbPass is not configured");
		
		// Loading the class lets a JDBC driver register itself with DriverManager; with no class
		// name, DriverManager must find a driver on its own.
		if (jdbcDriverClassName != null)
			Class.forName(jdbcDriverClassName);

		String jdbcConnectionString = "jdbc:" + jdbcProtocol + "//" + dbHost + "/" + dbName;
		Connection newDatabaseConnection = DriverManager.getConnection(jdbcConnectionString, dbUser, dbPass);
		return newDatabaseConnection;
	}
	
}
