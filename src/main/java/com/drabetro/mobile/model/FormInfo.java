/*
 * Parses a form definition: content id, model id, title, and the FormField entries from "fields"
 * kept in array order. FormField does the per-field parsing; this class only collects the results.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// FormInfo
public class FormInfo extends CacheableItem{

	/**
	 * Filled by setContentId from the "contentid" key.
	 */
	private int detailid;
	private int modelId;
	private String title;
	private ArrayList<FormField> fields;
	
	/**
	 * contentid, modelid and title are read before fields, so if one is missing the field list is
	 * skipped. An empty fields array leaves fields null rather than an empty list.
	 */
	public FormInfo(JSONObject json) throws DataException {
        super(json);
        
        try {
        	this.setContentId(json.getInt("contentid"));
        	this.setModelId(json.getInt("modelid"));
        	this.setTitle(json.getString("title"));
        	
        	JSONArray fieldArray = json.getJSONArray("fields");
        	int fieldCount = fieldArray.length();
            if (fieldCount != 0) {
            	final ArrayList<FormField> formFields = new ArrayList<FormField>();
            	for (int i = 0; i < fieldCount; i++) {
            		JSONObject item = fieldArray.getJSONObject(i);
            		FormField field = new FormField(item);
            		formFields.add(field);
            	}
            	this.setFields(formFields);
            }
          
        } catch (JSONException e) {
        }

	}
	
	public FormInfo() {
		super();
	}

	public void setContentId(int contentid) {
	    this.detailid = contentid;
	}
	public void setTitle(String title) {
	    this.title = title;
	}
	
	public void setFields(ArrayList<FormField> fields) {
	    this.fields = fields;
	}

	@Override
	public String getCacheKey() {
	    return null;
	}

	public ArrayList<FormField> getFields() {
		return fields;
	}

	@Override
	public void setCacheKey(String cachePath) {
	    // nothing to do
	}

	public void setModelId(int modelId) {
	    this.modelId = modelId;
	}
	
}
