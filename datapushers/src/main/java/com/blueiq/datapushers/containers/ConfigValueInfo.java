package com.blueiq.datapushers.containers;

/** A user configured item of an account data source: the server's item id and its value. */
public class ConfigValueInfo {

    private final long configItemID;
    /**
     * Mutable, unlike the id, so a locally found value can replace the server's before connecting;
     * null when the server sent no config_value.
     */
    private String configValue;

    public ConfigValueInfo(long configItemID, String configValue) {
        this.configItemID = configItemID;
        this.configValue = configValue;
    }

    public long getConfigItemID() {
        return configItemID;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
