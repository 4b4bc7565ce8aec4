/*
 * Parses one form field: the required name, text, type and need, then optional constraints
 * (optionid, rule, limit, sizelimit, fileext) and a list of Choice options. Each optional key sits
 * in its own try block, so a missing one only leaves that field at its default. No cache key is
 * provided.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormField extends CacheableItem{

	private String name;
	private String text;
	private String type;
	/**
	 * Raw int from JSON; no meaning is applied to it here.
	 */
	private int need;
	
	private int optionId;
	private String rule;
	private int limit;
	private int sizeLimit;
	private String fileExt;
	private ArrayList<Choice> options;
	
	/**
	 * If name, text, type or need is missing, the outer catch ends parsing, and none of the
	 * optional constraints or options are read.
	 */
	public FormField(JSONObject json) throws DataException {
        super(json);
        
        try {
        	this.setName(json.getString("name"));
        	this.setText(json.getString("text"));
        	this.setType(json.getString("type"));
        	this.setNeed(json.getInt("need"));
        	try {
        	 // Each optional numeric key defaults to 0 when absent.
        	 this.setOptionId(json.getInt("optionid"));
        	} catch (Exception e){}
       	 	try {
        	 this.setRule(json.getString("rule"));
       	 	} catch (Exception e){}
         	try {
        	 this.setLimit(json.getInt("limit"));
        	} catch (Exception e){}
         	try {
        	 this.setSizeLimit(json.getInt("sizelimit"));
         	} catch (Exception e){}
         	try {
        	 this.setFileExt(json.getString("fileext"));
         	} catch (Exception e){}
        	try {
	        	// An empty options array, or a failure while building any Choice, leaves options
	        	// null, because the list is set only after every element parses.
	        	JSONArray choiceArray = json.getJSONArray("options");
	        	int count = choiceArray.length();
	            
	        	if (count != 0) {
	            	final ArrayList<Choice> choices = new ArrayList<Choice>();
	            	for (int i = 0; i < count; i++) {
	            		JSONObject item = choiceArray.getJSONObject(i);
	            		Choice choice = new Choice(item);
	            		choices.add(choice);
	            	}
	            	this.setOptions(choices);
	            }
        	} catch (Exception e){}
          
        } catch (JSONException e) {
        }

	}
	
	public FormField() {
		super();
	}

	public void setNeed(int need) {
	    this.need = need;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setOptions(ArrayList<Choice> options) {
		this.options = options;
	}

	@Override
	public String getCacheKey() {
	    return null;
	}

	public String getName() {
		return name;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public void setCacheKey(String cachePath) {
	    // nothing to do
	}


	public String getText() {
		return text;
	}

	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNeed() {
		return need;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getLimit() {
		return limit;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}
	
	public ArrayList<Choice> getOptions() {
		return options;
	}

}
