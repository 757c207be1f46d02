/*
 * Runs the Eaglesoft data pusher as a service on the SQL-based pusher framework, supplying its
 * field definition, the extraction engine that turns query rows into data points, and the JSON
 * encoder. The configuration-key getters name the user settings that getConnection reads to build
 * a JDBC connection string. The driver class and protocol come from system settings.
 */
package com.sytevio.datapushers.eaglesoft;

import com.blueiq.datapushers.DataPusher;
import com.blueiq.datapushers.IDataFieldExtractionEngine;
import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.DataPointCollectorSQLBased;
import com.blueiq.datapushers.sqlbased.DataPusherSQLBased;
import com.sytevio.constants.SystemDataSourceProvider;
import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;
import com.sytevio.model.datasources.eaglesoft.serialization.EaglesoftDataPointEncoder;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.boris.winrun4j.ServiceException;

import sap.jdbc4.sqlanywhere.IDriver;

public class EaglesoftDataPusher extends DataPusherSQLBased {

	public EaglesoftDataPusher() {
		// Each pusher gets its own collector, bound to this instance.
		this.setCollector( new DataPointCollectorSQLBased(this) );
	}

	@Override
	public DataFieldDefinition makeDataFieldDefinitionInstance() {
		return new EaglesoftDataFieldDefinition();
	}

	@Override
	public IDataFieldExtractionEngine getDataFieldExtractionEngine() {
		return new EaglesoftFieldExtractionEngine();
	}

	public static void main(final String[] args) {
		DataPusher pusher = new EaglesoftDataPusher();
		try {
			// serviceMain runs before the SQL Anywhere driver is registered with DriverManager. A
			// service or SQL failure is printed to standard error and main returns.
			pusher.serviceMain(args);
			Driver myDriver = new IDriver();
			DriverManager.registerDriver( myDriver );
		} catch (ServiceException e) {
			e.printStackTrace(System.err);
		} catch (SQLException e) {
			e.printStackTrace(System.err);
		}
	}

	@Override
	protected DenormalizedDataPointEncoder getDataPointJsonEncoder() {
		return new EaglesoftDataPointEncoder();
	}

	@Override
	public SystemDataSourceProvider getSystemDataSourceProviderEnum() {
		return SystemDataSourceProvider.Eaglesoft;
	}


	@Override
	public String getDBHostNameKey() {
		return "sqlanywhere_database_hostname";
	}

	@Override
	public String getDBNameKey() {
		return "sqlanywhere_database_name";
	}

	@Override
	public String getDBUsernameKey() {
		return "sqlanywhere_database_user";
	}

	@Override
	public String getDBPasswordKey() {
		return "sqlanywhere_database_password";
	}

	@Override
	public SystemDataSourceProvider getPusherSpecies() {
		return SystemDataSourceProvider.Eaglesoft;
	}

    public String getServiceName() {
        return "Blue" + SystemDataSourceProvider.Eaglesoft.toString();
    }


	@Override
	public Connection getConnection(AccountDataSourceInfoContainer accountDataSourceInfo) throws SQLException, ClassNotFoundException {
		// Host, user and password are read from user configuration under the key getters above.
		String jdbcDriverClassName =
				accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_driver_class_name");
		String jdbcProtocol =
				accountDataSourceInfo.getSystemConfigurationValues().get("jdbc_database_protocol");
		String dbHost = null, dbUser = null, dbPass = null;
		// Hostname
		if(this.getDBHostNameKey() != null)
			dbHost = accountDataSourceInfo.getUserConfigurationValues().get(this.getDBHostNameKey()).getConfigValue();
		if(dbHost == null)
			throw new RuntimeException("dbHost is not configured");
		// Username
		if(this.getDBUsernameKey() != null)
			dbUser = accountDataSourceInfo.getUserConfigurationValues().get(this.getDBUsernameKey()).getConfigValue();
		if(dbUser == null)
			throw new RuntimeException("dbUser is not configured");
		// Password
		if(this.getDBPasswordKey() != null)
			dbPass = accountDataSourceInfo.getUserConfigurationValues().get(this.getDBPasswordKey()).getConfigValue();
		if(dbPass == null)
			throw new RuntimeException("dbPass is not configured");

		// Load the proper jdbc driver class
		if(jdbcDriverClassName != null) {
			Class.forName(jdbcDriverClassName);
		}
		// For example, protocol "sqlanywhere:", host "db1", user "u" and password "p" give
		// "jdbc:sqlanywhere:host=db1:2638;uid=u;pwd=p", so the protocol must carry its own
		// trailing separator.
		final String jdbcConnectionString = "jdbc:" + jdbcProtocol + "host=" + dbHost + ":2638;uid=" + dbUser + ";pwd=" + dbPass ;
		Connection newDatabaseConnection = DriverManager.getConnection(jdbcConnectionString);
		return newDatabaseConnection;
	}
}
