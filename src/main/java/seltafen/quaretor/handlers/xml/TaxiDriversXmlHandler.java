/*
 * Turns an XML stream of taxi driver records into a list of TaxiDriverDetailsModel objects as a
 * SAX parser calls back into this handler. startElement decides whether the element just opened is
 * one of the known leaf fields, and if so lets characters append its text into a shared
 * StringBuilder. endElement then converts that text into the matching field and empties the
 * buffer. The fields act as one record in progress: when a TaxiDriverDetailsModel element closes,
 * they are packed into a new model, appended to the list and reset to their defaults. After the
 * parse, getTaxiDrivers returns the collected records in document order.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.TaxiDriverDetailsModel;

/**
 * Each instance holds the state of a parse, and startDocument clears nothing. Parsing a second
 * document with the same handler therefore appends its drivers after those of the first, and the
 * record fields start from wherever the last document left them.
 */
public class TaxiDriversXmlHandler
	extends DefaultHandler
{

	/**
	 * Public and private fields together form the record currently being filled. Each keeps the
	 * last value read for its element until a closing TaxiDriverDetailsModel copies them all and
	 * restores these initial values. If an element appears twice within one record, the later text
	 * wins.
	 */
	public String m_userName = null;
	public String m_secondName = null;
	public String m_familyName = null;
	public String m_phone = null;
	public String m_mail = null;
	private String m_address = null;
	private String m_city = null;
	private String m_postalCode = null;
	private String m_state = null;
	private String m_country = null;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one. A record
	 * without a Latitude or Longitude element therefore gets a tiny positive coordinate. The reset
	 * in endElement uses the same constant, so the first record and later ones share this default.
	 */
	private double m_latitude = Double.MIN_VALUE;
	private double m_longitude = Double.MIN_VALUE;
	private String m_companyName = null;
	private String m_companyCode = null;
	private String m_moreDetails = null;
	public String m_provider = null;
	/**
	 * Numeric and boolean fields start at 0 or false, so a record that omits Radius, Capacity or a
	 * day flag looks the same as one whose element parsed to 0 or false.
	 */
	public double m_radius = 0.0;
	public double m_valoration = 0.0;
	public boolean m_isAdapted = false;
	public boolean m_pets = false;
	public boolean m_lifter = false;
	public boolean m_trailer = false;
	public boolean m_mvp = false;
	public int m_capacity = 0;
	public String m_license = null;
	public String m_model = null;
	public String m_brand = null;
	public String m_plate = null;
	public boolean m_holidays = false;	
	public boolean m_monday = false;
	public String m_monFromH = null;
	public String m_monFromM = null;
	public String m_monToH = null;
	public String m_monToM = null;
	public boolean m_tuesday = false;
	public String m_tueFromH = null;
	public String m_tueFromM = null;
	public String m_tueToH = null;
	public String m_tueToM = null;
	public boolean m_wednesday = false;
	public String m_wedFromH = null;
	public String m_wedFromM = null;
	public String m_wedToH = null;
	public String m_wedToM = null;
	public boolean m_thursday = false;
	public String m_thuFromH = null;
	public String m_thuFromM = null;
	public String m_thuToH = null;
	public String m_thuToM = null;
	public boolean m_friday = false;
	public String m_friFromH = null;
	public String m_friFromM = null;
	public String m_friToH = null;
	public String m_friToM = null;
	public boolean m_saturday = false;
	public String m_satFromH = null;
	public String m_satFromM = null;
	public String m_satToH = null;
	public String m_satToM = null;
	public boolean m_sunday = false;
	public String m_sunFromH = null;
	public String m_sunFromM = null;
	public String m_sunToH = null;
	public String m_sunToM = null;

	/**
	 * Set by startElement only for recognised leaf elements and cleared at the end of every
	 * element, so characters outside those elements, such as indentation between tags, are never
	 * buffered.
	 */
	private boolean m_isReady = false;
	/**
	 * Created once in the constructor and only ever appended to. Records are added in the order
	 * their closing TaxiDriverDetailsModel tags arrive.
	 */
	private ArrayList<TaxiDriverDetailsModel> m_taxidrivers = null;

	/**
	 * Shared text buffer for the leaf element currently open. endElement reads it and then empties
	 * it, so without nesting it holds one element's text at a time.
	 */
	private StringBuilder m_builder;
	
	public TaxiDriversXmlHandler()
	{
		super();

		m_taxidrivers = new ArrayList<TaxiDriverDetailsModel>();

		m_builder = new StringBuilder();
	}

	/**
	 * Returns the handler's own list, not a copy. Changes made by the caller show in the handler,
	 * and later parses with the same handler extend this same list.
	 */
	public ArrayList<TaxiDriverDetailsModel> getTaxiDrivers()
	{
		return m_taxidrivers;
	}

	@Override
	public void startDocument() throws SAXException
	{

		super.startDocument();
	}

	/**
	 * Text is collected only while m_isReady is set, so whitespace and text between known elements
	 * never reaches the buffer. SAX may deliver one element's text in several chunks, and each is
	 * appended.
	 */
	@Override
	public void characters(char ch[], int start, int length)
		throws SAXException
	{
		super.characters(ch, start, length);

		if(m_isReady)
		{
			m_builder.append(ch, start, length);
		}
	}

	/**
	 * Only sets or clears the collection flag; no field is touched and the buffer is not emptied
	 * here. Matching uses localName, which SAX parsers fill in when namespace processing is on,
	 * and ignores case, so <phone> and <PHONE> both match.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if(localName.equalsIgnoreCase("UserName"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SecondName"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("FamilyName"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Phone"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Mail"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Address"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("City"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("PostalCode"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("State"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Country"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Latitude"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Longitude"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("CompanyName"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("CompanyCode"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("MoreDetails"))
		{
			m_isReady = true;
		}		
		else if(localName.equalsIgnoreCase("Provider"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Radius"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Valoration"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("IsAdapted"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Pets"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Lifter"))
		{
			m_isReady = true;
		}		
		else if(localName.equalsIgnoreCase("Trailer"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Mvp"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Capacity"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("License"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Model"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Brand"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Plate"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Holidays"))
		{
			m_isReady = true;
		}		
		else if(localName.equalsIgnoreCase("Monday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("MonFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("MonFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("MonToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("MonToM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Tuesday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("TueFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("TueFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("TueToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("TueToM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Wednesday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("WedFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("WedFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("WedToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("WedToM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Thursday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("ThuFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("ThuFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("ThuToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("ThuToM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Friday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("FriFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("FriFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("FriToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("FriToM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Saturday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SatFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SatFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SatToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SatToM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("Sunday"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SunFromH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SunFromM"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SunToH"))
		{
			m_isReady = true;
		}
		else if(localName.equalsIgnoreCase("SunToM"))
		{
			m_isReady = true;
		}
		else
		{
			// Any other element, including the TaxiDriverDetailsModel container, turns collection
			// off. For example, <Phone>1<x/>2</Phone> leaves m_phone empty: x turns collection
			// off, its end clears "1", and "2" arrives while collection is still off.
			m_isReady = false;
		}
	}

	/**
	 * Runs after every closing tag. The text is stored into the field that matches the closing
	 * name, and then the flag and buffer are reset so the next element starts empty. The record
	 * branch comes after the leaf branches and reads the values they stored for earlier elements.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		super.endElement(uri, localName, qName);

		// Leaf names match wherever they occur, not only inside a TaxiDriverDetailsModel element.
		// A Phone element outside any record is still stored, and it ends up in the next record
		// that closes.
		if(localName.equalsIgnoreCase("UserName"))
		{
			// An element with no text, such as <UserName/>, stores an empty string here rather
			// than leaving null. startElement turned collection on, but characters never appended
			// anything.
			m_userName = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("SecondName"))
		{
			m_secondName = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("FamilyName"))
		{
			m_familyName = m_builder.toString();
		}

		if(localName.equalsIgnoreCase("Phone"))
		{
			m_phone = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("Mail"))
		{
			m_mail = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("Address"))
		{
			m_address = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("City"))
		{
			m_city = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("PostalCode"))
		{
			m_postalCode = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("State"))
		{
			m_state = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("Country"))
		{
			m_country = m_builder.toString();
		}
		// Coordinates go through the GPS-specific parser from Common, unlike Radius and Valoration
		// below, which use parseStringToDouble.
		if(localName.equalsIgnoreCase("Latitude"))
		{
			m_latitude = Common.parseStringToDouble_GPS(m_builder.toString());
		}
		if(localName.equalsIgnoreCase("Longitude"))
		{
			m_longitude = Common.parseStringToDouble_GPS(m_builder.toString());
		}		
		if(localName.equalsIgnoreCase("CompanyName"))
		{
			m_companyName = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("CompanyCode"))
		{
			m_companyCode = m_builder.toString();
		}
		if(localName.equalsIgnoreCase("MoreDetails"))
		{
			m_moreDetails = m_builder.toString();
		}		
		
		if(localName.equalsIgnoreCase("Provider"))
		{
			m_provider = m_builder.toString();
		}
		
		// Empty text gives 0. Double.parseDouble and Integer.parseInt throw NumberFormatException on
		// non-numeric text. That exception is unchecked, so it escapes this handler and stops the
		// parse, and the drivers already added stay in the list.
		if(localName.equalsIgnoreCase("Radius"))
		{
			m_radius = Common.parseStringToDouble(m_builder.toString());
		}
		
		if(localName.equalsIgnoreCase("Valoration"))
		{
			m_valoration = Common.parseStringToDouble(m_builder.toString());
		}		
		
		if(localName.equalsIgnoreCase("IsAdapted"))
		{
			m_isAdapted = Common.parseStringToBoolean(m_builder.toString());
		}				
		
		if(localName.equalsIgnoreCase("Pets"))
		{
			m_pets = Common.parseStringToBoolean(m_builder.toString());
		}		
		
		if(localName.equalsIgnoreCase("Lifter"))
		{
			m_lifter = Common.parseStringToBoolean(m_builder.toString());
		}
		
		if(localName.equalsIgnoreCase("Trailer"))
		{
			m_trailer = Common.parseStringToBoolean(m_builder.toString());
		}		
		
		if(localName.equalsIgnoreCase("Mvp"))
		{
			m_mvp = Common.parseStringToBoolean(m_builder.toString());
		}		
		
		if(localName.equalsIgnoreCase("Capacity"))
		{
			m_capacity = Common.parseStringToInt(m_builder.toString());
		}
		
		if(localName.equalsIgnoreCase("License"))
		{
			m_license = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Model"))
		{
			m_model = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Brand"))
		{
			m_brand = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Plate"))
		{
			m_plate = m_builder.toString();
		}		
		if(localName.equalsIgnoreCase("Holidays"))
		{
			m_holidays = Common.parseStringToBoolean(m_builder.toString());
		}		
		
		// Day flags and their hour and minute texts are stored independently. A day whose flag
		// parses to false still keeps any hours given for it.
		if(localName.equalsIgnoreCase("Monday"))
		{
			m_monday = Common.parseStringToBoolean(m_builder.toString());
		}		
		
		// Hours and minutes are kept as the raw text between the tags, unparsed.
		// <MonFromH>08</MonFromH> stores "08", so "08" and "8" stay distinct.
		if(localName.equalsIgnoreCase("MonFromH"))
		{
			m_monFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("MonFromM"))
		{
			m_monFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("MonToH"))
		{
			m_monToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("MonToM"))
		{
			m_monToM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Tuesday"))
		{
			m_tuesday = Common.parseStringToBoolean(m_builder.toString());;
		}
		
		if(localName.equalsIgnoreCase("TueFromH"))
		{
			m_tueFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("TueFromM"))
		{
			m_tueFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("TueToH"))
		{
			m_tueToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("TueToM"))
		{
			m_tueToM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Wednesday"))
		{
			m_wednesday = Common.parseStringToBoolean(m_builder.toString());;
		}
		
		if(localName.equalsIgnoreCase("WedFromH"))
		{
			m_wedFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("WedFromM"))
		{
			m_wedFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("WedToH"))
		{
			m_wedToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("WedToM"))
		{
			m_wedToM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Thursday"))
		{
			m_thursday = Common.parseStringToBoolean(m_builder.toString());
		}
		
		if(localName.equalsIgnoreCase("ThuFromH"))
		{
			m_thuFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("ThuFromM"))
		{
			m_thuFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("ThuToH"))
		{
			m_thuToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("ThuToM"))
		{
			m_thuToM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Friday"))
		{
			m_friday = Common.parseStringToBoolean(m_builder.toString());;
		}
		
		if(localName.equalsIgnoreCase("FriFromH"))
		{
			m_friFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("FriFromM"))
		{
			m_friFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("FriToH"))
		{
			m_friToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("FriToM"))
		{
			m_friToM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Saturday"))
		{
			m_saturday = Common.parseStringToBoolean(m_builder.toString());;
		}
		
		if(localName.equalsIgnoreCase("SatFromH"))
		{
			m_satFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("SatFromM"))
		{
			m_satFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("SatToH"))
		{
			m_satToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("SatToM"))
		{
			m_satToM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("Sunday"))
		{
			m_sunday = Common.parseStringToBoolean(m_builder.toString());;
		}
		
		if(localName.equalsIgnoreCase("SunFromH"))
		{
			m_sunFromH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("SunFromM"))
		{
			m_sunFromM = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("SunToH"))
		{
			m_sunToH = m_builder.toString();
		}
		
		if(localName.equalsIgnoreCase("SunToM"))
		{
			m_sunToM = m_builder.toString();
		}
		
		// Closes one record. The model is built from whatever the fields hold now, so its leaf
		// elements must come before this closing tag. For example, a record holding only
		// <City>Rome</City> passes "Rome" as the city, null for every other text field, false or 0
		// for the flags and numbers, and Double.MIN_VALUE for both coordinates.
		if(localName.equalsIgnoreCase("TaxiDriverDetailsModel"))
		{
			// Arguments are positional and must follow the constructor's parameter order exactly.
			// Swapping two String fields here would still compile and put their values in each
			// other's slots.
			m_taxidrivers.add(new TaxiDriverDetailsModel(
					m_userName,
					m_secondName,
					m_familyName,
					m_phone,
					m_mail,
					m_address,
					m_city,
					m_postalCode,
					m_state,
					m_country,
					m_latitude,
					m_longitude,
					m_companyName,
					m_companyCode,
					m_moreDetails,
					m_provider,
					m_radius,
					m_valoration,
					m_isAdapted,
					m_pets,
					m_lifter,
					m_trailer,
					m_mvp,
					m_capacity,
					m_license,
					m_model,
					m_brand,
					m_plate,
					m_holidays,
					m_monday,
					m_monFromH,
					m_monFromM,
					m_monToH,
					m_monToM,
					m_tuesday,
					m_tueFromH,
					m_tueFromM,
					m_tueToH,
					m_tueToM,
					m_wednesday,
					m_wedFromH,
					m_wedFromM,
					m_wedToH,
					m_wedToM,
					m_thursday,
					m_thuFromH,
					m_thuFromM,
					m_thuToH,
					m_thuToM,
					m_friday,
					m_friFromH,
					m_friFromM,
					m_friToH,
					m_friToM,
					m_saturday,
					m_satFromH,
					m_satFromM,
					m_satToH,
					m_satToM,
					m_sunday,
					m_sunFromH,
					m_sunFromM,
					m_sunToH,
					m_sunToM));

			// Resetting to the same defaults as the field initialisers stops one record's values
			// from leaking into the next when that next record omits an element.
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
			m_latitude = Double.MIN_VALUE;
			m_longitude = Double.MIN_VALUE;
			m_companyName = null;
			m_companyCode = null;
			m_moreDetails = null;
			m_provider = null;
			m_radius = 0.0;
			m_valoration = 0.0;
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
		}

		// Runs for every closing tag, matched or not, so text between one element's end and the
		// next element's start is never added to the buffer.
		m_isReady = false;

		// setLength(0) empties the same builder in place, so one buffer serves every element of
		// the parse.
		if(m_builder != null)
			m_builder.setLength(0);
	}
}
