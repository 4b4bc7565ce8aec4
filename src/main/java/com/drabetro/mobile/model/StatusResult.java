/*
 * Parses a generic status reply holding a message and a boolean state, with no cache key.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusResult extends CacheableItem {

    private String message;
    private boolean state;

    /**
     * message is read before state, so a missing "message" leaves state false even if "state" is
     * present. A failed parse and a false state then look the same to callers.
     */
    public StatusResult(JSONObject json) throws DataException {
        super(json);

        try {
            this.setMessage(json.getString("message"));
            this.setState(json.getBoolean("state"));
        } catch (JSONException e) {
        }

    }

    public StatusResult() {
        super();
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setState(boolean mstate) {
        this.state = mstate;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    public boolean isState() {
        return state;
    }
    /**
     * Does nothing, since a status reply has no cache key.
     */
    @Override
    public void setCacheKey(String cachePath) {
        // nothing to do
    }

    public String getMessage() {
        return message;
    }

 
}
