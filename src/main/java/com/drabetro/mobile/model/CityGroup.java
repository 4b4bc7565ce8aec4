/*
 * Parses a named, id-keyed group of cities, building each City from one element of the "citys"
 * array. Two groups are equal when their ids match as strings. It supplies no cache key.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoNewDataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// City Group
public class CityGroup extends CacheableItem {

	private String id;
	private String name;
	private ArrayList<City> cities;
	
	/**
	 * id and name are read first, and a failure there skips the city list. An empty "citys" array
	 * throws NoNewDataException, which the inner catch absorbs, so cities stays null rather than
	 * becoming an empty list. A failure partway through the loop also leaves cities null, because
	 * setCities runs only after the loop completes.
	 */
	public CityGroup(JSONObject json) throws DataException {
        super(json);
        
        try {
        	this.setId(json.getString("id"));
        	this.setName(json.getString("name"));
        	
        	try {
	        	JSONArray cityArray = json.getJSONArray("citys");
	        	int cityCount = cityArray.length();
	            if (cityCount == 0) {
	            	throw new NoNewDataException();
	            } else if (cityCount != 0) {
	            	final ArrayList<City> cityList = new ArrayList<City>();
	            	for (int i = 0; i < cityCount; i++) {
	            		JSONObject citObj = cityArray.getJSONObject(i);
	            		City city = new  City(citObj);
	            		cityList.add(city);
	            	}
	            	this.setCities(cityList);
	            }
        	} catch (Exception e){
        		
        	}
          
        } catch (JSONException e) {
        }
	}
	
	public CityGroup() {
		super();
	}
	
	public class City {
	
		private String name;
		private String weatherId;

		
		/**
		 * A missing key ends parsing at that read, leaving any later field null.
		 */
		public City(JSONObject json) {
			try {
				this.setWeatherId(json.getString("name"));
				this.setName(json.getString("weatherid"));
			} catch (JSONException e) {
			}		
		}
		public City()
		{
			
		}
		public String getName() {
	    	return name;
		}
	
		public void setName(String idx) {
		    this.name = idx;
		}

		public String getWeatherId() {
			return weatherId;
		}

		public void setWeatherId(String weatherId) {
			this.weatherId = weatherId;
		}
	}
	
	public void setId(String id) {
	    this.id = id;
	}

	public void setCities(ArrayList<City> cities) {
	    this.cities = cities;
	}

	@Override
	public String getCacheKey() {
	    return null;
	}

	/**
	 * City is an inner class, so each instance needs an enclosing CityGroup; this factory creates
	 * an empty City tied to this group.
	 */
	public City createCity()
	{
		return new City();
	}
	
	@Override
	public void setCacheKey(String cachePath) {
	    // nothing to do
	}

	public String getId() {
		return id;
	}

	public void setName(String name2) {
		this.name = name2;
	}
	
	public String getName() {
		return name;
	}
	
	public ArrayList<City> getCities() {
		return cities;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CityGroup) { // determine with the id
			CityGroup my = (CityGroup) obj;
			return String.valueOf(my.getId()).equals(String.valueOf(this.getId()));
		} else {
			return super.equals(obj);
		}
	}

}
