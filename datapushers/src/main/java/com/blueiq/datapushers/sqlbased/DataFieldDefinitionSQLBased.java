package com.blueiq.datapushers.sqlbased;

import com.blueiq.datapushers.containers.DataFieldDefinition;

import javax.json.JsonObject;

/** A data field definition whose data points come from a database query. */
public class DataFieldDefinitionSQLBased extends DataFieldDefinition {

    private String query;

    public String getQuery() {
        return query;
    }

    @Override
    public void load(JsonObject json) {
        // Base fields load first; a missing or non-string query throws just like data_point_type.
        super.load(json);
        query = json.getString("query");
    }
}
