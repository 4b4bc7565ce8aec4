/*
 * Holds one configuration entry (name, alias and whether it is required) read from a JSON object,
 * and is Serializable so it can be stored or passed whole.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigItem implements Serializable {

    private String name, alias;
    private boolean required;

    /**
     * Keys are read in the order ismust, name, alias. The first missing one prints a stack trace
     * and leaves itself and the rest at their defaults, false or null.
     */
    public ConfigItem(JSONObject json) {
        try {
            setRequired(json.getBoolean("ismust"));
            setName(json.getString("name"));
            setAlias(json.getString("alias"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ConfigItem() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isRequired() {
        return required;
    }
}
