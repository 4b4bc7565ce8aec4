/*
 * A choice that also carries a name and a type. Its JSON constructor first runs Choice's, which
 * parses text, value and any further "option" from the same object, so options can nest.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceOption extends Choice {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ChoiceOption() {
    }

    public ChoiceOption(JSONObject choiceOption) {
        super(choiceOption);
        // Name is read before type, so a missing name also leaves type null.
        try {
            setName(choiceOption.getString("name"));
            setType(choiceOption.getString("type"));
        } catch (JSONException e) {
        }
    }
}
