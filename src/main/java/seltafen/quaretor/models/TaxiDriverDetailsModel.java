/*
 * Holds a driver's profile in public mutable fields: personal and contact data, location, company,
 * service settings, vehicle data and a weekly availability schedule. The no-argument constructor
 * hands its placeholders to the 64-argument constructor, which copies each argument straight into
 * its field with no checks. Empty strings, nulls and out-of-range numbers therefore pass through
 * unchanged. The schedule is one flag per day plus four text fields (FromH, FromM, ToH, ToM), and
 * nothing here parses them or compares them with each other.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class TaxiDriverDetailsModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public TaxiDriverDetailsModel() {
		// Defaults are empty text, false for every flag, 0 for Radius, Valoration and Capacity,
		// and Double.MIN_VALUE for Latitude and Longitude. That constant is the smallest positive
		// double, so a default position is not exactly 0.0, while the other default numbers are.
		this("", "", "", "", "", "", "", "", "", "", Double.MIN_VALUE,
				Double.MIN_VALUE, "", "", "", "", 0d, 0d, false, false, false,
				false, false, 0, "", "", "", "", false, false, "", "", "", "",
				false, "", "", "", "", false, "", "", "", "", false, "", "",
				"", "", false, "", "", "", "", false, "", "", "", "", false,
				"", "", "", "");
	}

	/**
	 * Arguments must come in this exact order: ten text fields, the two coordinates, four more
	 * text fields, radius and valoration, the five feature flags, capacity, four vehicle text
	 * fields and the holidays flag. Then come seven blocks, Monday to Sunday, each a day flag
	 * followed by its four time strings. Many neighbouring parameters share a type, so an argument
	 * shifted by one place still compiles.
	 */
	public TaxiDriverDetailsModel(String userName, String secondName,
			String familyName, String phone, String mail, String address,
			String city, String postalCode, String state, String country,
			double latitude, double longitude, String companyName,
			String companyCode, String moreDetails, String provider,
			double radius, double valoration, boolean isAdapted, boolean pets,
			boolean lifter, boolean trailer, boolean mvp, int capacity,
			String license, String model, String brand, String plate,
			boolean holidays, boolean monday, String monFromH,
			String monFromM, String monToH, String monToM, boolean tuesday,
			String tueFromH, String tueFromM, String tueToH, String tueToM,
			boolean wednesday, String wedFromH, String wedFromM, String wedToH,
			String wedToM, boolean thursday, String thuFromH, String thuFromM,
			String thuToH, String thuToM, boolean friday, String friFromH,
			String friFromM, String friToH, String friToM, boolean saturday,
			String satFromH, String satFromM, String satToH, String satToM,
			boolean sunday, String sunFromH, String sunFromM, String sunToH,
			String sunToM) {
		super();
		UserName = userName;
		SecondName = secondName;
		FamilyName = familyName;
		Phone = phone;
		Mail = mail;
		Address = address;
		City = city;
		PostalCode = postalCode;
		State = state;
		Country = country;
		Latitude = latitude;
		Longitude = longitude;
		CompanyName = companyName;
		CompanyCode = companyCode;
		MoreDetails = moreDetails;
		Provider = provider;
		Radius = radius;
		Valoration = valoration;
		IsAdapted = isAdapted;
		Pets = pets;
		Lifter = lifter;
		Trailer = trailer;
		Mvp = mvp;
		Capacity = capacity;
		License = license;
		Model = model;
		Brand = brand;
		Plate = plate;
		// Holidays is stored apart from the day flags, and this class never combines it with them.
		Holidays = holidays;
		// Each day block stands alone. A false day flag does not clear that day's time strings, so
		// code reading the times has to check the flag first.
		Monday = monday;
		MonFromH = monFromH;
		MonFromM = monFromM;
		MonToH = monToH;
		MonToM = monToM;
		Tuesday = tuesday;
		TueFromH = tueFromH;
		TueFromM = tueFromM;
		TueToH = tueToH;
		TueToM = tueToM;
		Wednesday = wednesday;
		WedFromH = wedFromH;
		WedFromM = wedFromM;
		WedToH = wedToH;
		WedToM = wedToM;
		Thursday = thursday;
		ThuFromH = thuFromH;
		ThuFromM = thuFromM;
		ThuToH = thuToH;
		ThuToM = thuToM;
		Friday = friday;
		FriFromH = friFromH;
		FriFromM = friFromM;
		FriToH = friToH;
		FriToM = friToM;
		Saturday = saturday;
		SatFromH = satFromH;
		SatFromM = satFromM;
		SatToH = satToH;
		SatToM = satToM;
		Sunday = sunday;
		SunFromH = sunFromH;
		SunFromM = sunFromM;
		SunToH = sunToH;
		SunToM = sunToM;
	}

	public String UserName;
	public String SecondName;
	public String FamilyName;
	public String Phone;
	public String Mail;
	public String Address;
	public String City;
	public String PostalCode;
	public String State;
	public String Country;

	public double Latitude;
	public double Longitude;

	public String CompanyName;
	public String CompanyCode;

	public String MoreDetails;
	public String Provider;
	public double Radius;
	public double Valoration;

	public boolean IsAdapted;
	public boolean Pets;
	public boolean Lifter;
	public boolean Trailer;
	public boolean Mvp;
	public int Capacity;
	public String License;
	public String Model;
	public String Brand;
	public String Plate;

	public boolean Holidays;

	public boolean Monday;
	public String MonFromH;
	public String MonFromM;
	public String MonToH;
	public String MonToM;

	public boolean Tuesday;
	public String TueFromH;
	public String TueFromM;
	public String TueToH;
	public String TueToM;

	public boolean Wednesday;
	public String WedFromH;
	public String WedFromM;
	public String WedToH;
	public String WedToM;

	public boolean Thursday;
	public String ThuFromH;
	public String ThuFromM;
	public String ThuToH;
	public String ThuToM;

	public boolean Friday;
	public String FriFromH;
	public String FriFromM;
	public String FriToH;
	public String FriToM;

	public boolean Saturday;
	public String SatFromH;
	public String SatFromM;
	public String SatToH;
	public String SatToM;

	public boolean Sunday;
	public String SunFromH;
	public String SunFromM;
	public String SunToH;
	public String SunToM;
}
