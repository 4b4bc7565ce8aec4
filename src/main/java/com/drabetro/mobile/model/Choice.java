/*
 * Parses one selectable choice from JSON: its display text, its value, and an optional nested
 * ChoiceOption read from the "option" object.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.util.AppUtils;

public class Choice {
    private String text;
    private String value;
    private ChoiceOption option;

    public void setOption(ChoiceOption option) {
        this.option = option;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChoiceOption getOption() {
        return option;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Choice(JSONObject choice) {
        // Text and value are set before "option" is read, so a choice without an "option" key
        // keeps its text and value, and the exception is swallowed.
        try {
            setText(choice.getString("text"));
            setValue(choice.getString("value"));
            JSONObject option = choice.getJSONObject("option");
            // The nested option is built only when AppUtils.isEmptyObject reports the object
            // non-empty; otherwise option stays null.
            if (!AppUtils.isEmptyObject(option)) {
                ChoiceOption chidChoiceOption = new ChoiceOption(
                        choice.getJSONObject("option"));
                setOption(chidChoiceOption);
            }
        } catch (JSONException e) {
        }
    }

    public Choice() {
        super();
    }

}
