package com.blueiq.datapushers;

import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.sytevio.model.datapoints.DenormalizedDataPoint;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/** Extracts the data points of one data field definition from a practice database. */
public interface IDataFieldExtractionEngine {

    /**
     * The connection belongs to the caller, which closes it after all definitions of a source.
     */
    Collection<DenormalizedDataPoint> extractDataPoints(DataFieldDefinition definition, Connection connection) throws SQLException;
}
