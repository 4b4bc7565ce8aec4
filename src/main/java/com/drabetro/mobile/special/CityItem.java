package com.drabetro.mobile.special;

import com.drabetro.mobile.model.CityGroup;

/** One city row of the city chooser, in the section of its group. */
public class CityItem {
	public final String name;
	final String groupName;
	final CityGroup.City city;

	public CityItem(CityGroup.City city, String groupName) {
		this.city = city;
		this.groupName = groupName;
		// City keeps the JSON "name" in its weatherId field (the keys are stored swapped)
		this.name = city.getWeatherId();
	}

	@Override
	public String toString() {
		return name;
	}
}
