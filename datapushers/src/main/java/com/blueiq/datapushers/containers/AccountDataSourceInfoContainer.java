/*
 * Holds one account data source as DataPusher.toAccountDataSourceInfo builds it from the server's
 * answer, and passes it to collectDataPoints. The constructor stores the given maps and list by
 * reference, so the getters return those same objects and any change to them is seen by every
 * holder.
 */
package com.blueiq.datapushers.containers;

import java.util.List;
import java.util.Map;

/** One account data source as the server describes it. */
public class AccountDataSourceInfoContainer {

    private final long accountDataSourceID;
    private final Map<String, String> systemConfigurationValues;
    private final Map<String, ConfigValueInfo> userConfigurationValues;
    /**
     * Kept in server order, and DataPointCollectorSQLBased queries the definitions in this order.
     */
    private final List<DataFieldDefinition> dataFieldDefinitions;

    public AccountDataSourceInfoContainer(long accountDataSourceID, Map<String, String> systemConfigurationValues,
            Map<String, ConfigValueInfo> userConfigurationValues, List<DataFieldDefinition> dataFieldDefinitions) {
        this.accountDataSourceID = accountDataSourceID;
        this.systemConfigurationValues = systemConfigurationValues;
        this.userConfigurationValues = userConfigurationValues;
        this.dataFieldDefinitions = dataFieldDefinitions;
    }

    public long getAccountDataSourceID() {
        return accountDataSourceID;
    }

    public Map<String, String> getSystemConfigurationValues() {
        return systemConfigurationValues;
    }

    public Map<String, ConfigValueInfo> getUserConfigurationValues() {
        return userConfigurationValues;
    }

    public List<DataFieldDefinition> getDataFieldDefinitions() {
        return dataFieldDefinitions;
    }
}
