/*
 * Wraps a ConfigLoader in an Event named CONFIG_EVENT, where getData returns the same loader as
 * getConfig.
 */
package net.zenrifen.widgets.event;

import net.zenrifen.widgets.config.ConfigLoader;

public class ConfigEvent implements  Event{

    private final ConfigLoader config;

    public ConfigEvent(ConfigLoader config) {
        this.config = config;
    }

    public String getName() {
        return "CONFIG_EVENT";
    }

    /**
     * Typed as Object because the class implements the raw Event type.
     */
    public Object getData() {
        return getConfig();
    }

    public ConfigLoader getConfig() {
        return config;
    }
}
