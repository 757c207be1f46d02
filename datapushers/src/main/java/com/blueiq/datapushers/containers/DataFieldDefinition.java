package com.blueiq.datapushers.containers;

import javax.json.JsonObject;

/** What the server says to collect for one data point type. */
public class DataFieldDefinition {

    private String dataPointType;

    public String getDataPointType() {
        return dataPointType;
    }

    /** Takes this definition's fields from the server's JSON. */
    public void load(JsonObject json) {
        // A missing or non-string data_point_type throws, failing this account data source.
        dataPointType = json.getString("data_point_type");
    }
}
