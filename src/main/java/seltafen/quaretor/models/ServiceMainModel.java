/*
 * Carries a summary of one service flow: identifying codes, flow type and state, creation time,
 * start location and a delay flag. These are set all at once through the full constructor, or
 * filled with placeholders by the no-argument one.
 */
package seltafen.quaretor.models;

import java.io.Serializable;
import java.util.Date;

public class ServiceMainModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public ServiceMainModel() {
		// Defaults are empty strings, a null creation date, false for IsDelayed, and
		// Double.MIN_VALUE coordinates, which are tiny positive values rather than zero.
		this("", "", "", "", null, Double.MIN_VALUE, Double.MIN_VALUE, "", "",
				"", "", "", false);
	}

	/**
	 * The constructor takes flowState before gfaCode, the reverse of the field order below, so
	 * positional calls must follow this parameter list.
	 */
	public ServiceMainModel(String businessCode, String flowType,
			String flowState, String gfaCode, Date createdDateTime,
			double startLatitude, double startLongitude, String startAddress,
			String startCity, String startPostalCode, String startState,
			String startCountry, boolean isDelayed) {
		super();
		BusinessCode = businessCode;
		FlowType = flowType;
		GfaCode = gfaCode;
		FlowState = flowState;
		CreatedDateTime = createdDateTime;
		StartLatitude = startLatitude;
		StartLongitude = startLongitude;
		StartAddress = startAddress;
		StartCity = startCity;
		StartPostalCode = startPostalCode;
		StartState = startState;
		StartCountry = startCountry;
		IsDelayed = isDelayed;
	}

	public String BusinessCode;
	public String FlowType;
	public String GfaCode;
	public String FlowState;
	public Date CreatedDateTime;
	public double StartLatitude;
	public double StartLongitude;
	public String StartAddress;
	public String StartCity;
	public String StartPostalCode;
	public String StartState;
	public String StartCountry;
	public boolean IsDelayed;
}
