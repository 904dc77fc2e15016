/*
 * Holds a back-press handler and a delete-press handler in final fields, which SiemActivity.config
 * copies into its own fields. Either may be null, and a null handler hides the matching action bar
 * icon.
 */
package com.bravevo.softensiemandroid.views;

public class ConfigActions {
    private final ConfigActionBackPress configActionBackPress;
    private final ConfigActionDeletePress configActionDeletePress;

    public ConfigActions(ConfigActionBackPress configActionBackPress, ConfigActionDeletePress configActionDeletePress) {

        this.configActionBackPress = configActionBackPress;
        this.configActionDeletePress = configActionDeletePress;
    }

    public ConfigActionBackPress getConfigActionBackPress() {
        return configActionBackPress;
    }

    public ConfigActionDeletePress getConfigActionDeletePress() {
        return configActionDeletePress;
    }
}
