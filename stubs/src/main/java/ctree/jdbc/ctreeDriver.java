/*
 * Stand-in for the c-tree JDBC driver (not served), named by the Blue server's jdbc_driver_class_name
 * for Dentrix: accepts jdbc:ctree:PORT@HOST:DATABASE and hands on to MariaDB at HOST:PORT/DATABASE.
 */
package ctree.jdbc;

import com.blueiq.standin.MariaDbHandOnDriver;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ctreeDriver extends MariaDbHandOnDriver {

    static {
        try {
            DriverManager.registerDriver(new ctreeDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public ctreeDriver() {
        super("jdbc:ctree:");
    }

    @Override
    protected String toMariaDbUrl(String rest, Properties info) throws SQLException {
        int at = rest.indexOf('@');
        int colon = rest.indexOf(':', at);
        if (at < 0 || colon < 0) {
            throw new SQLException("Expected jdbc:ctree:PORT@HOST:DATABASE");
        }
        return "jdbc:mariadb://" + rest.substring(at + 1, colon) + ":" + rest.substring(0, at) + "/" + rest.substring(colon + 1);
    }
}
