/*
 * Stand-in for SQL Anywhere's JDBC driver (not served), used by Eaglesoft: accepts
 * jdbc:sqlanywhere:host=HOST:PORT;uid=USER;pwd=PASSWORD and hands on to MariaDB at HOST:PORT.
 */
package sap.jdbc4.sqlanywhere;

import com.blueiq.standin.MariaDbHandOnDriver;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Keeps only host, uid and pwd, dropping other parameters such as DBN or UserID, which SQL
 * Anywhere's own driver honors.
 */
public class IDriver extends MariaDbHandOnDriver {

    static {
        try {
            DriverManager.registerDriver(new IDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public IDriver() {
        super("jdbc:sqlanywhere:");
    }

    @Override
    protected String toMariaDbUrl(String rest, Properties info) throws SQLException {
        String hostAndPort = null;
        for (String parameter : rest.split(";")) {
            String[] nameAndValue = parameter.split("=", 2);
            String name = nameAndValue[0].trim().toLowerCase();
            if (nameAndValue.length < 2) {
                continue;
            } else if (name.equals("host")) {
                hostAndPort = nameAndValue[1];
            } else if (name.equals("uid")) {
                info.setProperty("user", nameAndValue[1]);
            } else if (name.equals("pwd")) {
                info.setProperty("password", nameAndValue[1]);
            }
        }
        if (hostAndPort == null) {
            throw new SQLException("Expected host=HOST:PORT in the URL");
        }
        return "jdbc:mariadb://" + hostAndPort + "/";
    }
}
