/*
 * Holds one route as three strings: a coded polyline plus duration and distance kept as text
 * rather than numbers. The default constructor sets all three to empty strings, and setters store
 * values as given, so any decoding of the polyline or parsing of duration and distance is left to
 * callers.
 */
package seltafen.quaretor.models;

public class RouteModel
{
	private String codedPolyline;
	private String duration;
	private String distance;

	public RouteModel() { this("","",""); }

	public RouteModel(String codedPolyline, String duration, String distance)
	{
		this.codedPolyline = codedPolyline;
		this.duration = duration;
		this.distance = distance;
	}

	public String getCodedPolyline() { return codedPolyline; }
	public String getDuration() { return duration; }
	public String getDistance() { return distance; }

	public void setCodedPolyline(String codedPolyline) { this.codedPolyline = codedPolyline; }
	public void setDuration(String duration) { this.duration = duration; }
	public void setDistance(String distance) { this.distance = distance; }
}
