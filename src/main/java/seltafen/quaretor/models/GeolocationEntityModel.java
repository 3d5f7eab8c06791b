/*
 * Groups a list of GeolocationModel points under one entity described by BusinessCode, FlowType,
 * FlowState, MapEntity and GfaCode; readXmlGeolocationEntities returns lists of these. The default
 * constructor gives empty strings and a new empty list, while the full constructor stores the list
 * it receives without copying it, so the caller and this object share that list.
 */
package seltafen.quaretor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class GeolocationEntityModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String BusinessCode;
	public String FlowType;
	public String FlowState;
	public String MapEntity;
	public String GfaCode;	
	
	public ArrayList<GeolocationModel> Geolocations;	

	public GeolocationEntityModel()
	{
		this("","","","","",new ArrayList<GeolocationModel>());
	}
	
	public GeolocationEntityModel(String businessCode, String flowType, String flowState,
			String mapEntity, String gfaCode, ArrayList<GeolocationModel> geolocations) 
	{
		this.BusinessCode = businessCode;
		this.FlowType = flowType;
		this.FlowState = flowState;
		this.MapEntity = mapEntity;
		this.GfaCode = gfaCode;
		this.Geolocations = geolocations;
	}
}
