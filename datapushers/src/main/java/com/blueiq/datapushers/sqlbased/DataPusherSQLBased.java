/*
 * Specialises DataPusher for database sources: collectDataPoints delegates to a
 * DataPointCollectorSQLBased, which calls back into getConnection and
 * getDataFieldExtractionEngine. setCollector must be called before the first round, since
 * collector starts out null.
 */
package com.blueiq.datapushers.sqlbased;

import com.blueiq.datapushers.DataPusher;
import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.sytevio.model.datapoints.DenormalizedDataPoint;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/** A data pusher that reads a practice's SQL database through JDBC. */
public abstract class DataPusherSQLBased extends DataPusher {

    private DataPointCollectorSQLBased collector;

    public void setCollector(DataPointCollectorSQLBased collector) {
        this.collector = collector;
    }

    public abstract String getDBHostNameKey();

    public abstract String getDBNameKey();

    public abstract String getDBUsernameKey();

    public abstract String getDBPasswordKey();

    /**
     * Opens a connection for one account data source, and DataPointCollectorSQLBased closes it
     * after its queries.
     */
    public abstract Connection getConnection(AccountDataSourceInfoContainer accountDataSourceInfo)
            throws SQLException, ClassNotFoundException;

    @Override
    protected Collection<DenormalizedDataPoint> collectDataPoints(AccountDataSourceInfoContainer accountDataSourceInfo)
            throws SQLException, ClassNotFoundException {
        return collector.collectDataPoints(accountDataSourceInfo);
    }
}
