package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.JsonValues;

import org.json.JSONObject;

/**
 * Activity/vote/survey list item, cached in table actionList: adds the list keys published,
 * endtime, isend and signed (each optional), and the category, refresh time and app code
 * (title2) of the list it came from.
 */
public class SignActivity2 extends SignActivity {
    private int catId;
    private String refreshTime;
    private String title2;
    private boolean end;

    public SignActivity2() {
    }

    public SignActivity2(JSONObject item, String time, int catId, String appCode) throws DataException {
        super(item);
        setRefreshTime(time);
        setCatId(catId);
        setTitle2(appCode);
        // published defaults to null, unlike the other keys, so readers must handle a missing
        // value.
        setPublished(JsonValues.getString(item, "published", null));
        // endtime is 0 when absent.
        setEndTime(JsonValues.getLong(item, "endtime", 0));
        // Only isend exactly 1 marks the item as ended; 0, a missing key or any other value counts
        // as not ended.
        setEnd(JsonValues.getInteger(item, "isend", 0) == 1);
        setSigned(JsonValues.getInteger(item, "signed", 0));
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
