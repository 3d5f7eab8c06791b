/*
 * Holds a geocoding response as nested plain objects: a status string and an array of results,
 * each with address components, a formatted address, a geometry and type tags. The nested types
 * are inner, non-static classes, coordinates in location are strings, and geometry uses the bounds
 * type for both viewport and bounds.
 */
package seltafen.quaretor.models;

public class GoogleGeoCodeResponseModel {

	public results[] results;
	public String status;

	public class results {
		public address_component[] address_components;
		public String formatted_address;
		public geometry geometry;
		public String[] types;
	}
	
	public class address_component {
		public String long_name;
		public String short_name;
		public String[] types;
	}
	
	public class geometry {
		public location location;
		public String location_type;
		public bounds viewport;
		public bounds bounds;
	}
	
	public class location {
		public String lat;
		public String lng;
	}
	
	public class bounds 
	{
		public location northeast;
		public location southwest;		
	}
	
	
}
