/*
 * Holds the full record of one service: the request fields handled by the CreateServiceModel
 * superclass, plus the state, timing, passenger and driver fields declared here. The no-argument
 * constructor passes placeholder values to the full constructor. The full constructor hands its
 * first 23 arguments to the superclass and assigns the other 13 itself, so position alone decides
 * which field gets which value.
 */
package seltafen.quaretor.models;

import java.io.Serializable;
import java.util.Date;

public class ServiceDetailsModel extends CreateServiceModel implements
		Serializable {
	private static final long serialVersionUID = 1L;

	public ServiceDetailsModel() {
		// Placeholders are empty strings, null dates, false flags and Double.MIN_VALUE for all
		// four coordinates. That constant is the smallest positive double, so a default coordinate
		// is not equal to 0.0 and a check for zero will not find it.
		this("", "", Double.MIN_VALUE, Double.MIN_VALUE, "", "", "", "", "",
				Double.MIN_VALUE, Double.MIN_VALUE, "", "", "", "", "", null,
				false, false, false, false, false, "", "", null, "", null,
				null, null, "", "", "", "", "", "", "");
	}

	public ServiceDetailsModel(String authCode, String channel,
			double startLatitude, double startLongitude, String startAddress,
			String startCity, String startPostalCode, String startState,
			String startCountry, double endLatitude, double endLongitude,
			String endAddress, String endCity, String endPostalCode,
			String endState, String endCountry, Date serviceDateTime,
			boolean isAdapted, boolean pets, boolean lifter,
			boolean trailer, boolean mvp, String moreDetails, String code,
			Date createdDateTime, String status, Date assignedDateTime,
			Date collectDateTime, Date finishDateTime, String passengerCode,
			String passengerName, String passengerPhone, String taxiDriverCode,
			String taxiDriverName, String cost, String ratePassenger) {
		super(authCode, channel, startLatitude, startLongitude,
				startAddress, startCity, startPostalCode, startState,
				startCountry, endLatitude, endLongitude, endAddress, endCity,
				endPostalCode, endState, endCountry, serviceDateTime,
				isAdapted, pets, lifter, trailer, mvp, moreDetails);
		// Each Date is stored as the caller's own object, not a copy, so changing that Date later
		// also changes this model.
		Code = code;
		CreatedDateTime = createdDateTime;
		Status = status;
		AssignedDateTime = assignedDateTime;
		CollectDateTime = collectDateTime;
		FinishDateTime = finishDateTime;
		PassengerCode = passengerCode;
		PassengerName = passengerName;
		PassengerPhone = passengerPhone;
		TaxiDriverCode = taxiDriverCode;
		TaxiDriverName = taxiDriverName;
		RatePassenger = ratePassenger;
		// Cost and RatePassenger are kept as text. The constructor takes cost as its
		// second-to-last argument and ratePassenger as its last.
		Cost = cost;
	}

	public String Code;
	public Date CreatedDateTime;
	public String Status;
	public Date AssignedDateTime;
	public Date CollectDateTime;
	public Date FinishDateTime;
	public String PassengerCode;
	public String PassengerName;
	public String PassengerPhone;
	public String TaxiDriverCode;
	public String TaxiDriverName;
	public String RatePassenger;
	public String Cost;
}
