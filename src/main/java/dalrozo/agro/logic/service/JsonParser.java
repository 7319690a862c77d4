/*
 * Converts between JSON and Farmer or Station arrays with Gson. Arrays are wrapped in a single
 * named property when writing, and that wrapper is stripped when reading.
 */
package dalrozo.agro.logic.service;

import com.google.gson.Gson;

import java.util.List;

import dalrozo.agro.dao.Farmer;
import dalrozo.agro.dao.Station;
import dalrozo.agro.logic.Logger;

public class JsonParser {
	/**
	 * Holds the exception text from the last failed processToList call.
	 */
	protected String message = null;

	public JsonParser() {
	}

	public String getMessage() {
		return message;
	}
	
	public boolean processToList( final String jsonString, final List<Farmer> items ){
		items.clear();
		
		final Farmer[] farmers;
		try {
			// Keeps the text after the first colon up to, but not including, the last character,
			// so {"Farmers":[...]} becomes [...]. Null or malformed input lands in the catch and
			// returns false.
			final String jsonFarmers = jsonString.substring(jsonString
					.indexOf(":") + 1, jsonString.length() - 1);

			farmers = new Gson().fromJson(jsonFarmers,
					Farmer[].class);
		} catch (Exception ex) {
			message = ex.getMessage();
			return false;
		}	

		for (int i = 0; i < farmers.length; i++) {
			final long farmerId = farmers[i].Id;
			for( int f = 0; f < farmers[i].Fields.size(); f++ ){
				// Each field is stamped with its farmer's id.
				farmers[i].Fields.get(f).FarmerId = farmerId;					
			}
			items.add(farmers[i]);
		}
		
		return true;
	}

	public static String processToJson( final Farmer[] items ){
		String json = null;		
		try {
			
			json = "{\"Farmers\":"
					+ new Gson().toJson(items, Farmer[].class)
					+ "}";			
		} catch (Exception e) {
			Logger.e(e);
		}
		return json;
	}
	
	public static String processToJson( final Station[] items ){
		String json = null;		
		try {
			
			json = "{\"Stations\":"
					+ new Gson().toJson(items, Station[].class)
					+ "}";			
		} catch (Exception e) {
			Logger.e(e);
		}
		return json;
	}	
}
