/*
 * Base of the stand-in JDBC drivers (c-tree, SQL Anywhere): each turns its product's URL into a
 * MariaDB Connector/J URL and hands the connection on to MariaDB, which holds the sample databases.
 */
package com.blueiq.standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class MariaDbHandOnDriver implements Driver {

    private final String urlPrefix;

    protected MariaDbHandOnDriver(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    /** Turns the part of the URL after its prefix into a MariaDB URL; may add "user" and "password" to info. */
    protected abstract String toMariaDbUrl(String rest, Properties info) throws SQLException;

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties handedOn = new Properties();
        handedOn.putAll(info);
        return DriverManager.getConnection(toMariaDbUrl(url.substring(urlPrefix.length()), handedOn), handedOn);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(urlPrefix);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
