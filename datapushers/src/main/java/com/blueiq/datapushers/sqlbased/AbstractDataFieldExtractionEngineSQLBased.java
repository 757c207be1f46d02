/*
 * Runs the query carried by a definition on the given connection and leaves the conversion of rows
 * to subclasses. The statement and result set close as soon as convertResultsToDataPoints returns
 * or throws, so it must read every row it needs before returning.
 */
package com.blueiq.datapushers.sqlbased;

import com.blueiq.datapushers.IDataFieldExtractionEngine;
import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.sytevio.model.datapoints.DenormalizedDataPoint;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/** Runs a definition's query and hands its rows to the product's conversion into data points. */
public abstract class AbstractDataFieldExtractionEngineSQLBased implements IDataFieldExtractionEngine {

    @Override
    public Collection<DenormalizedDataPoint> extractDataPoints(DataFieldDefinition definition, Connection connection)
            throws SQLException {
        try (Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(((DataFieldDefinitionSQLBased) definition).getQuery())) {
            return convertResultsToDataPoints(definition, resultSet);
        }
    }

    public abstract Collection<DenormalizedDataPoint> convertResultsToDataPoints(DataFieldDefinition dataFieldDefinition,
            ResultSet resultSet) throws SQLException;
}
