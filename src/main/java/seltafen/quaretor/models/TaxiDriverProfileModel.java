/*
 * Extends the driver details with a reference to an AuthUserModel, so one object carries both the
 * profile fields and the linked user data. The constructor forwards its first 64 arguments
 * unchanged to the superclass constructor and keeps only the last one itself. Serializable comes
 * through the superclass, and this class declares its own serialVersionUID.
 */
package seltafen.quaretor.models;

public class TaxiDriverProfileModel extends TaxiDriverDetailsModel {
	private static final long serialVersionUID = 1L;

	public TaxiDriverProfileModel() {
		// Uses the same placeholders as the superclass's default constructor, plus null for the
		// extra AuthUserModel argument. That field must therefore be checked for null before use.
		this("", "", "", "", "", "", "", "", "", "", Double.MIN_VALUE,
				Double.MIN_VALUE, "", "", "", "", 0d, 0d, false, false, false,
				false, false, 0, "", "", "", "", false, false, "", "", "", "",
				false, "", "", "", "", false, "", "", "", "", false, "", "",
				"", "", false, "", "", "", "", false, "", "", "", "", false,
				"", "", "", "", null);
	}

	public TaxiDriverProfileModel(String userName, String secondName,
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
			String sunToM, AuthUserModel authUserModel) {
		super(userName, secondName, familyName, phone, mail, address, city,
				postalCode, state, country, latitude, longitude, companyName,
				companyCode, moreDetails, provider, radius, valoration,
				isAdapted, pets, lifter, trailer, mvp, capacity, license,
				model, brand, plate, holidays, monday, monFromH, monFromM,
				monToH, monToM, tuesday, tueFromH, tueFromM, tueToH, tueToM,
				wednesday, wedFromH, wedFromM, wedToH, wedToM, thursday,
				thuFromH, thuFromM, thuToH, thuToM, friday, friFromH,
				friFromM, friToH, friToM, saturday, satFromH, satFromM,
				satToH, satToM, sunday, sunFromH, sunFromM, sunToH, sunToM);

		// Stores the caller's object itself, so a change made through either reference is seen
		// through both.
		AuthUserModel = authUserModel;
	}

	/**
	 * The field has the same name as its type. Inside this class, the simple name AuthUserModel in
	 * an expression refers to this field, not to the type.
	 */
	public AuthUserModel AuthUserModel;
}
