package com.drabetro.mobile.model;

import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * Weather of a city (weather/weather); "background" is the image shown behind it.
 */
public class Weather {
    private String background;

    public Weather(JSONObject json) {
        background = JsonValues.getString(json, "background", "");
    }

    public String getBackground() {
        return background;
    }
}
