/*
 * Holds a user's profile in public fields: names, contact data, address, position, company and
 * free-text details. The full constructor fills them by position, and the no-argument constructor
 * fills them with placeholders.
 */
package seltafen.quaretor.models;

import java.io.Serializable;

public class UserDetailsModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserDetailsModel() {
		// Defaults are empty strings and Double.MIN_VALUE for both coordinates.
		// TaxiDriverDetailsModel has the same first fifteen fields, but the two classes are not
		// related by inheritance.
		this("", "", "", "", "", "", "", "", "", "", Double.MIN_VALUE,
				Double.MIN_VALUE, "", "", "");
	}

	public UserDetailsModel(String userName, String secondName,
			String familyName, String phone, String mail, String address,
			String city, String postalCode, String state, String country,
			double latitude, double longitude, String companyName,
			String companyCode, String moreDetails) {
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
}
