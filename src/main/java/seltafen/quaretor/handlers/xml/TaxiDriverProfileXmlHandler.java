/*
 * Builds one TaxiDriverProfileModel from a SAX stream of profile XML. startElement turns text
 * capture on only inside the listed field elements, characters collects that text into a shared
 * buffer, and endElement converts the buffered text into the matching pending field and then
 * empties the buffer. When an AuthUserModel element closes, its five pending auth values become an
 * AuthUserModel. When a TaxiDriverProfileModel element closes, every pending value, including that
 * auth model, becomes the result that getTaxiDriverProfileModel returns. The auth block therefore
 * has to close before its enclosing profile closes, or the profile is built with a null auth
 * model.
 */
package seltafen.quaretor.handlers.xml;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.AuthUserModel;
import seltafen.quaretor.models.TaxiDriverProfileModel;

/**
 * One instance holds the state for one parse. The pending fields carry values across callbacks
 * until a closing model element consumes them.
 */
public class TaxiDriverProfileXmlHandler extends DefaultHandler {

	/**
	 * The result starts as a default-constructed model, so the getter returns a non-null object
	 * even if no TaxiDriverProfileModel element ever closes.
	 */
	public TaxiDriverProfileXmlHandler() {
		m_taxiDriverProfile = new TaxiDriverProfileModel();
		m_builder = new StringBuilder();
	}

	/**
	 * Read this only after parsing has finished. Each closing TaxiDriverProfileModel element
	 * replaces the stored object, so with several profiles in one document the last one is
	 * returned.
	 */
	public TaxiDriverProfileModel getTaxiDriverProfileModel() {
		return m_taxiDriverProfile;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// A chunk is kept only while a listed field element is open. The parser may split one
		// text value into several calls, and each piece is appended.
		if (m_isReady)
			m_builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Every start tag sets the capture flag, either on or off. Opening a container such as
		// TaxiDriverProfileModel turns capture off, so indentation whitespace between elements
		// never reaches the buffer.
		super.startElement(uri, localName, qName, attributes);

		// Matching uses localName, so the parser must report local names (namespace processing
		// on); otherwise no branch matches and nothing is captured. Case is ignored, so "username"
		// also matches.
		if (localName.equalsIgnoreCase("UserName")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SecondName")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("FamilyName")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Phone")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Mail")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Address")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("City")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("PostalCode")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("State")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Country")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Latitude")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Longitude")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("CompanyName")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("CompanyCode")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("MoreDetails")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Provider")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Radius")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Valoration")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("IsAdapted")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Pets")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Lifter")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Trailer")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Mvp")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Capacity")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("License")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Model")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Brand")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Plate")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Holidays")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Monday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("MonFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("MonFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("MonToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("MonToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Tuesday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("TueFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("TueFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("TueToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("TueToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Wednesday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("WedFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("WedFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("WedToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("WedToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Thursday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("ThuFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("ThuFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("ThuToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("ThuToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Friday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("FriFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("FriFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("FriToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("FriToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Saturday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SatFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SatFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SatToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SatToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("Sunday")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SunFromH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SunFromM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SunToH")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("SunToM")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("UserCode")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("GfaCode")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("DeviceId")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("AuthCode")) {
			m_isReady = true;
		} else if (localName.equalsIgnoreCase("AuthDate")) {
			m_isReady = true;
		} else {
			// Any unlisted tag also turns capture off when it is nested inside a field. In
			// "<City>ab<x/>cd</City>", the buffer holds "ab" when <x> opens, the end of x empties
			// it, and "cd" is skipped, so City ends up empty.
			m_isReady = false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Every check is a separate if rather than an else-if chain. The listed names differ from
		// each other even ignoring case, so at most one field assignment runs for a given tag. The
		// model-building checks come after the field checks.
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("UserName")) {
			m_userName = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SecondName")) {
			m_secondName = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("FamilyName")) {
			m_familyName = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Phone")) {
			m_phone = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Mail")) {
			m_mail = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Address")) {
			m_address = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("City")) {
			m_city = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("PostalCode")) {
			m_postalCode = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("State")) {
			m_state = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Country")) {
			m_country = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Latitude")) {
			// Both coordinates go through the GPS-specific parser rather than the plain double
			// parser used for Radius and Valoration.
			m_latitude = Common.parseStringToDouble_GPS(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Longitude")) {
			m_longitude = Common.parseStringToDouble_GPS(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("CompanyName")) {
			m_companyName = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("CompanyCode")) {
			m_companyCode = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("MoreDetails")) {
			m_moreDetails = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Provider")) {
			m_provider = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Radius")) {
			// Empty text gives 0, as for Capacity below. Non-numeric text still throws
			// NumberFormatException, and that aborts the whole parse.
			m_radius = Common.parseStringToDouble(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Valoration")) {
			m_valoration = Common.parseStringToDouble(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("IsAdapted")) {
			// The flag fields, including Holidays and the seven day flags, all use the same shared
			// boolean parser.
			m_isAdapted = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Pets")) {
			m_pets = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Lifter")) {
			m_lifter = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Trailer")) {
			m_trailer = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Mvp")) {
			m_mvp = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Capacity")) {
			// A null or empty buffer gives 0. Otherwise Integer.parseInt takes the text exactly as
			// captured and does not trim it, so "12" gives 12, but " 12" or a value beyond the int
			// range throws NumberFormatException and aborts the parse.
			m_capacity = Common.isNullOrEmpty(m_builder.toString()) ? 0
					: Integer.parseInt(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("License")) {
			m_license = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Model")) {
			m_model = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Brand")) {
			m_brand = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Plate")) {
			m_plate = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Holidays")) {
			m_holidays = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("Monday")) {
			m_monday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("MonFromH")) {
			// The day time fields are kept as the raw captured text, with no numeric parsing or
			// range check.
			m_monFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("MonFromM")) {
			m_monFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("MonToH")) {
			m_monToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("MonToM")) {
			m_monToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Tuesday")) {
			m_tuesday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("TueFromH")) {
			m_tueFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("TueFromM")) {
			m_tueFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("TueToH")) {
			m_tueToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("TueToM")) {
			m_tueToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Wednesday")) {
			m_wednesday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("WedFromH")) {
			m_wedFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("WedFromM")) {
			m_wedFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("WedToH")) {
			m_wedToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("WedToM")) {
			m_wedToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Thursday")) {
			m_thursday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("ThuFromH")) {
			m_thuFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("ThuFromM")) {
			m_thuFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("ThuToH")) {
			m_thuToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("ThuToM")) {
			m_thuToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Friday")) {
			m_friday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("FriFromH")) {
			m_friFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("FriFromM")) {
			m_friFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("FriToH")) {
			m_friToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("FriToM")) {
			m_friToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Saturday")) {
			m_saturday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("SatFromH")) {
			m_satFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SatFromM")) {
			m_satFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SatToH")) {
			m_satToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SatToM")) {
			m_satToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("Sunday")) {
			m_sunday = Common.parseStringToBoolean(m_builder.toString());
		}
		if (localName.equalsIgnoreCase("SunFromH")) {
			m_sunFromH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SunFromM")) {
			m_sunFromM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SunToH")) {
			m_sunToH = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("SunToM")) {
			m_sunToM = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("UserCode")) {
			m_userCode = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("GfaCode")) {
			m_gfaCode = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("DeviceId")) {
			m_deviceId = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("AuthCode")) {
			m_authCode = m_builder.toString();
		}
		if (localName.equalsIgnoreCase("AuthDate")) {
			// This is the only date field. It is converted here, while the auth fields are still
			// pending, and is consumed when AuthUserModel closes.
			m_authDate = Common.parseStringToDateTime(m_builder.toString());
		}

		// Validar si se debe crear un nuevo objeto
		if (localName.equalsIgnoreCase("AuthUserModel")) {
			// The auth model takes whatever auth values have closed since the last reset. A field
			// absent from the XML keeps its null default.
			m_authUserModel = new AuthUserModel(m_userCode, m_gfaCode,
					m_deviceId, m_authCode, m_authDate);

			// Limpiar valores
			m_userCode = null;
			// The auth values are reset right after use, so a later AuthUserModel block cannot
			// inherit values from this one.
			m_gfaCode = null;
			m_deviceId = null;
			m_authCode = null;
			m_authDate = null;
		}

		// Validar si se debe crear un nuevo objeto
		if (localName.equalsIgnoreCase("TaxiDriverProfileModel")) {
			// The profile picks up m_authUserModel only if an AuthUserModel element closed earlier
			// within this profile. An auth block that closes after the profile stays pending and
			// is wiped by the reset below.
			m_taxiDriverProfile = new TaxiDriverProfileModel(m_userName,
					m_secondName, m_familyName, m_phone, m_mail, m_address,
					m_city, m_postalCode, m_state, m_country, m_latitude,
					m_longitude, m_companyName, m_companyCode, m_moreDetails,
					m_provider, m_radius, m_valoration, m_isAdapted, m_pets,
					m_lifter, m_trailer, m_mvp, m_capacity, m_license, m_model,
					m_brand, m_plate, m_holidays, m_monday, m_monFromH,
					m_monFromM, m_monToH, m_monToM, m_tuesday, m_tueFromH,
					m_tueFromM, m_tueToH, m_tueToM, m_wednesday, m_wedFromH,
					m_wedFromM, m_wedToH, m_wedToM, m_thursday, m_thuFromH,
					m_thuFromM, m_thuToH, m_thuToM, m_friday, m_friFromH,
					m_friFromM, m_friToH, m_friToM, m_saturday, m_satFromH,
					m_satFromM, m_satToH, m_satToM, m_sunday, m_sunFromH,
					m_sunFromM, m_sunToH, m_sunToM, m_authUserModel);

			// Limpiar valores
			m_userName = null;
			m_secondName = null;
			m_familyName = null;
			m_phone = null;
			m_mail = null;
			m_address = null;
			m_city = null;
			m_postalCode = null;
			m_state = null;
			m_country = null;
			// The reset values mirror the field initializers, so each later profile starts from
			// the same defaults as the first.
			m_latitude = Double.MIN_VALUE;
			m_longitude = Double.MIN_VALUE;
			m_companyName = null;
			m_companyCode = null;
			m_moreDetails = null;
			m_provider = null;
			m_radius = 0d;
			m_valoration = 0d;
			m_isAdapted = false;
			m_pets = false;
			m_lifter = false;
			m_trailer = false;
			m_mvp = false;
			m_capacity = 0;
			m_license = null;
			m_model = null;
			m_brand = null;
			m_plate = null;
			m_holidays = false;
			m_monday = false;
			m_monFromH = null;
			m_monFromM = null;
			m_monToH = null;
			m_monToM = null;
			m_tuesday = false;
			m_tueFromH = null;
			m_tueFromM = null;
			m_tueToH = null;
			m_tueToM = null;
			m_wednesday = false;
			m_wedFromH = null;
			m_wedFromM = null;
			m_wedToH = null;
			m_wedToM = null;
			m_thursday = false;
			m_thuFromH = null;
			m_thuFromM = null;
			m_thuToH = null;
			m_thuToM = null;
			m_friday = false;
			m_friFromH = null;
			m_friFromM = null;
			m_friToH = null;
			m_friToM = null;
			m_saturday = false;
			m_satFromH = null;
			m_satFromM = null;
			m_satToH = null;
			m_satToM = null;
			m_sunday = false;
			m_sunFromH = null;
			m_sunFromM = null;
			m_sunToH = null;
			m_sunToM = null;
			// The auth model is cleared with the profile, so one profile's auth data never carries
			// over to the next.
			m_authUserModel = null;
		}

		// This runs after every closing tag, matched or not, so the next field always starts with
		// an empty buffer and capture switched off.
		m_isReady = false;
		if (m_builder != null)
			m_builder.setLength(0);
	}

	/**
	 * The result is replaced only by endElement, with the constructor's instance used until then.
	 */
	private TaxiDriverProfileModel m_taxiDriverProfile;
	/**
	 * This buffer is shared by all fields. It is valid only between a field's start tag and its
	 * end tag, because every end tag empties it.
	 */
	private StringBuilder m_builder;
	/**
	 * True only while the innermost open element is one of the listed field names.
	 */
	private boolean m_isReady;

	private String m_userName = null;
	private String m_secondName = null;
	private String m_familyName = null;
	private String m_phone = null;
	private String m_mail = null;
	private String m_address = null;
	private String m_city = null;
	private String m_postalCode = null;
	private String m_state = null;
	private String m_country = null;
	/**
	 * Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not the most negative one.
	 * A missing coordinate therefore arrives as a tiny positive number rather than 0 or a negative
	 * value.
	 */
	private double m_latitude = Double.MIN_VALUE;
	private double m_longitude = Double.MIN_VALUE;
	private String m_companyName = null;
	private String m_companyCode = null;
	private String m_moreDetails = null;
	private String m_provider = null;
	/**
	 * Radius and Valoration default to 0 when their elements are absent. Capacity does the same
	 * for a missing element.
	 */
	private double m_radius = 0d;
	private double m_valoration = 0d;
	private boolean m_isAdapted = false;
	private boolean m_pets = false;
	private boolean m_lifter = false;
	private boolean m_trailer = false;
	private boolean m_mvp = false;
	private int m_capacity = 0;
	private String m_license = null;
	private String m_model = null;
	private String m_brand = null;
	private String m_plate = null;
	private boolean m_holidays = false;
	private boolean m_monday = false;
	private String m_monFromH = null;
	private String m_monFromM = null;
	private String m_monToH = null;
	private String m_monToM = null;
	private boolean m_tuesday = false;
	private String m_tueFromH = null;
	private String m_tueFromM = null;
	private String m_tueToH = null;
	private String m_tueToM = null;
	private boolean m_wednesday = false;
	private String m_wedFromH = null;
	private String m_wedFromM = null;
	private String m_wedToH = null;
	private String m_wedToM = null;
	private boolean m_thursday = false;
	private String m_thuFromH = null;
	private String m_thuFromM = null;
	private String m_thuToH = null;
	private String m_thuToM = null;
	private boolean m_friday = false;
	private String m_friFromH = null;
	private String m_friFromM = null;
	private String m_friToH = null;
	private String m_friToM = null;
	private boolean m_saturday = false;
	private String m_satFromH = null;
	private String m_satFromM = null;
	private String m_satToH = null;
	private String m_satToM = null;
	private boolean m_sunday = false;
	private String m_sunFromH = null;
	private String m_sunFromM = null;
	private String m_sunToH = null;
	private String m_sunToM = null;

	/**
	 * These are pending values for the nested auth block. They are turned into m_authUserModel
	 * when AuthUserModel closes, not when the profile closes.
	 */
	private String m_userCode = null;
	private String m_gfaCode = null;
	private String m_deviceId = null;
	private String m_authCode = null;
	private Date m_authDate = null;

	/**
	 * Set when an AuthUserModel element closes and consumed by the next closing
	 * TaxiDriverProfileModel. It stays null if no auth block appears in the profile.
	 */
	private AuthUserModel m_authUserModel = null;
}
