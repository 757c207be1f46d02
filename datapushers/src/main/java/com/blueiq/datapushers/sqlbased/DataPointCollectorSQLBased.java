/*
 * Gathers all data points of one account data source by opening a single connection from the
 * pusher and running each data field definition through the pusher's extraction engine on it,
 * appending the results in definition order. The connection closes after the last definition or at
 * the first failure, and one failing definition discards the points gathered so far, because the
 * exception leaves before the return.
 */
package com.blueiq.datapushers.sqlbased;

import com.blueiq.datapushers.IDataFieldExtractionEngine;
import com.blueiq.datapushers.containers.AccountDataSourceInfoContainer;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.sytevio.model.datapoints.DenormalizedDataPoint;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/** Collects the data points of an account data source: one connection, each definition's query. */
public class DataPointCollectorSQLBased {

    private final DataPusherSQLBased dataPusher;

    public DataPointCollectorSQLBased(DataPusherSQLBased dataPusher) {
        this.dataPusher = dataPusher;
    }

    public Collection<DenormalizedDataPoint> collectDataPoints(AccountDataSourceInfoContainer accountDataSourceInfo)
            throws SQLException, ClassNotFoundException {
        Collection<DenormalizedDataPoint> dataPoints = new ArrayList<>();
        IDataFieldExtractionEngine engine = dataPusher.getDataFieldExtractionEngine();
        try (Connection connection = dataPusher.getConnection(accountDataSourceInfo)) {
            for (DataFieldDefinition definition : accountDataSourceInfo.getDataFieldDefinitions()) {
                dataPoints.addAll(engine.extractDataPoints(definition, connection));
            }
        }
        return dataPoints;
    }
}
