/*
 * Describes a taxi stop: its name, its own area and parent area, a list of GeoOrderModel points, a
 * position, a colour and a priority. All fields are public and are set by the full constructor.
 */
package seltafen.quaretor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxiStopModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public TaxiStopModel() {
		// Here the defaults for the two areas and the list are new empty objects, not null, so
		// they can be used without a null check.
		this(new AreaIdModel(), "", new ArrayList<GeoOrderModel>(),
				new AreaIdModel(), Double.MIN_VALUE, Double.MIN_VALUE, "", "");
	}

	/**
	 * parentArea is the fourth argument but is assigned last. The list is stored by reference, not
	 * copied.
	 */
	public TaxiStopModel(AreaIdModel currentArea, String name,
			ArrayList<GeoOrderModel> geolocations, AreaIdModel parentArea,
			double latitude, double longitude, String colour, String priority) {
		super();
		CurrentArea = currentArea;
		Name = name;
		Geolocations = geolocations;
		Latitude = latitude;
		Longitude = longitude;
		Colour = colour;
		Priority = priority;
		ParentArea = parentArea;
	}

	public AreaIdModel CurrentArea;
	public String Name;
	public ArrayList<GeoOrderModel> Geolocations;
	public double Latitude;
	public double Longitude;
	public String Colour;
	public String Priority;
	public AreaIdModel ParentArea;
}
