/*
 * Same nine string fields as GeolocationModel, but public and defaulting to empty strings instead
 * of null, so an instance can be filled field by field without setters. Values are kept exactly as
 * given and are not parsed as coordinates or numbers.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class GeolocationRegisterModel implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	public String Latitude;
	public String Longitude;
	public String Status;
	public String Date;	
	public String Medium;	
	public String Accuracy;	
	public String Speed;
	public String Altitude;
	public String Bearing;
	
	public GeolocationRegisterModel()
	{
		this("","","","","","","","","");
	}
	
	public GeolocationRegisterModel(String latitude, String longitude, String status,
			String date, String medium, String accuracy, String speed, 
			String altitude, String bearing) 
	{		
		this.Latitude = latitude;
		this.Longitude = longitude;
		this.Status = status;
		this.Date = date;
		this.Medium = medium;
		this.Accuracy = accuracy;
		this.Speed = speed;
		this.Altitude = altitude;
		this.Bearing = bearing;
	}	
}
