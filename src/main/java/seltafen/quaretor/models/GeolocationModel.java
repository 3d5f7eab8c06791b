/*
 * Holds one recorded position entirely as strings: Latitude, Longitude, Status, Date, Medium,
 * Accuracy, Speed, Altitude and Bearing, each reached through a getter and setter pair. Values are
 * stored exactly as passed, so nothing here parses or range-checks the numeric fields and any
 * conversion falls to the caller. GeolocationRegisterModel has the same nine fields but exposes
 * them publicly.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class GeolocationModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
		
	private String Latitude;
	private String Longitude;
	private String Status;
	private String Date;	
	private String Medium;	
	private String Accuracy;
	private String Speed;
	private String Altitude;	
	private String Bearing;
	
	public GeolocationModel(String latitude, String longitude, String status,
			String date, String medium, String accuracy, String speed, 
			String altitude, String bearing) {
		
		Latitude = latitude;
		Longitude = longitude;
		Status = status;
		Date = date;
		Medium = medium;
		Accuracy = accuracy;
		Speed = speed;
		Altitude = altitude;
		Bearing = bearing;
	}
	
	/**
	 * Leaves all nine fields null, not empty, so every getter on a default instance returns null
	 * until the matching setter is called.
	 */
	public GeolocationModel() { }
	
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getMedium() {
		return Medium;
	}
	public void setMedium(String medium) {
		Medium = medium;
	}
	public String getAccuracy() {
		return Accuracy;
	}
	public void setAccuracy(String accuracy) {
		Accuracy = accuracy;
	}
	public String getSpeed() {
		return Speed;
	}
	public void setSpeed(String speed) {
		Speed = speed;
	}
	public String getAltitude() {
		return Altitude;
	}
	public void setAltitude(String altitude) {
		Altitude = altitude;
	}
	public String getBearing() {
		return Bearing;
	}
	public void setBearing(String bearing) {
		Bearing = bearing;
	}			
}
