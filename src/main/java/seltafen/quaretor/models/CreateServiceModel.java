/*
 * Carries the data for requesting a service: an AuthCode and a Channel, start and end points each
 * given as a latitude and longitude plus address, city, postal code, state and country, the
 * requested ServiceDateTime, five boolean flags (IsAdapted, Pets, Lifter, Trailer, Mvp) and free
 * text in MoreDetails. All fields are public and are filled only through the constructors.
 */
package seltafen.quaretor.models;

import java.io.Serializable;
import java.util.Date;

public class CreateServiceModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String AuthCode;
	
	public String Channel;
	
	public double StartLatitude;
	public double StartLongitude;
	public String StartAddress;
	public String StartCity;
	public String StartPostalCode;
	public String StartState;
	public String StartCountry;
	
	public double EndLatitude;
	public double EndLongitude;
	public String EndCity;
	public String EndAddress;
	public String EndPostalCode;
	public String EndState;
	public String EndCountry;
	
	public Date ServiceDateTime;
	
	public boolean IsAdapted;	
	public boolean Pets;
	public boolean Lifter;
	public boolean Trailer;
	public boolean Mvp;
	
	public String MoreDetails;
	
	public CreateServiceModel()
	{
		// Unset coordinates default to Double.MIN_VALUE, the smallest positive double (about
		// 4.9e-324), not a negative value, so a test such as latitude < 0 or latitude == 0 does
		// not catch them; ServiceDateTime defaults to null and every flag to false.
		this("","",Double.MIN_VALUE,Double.MIN_VALUE,"","","","","",Double.MIN_VALUE,Double.MIN_VALUE,"","","","","",null,false,false,false,false,false,"");
	}

	/**
	 * The end parameters keep the same order as the start ones (address, city, postal code, state,
	 * country), even though the EndCity field is declared before EndAddress.
	 */
	public CreateServiceModel(String authCode, String channel, double startLatitude, double startLongitude,
			String startAddress, String startCity, String startPostalCode, String startState, String startCountry, double endLatitude, double endLongitude,
			String endAddress, String endCity, String endPostalCode, String endState, String endCountry, Date serviceDateTime, boolean isAdapted, boolean pets,
			boolean lifter, boolean trailer, boolean mvp, String moreDetails) 
	{
		this.AuthCode = authCode;
		
		this.Channel = channel;
		
		this.StartLatitude = startLatitude;
		this.StartLongitude = startLongitude;
		this.StartAddress = startAddress;
		this.StartCity = startCity;
		this.StartPostalCode = startPostalCode;
		this.StartState = startState;
		this.StartCountry = startCountry;
		
		this.EndLatitude = endLatitude;
		this.EndLongitude = endLongitude;
		this.EndCity = endCity;
		this.EndAddress = endAddress;
		this.EndPostalCode = endPostalCode;
		this.EndState = endState;
		this.EndCountry = endCountry;
		
		this.ServiceDateTime = serviceDateTime;
		this.IsAdapted = isAdapted;
		this.Pets = pets;
		this.Lifter = lifter;
		this.Trailer = trailer;
		this.Mvp = mvp;
		this.MoreDetails = moreDetails;
	}
	
	
}
