/*
 * Builds a notification record from a JSON push payload whose fields sit inside an "aps" object.
 * It marks the record unread and stamps it with the current time in whole seconds as a string.
 * Priority and message type are not read from the payload and are set only through their setters.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private String title;
    private String timestamp;
    private String alert;
    private int priority;
    private int readStatus;
    private int messageType;
    private int contentId;
    private int modelId;

    public PushMessage() {

    }

    public PushMessage(JSONObject item) {

        try {
            // A missing "aps" object, or any of its keys, stops parsing at that point, and later
            // fields keep their defaults; the timestamp then stays null.
            JSONObject aps = item.getJSONObject("aps");

            setTitle(aps.getString("title"));
            setAlert(aps.getString("alert"));
            setContentId(aps.getInt("contentid"));
            setModelId(aps.getInt("modelid"));
            setReadStatus(0);
            // Integer division drops the milliseconds, e.g. 1234567 ms becomes "1234".
            setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));

        } catch (JSONException e) {

        }
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTimestamp(){
        return timestamp;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getPriority() {
        return priority;
    }

    public int getMessageType() {
        return messageType;
    }
}
