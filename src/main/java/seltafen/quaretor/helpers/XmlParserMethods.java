/*
 * Turns XML strings into model objects, with one static reader per kind of document. Each reader
 * builds a namespace-aware SAX parser from a new factory, blocks external entities on its
 * XMLReader, attaches a fresh content handler for that document type, parses, and then takes the
 * finished model or list from the handler. All readers except readXmlAuthModelPost first pass the
 * string through HttpConnections.repararXML. Readers share no state between calls. Any exception
 * in these steps is caught, and the reader then returns a newly built default model or an empty
 * list.
 */
package seltafen.quaretor.helpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import seltafen.quaretor.handlers.xml.AreaQueueTurnXmlHandler;
import seltafen.quaretor.handlers.xml.AreaUserCountXmlHandler;
import seltafen.quaretor.handlers.xml.AuthXmlHandler;
import seltafen.quaretor.handlers.xml.DailyActivityXmlHandler;
import seltafen.quaretor.handlers.xml.GeoLocationEntitiesXmlHandler;
import seltafen.quaretor.handlers.xml.ServicesBasicXmlHandler;
import seltafen.quaretor.handlers.xml.ServicesXmlHandler;
import seltafen.quaretor.handlers.xml.TaxiDriverProfileXmlHandler;
import seltafen.quaretor.handlers.xml.TaxiDriversXmlHandler;
import seltafen.quaretor.handlers.xml.TaxiStopsXmlHandler;
import seltafen.quaretor.handlers.xml.UsersXmlHandler;
import seltafen.quaretor.models.AreaQueueTurnModel;
import seltafen.quaretor.models.AreaUserCountModel;
import seltafen.quaretor.models.AuthUserModel;
import seltafen.quaretor.models.DailyActivityModel;
import seltafen.quaretor.models.GeolocationEntityModel;
import seltafen.quaretor.models.ServiceDetailsModel;
import seltafen.quaretor.models.ServiceMainModel;
import seltafen.quaretor.models.TaxiDriverDetailsModel;
import seltafen.quaretor.models.TaxiDriverProfileModel;
import seltafen.quaretor.models.TaxiStopModel;
import seltafen.quaretor.models.UserDetailsModel;

public class XmlParserMethods
{
	// Handlers match localName, which a parser only fills when it is namespace-aware
	private static SAXParserFactory namespaceAwareFactory() {
		// A new factory on every call keeps each reader independent, so no factory or parser is
		// shared between calls or threads, at the cost of building one each time.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}

	// Resolves every external entity to empty content so documents cannot pull in outside resources
	private static void blockExternalEntities(XMLReader xmlReader) {
		// The resolver is installed on the reader before parse so the parser consults it for the
		// DTD and for every external entity; only external content is replaced, and entities
		// declared inside the document itself are still expanded.
		xmlReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	}

	/**
	 * Parses an authentication document through AuthXmlHandler and returns its AuthUserModel. This
	 * is the only reader that does not call HttpConnections.repararXML first, so the string
	 * reaches the parser as given. A null xmlStr makes getBytes throw, and that, like malformed
	 * XML, ends in the catch, which returns an AuthUserModel whose five fields are all null.
	 */
	public static AuthUserModel readXmlAuthModelPost(String xmlStr) {
		AuthUserModel m = null;
		AuthXmlHandler authHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		m = new AuthUserModel();

		try {
			// The UTF-8 bytes are wrapped back into a character reader; because the InputSource
			// holds a character stream, the parser reads characters from it and does not use any
			// encoding named in the XML declaration.
			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);

            // The resolver and the content handler are both set before parse, and the handler is
            // new per call, so no events from an earlier document can leak into this result.
            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			authHandler = new AuthXmlHandler();
			xmlReader.setContentHandler(authHandler);
			// parse is synchronous: it returns only after the handler has received every event, or
			// it throws on the first fatal error.
			xmlReader.parse(inputSource);

			// Reached only when parse finished without throwing; the model is whatever object the
			// handler built, returned without copying.
			m = authHandler.getAuthDetails();
		}
		catch (Exception e) {
			// Every exception type ends here, including the checked encoding,
			// parser-configuration, SAX and IO exceptions as well as runtime errors from the
			// handler; nothing is logged or rethrown, and any partial result held by the handler
			// is discarded.
			m = new AuthUserModel();
		}

		return m;
	}

	/**
	 * Parses a list of services with ServicesXmlHandler after passing the string through
	 * HttpConnections.repararXML. On any failure the result is a new empty list, so an empty
	 * return does not by itself show that the document was read successfully.
	 */
	public static ArrayList<ServiceDetailsModel> readXmlServicesDetail(String xmlStr) {
        ArrayList<ServiceDetailsModel> services = new ArrayList<ServiceDetailsModel>();
		ServicesXmlHandler servicesHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		try {
			// The repaired string replaces xmlStr before it is encoded; the call sits inside the
			// try, so an exception thrown there also produces the empty list.
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);
			
            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			servicesHandler = new ServicesXmlHandler();
			xmlReader.setContentHandler(servicesHandler);						
			xmlReader.parse(inputSource);

			// The list comes straight from the handler and is not copied, so the caller receives
			// the handler's own list object.
			services = servicesHandler.getServices();			
		}
		catch (Exception e) {
            services = new ArrayList<ServiceDetailsModel>();
		}

		return services;
	}

    /**
     * Same sequence as readXmlServicesDetail, but ServicesBasicXmlHandler produces
     * ServiceMainModel entries; a failure gives a new empty ServiceMainModel list.
     */
    public static ArrayList<ServiceMainModel> readXmlServicesMainDetail(String xmlStr) {
        ArrayList<ServiceMainModel> services = new ArrayList<ServiceMainModel>();
        ServicesBasicXmlHandler servicesHandler;
        InputStream inputStream;
        InputStreamReader inputStreamReader;
        SAXParser saxParser;
        XMLReader xmlReader;
        InputSource inputSource;

        try {
            xmlStr = HttpConnections.repararXML(xmlStr);

            inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
            inputStreamReader = new InputStreamReader(inputStream);
            inputSource = new InputSource(inputStreamReader);

            saxParser = namespaceAwareFactory().newSAXParser();
            xmlReader = saxParser.getXMLReader();
            blockExternalEntities(xmlReader);
            servicesHandler = new ServicesBasicXmlHandler();
            xmlReader.setContentHandler(servicesHandler);
            xmlReader.parse(inputSource);

            services = servicesHandler.getServices();
        }
        catch (Exception e) {
            services = new ArrayList<ServiceMainModel>();
        }

        return services;
    }


	/**
	 * Same as readXmlAuthModelPost except that the input first goes through
	 * HttpConnections.repararXML; a failure still returns an AuthUserModel with every field null.
	 */
	public static AuthUserModel readXmlAuthModel(String xmlStr) {
		AuthUserModel m = null;
		AuthXmlHandler authHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		m = new AuthUserModel();

		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);

            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			authHandler = new AuthXmlHandler();
			xmlReader.setContentHandler(authHandler);
			xmlReader.parse(inputSource);

			m = authHandler.getAuthDetails();
		}
		catch (Exception e) {
			m = new AuthUserModel();
		}

		return m;
	}
	
	/**
	 * Reads a single driver profile through TaxiDriverProfileXmlHandler; on failure it returns a
	 * TaxiDriverProfileModel built by that class's no-argument constructor.
	 */
	public static TaxiDriverProfileModel readXmlTaxiDriverProfile(String xmlStr) {
		TaxiDriverProfileModel m = null;
		TaxiDriverProfileXmlHandler profileHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		m = new TaxiDriverProfileModel();
	
		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);
			
            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			profileHandler = new TaxiDriverProfileXmlHandler();
			xmlReader.setContentHandler(profileHandler);						
			xmlReader.parse(inputSource);

			m = profileHandler.getTaxiDriverProfileModel();
		}
		catch (Exception e) {			
			m = new TaxiDriverProfileModel();
		}

		return m;
	}
	
	/**
	 * Reads the entities handled by GeoLocationEntitiesXmlHandler into GeolocationEntityModel
	 * objects, each holding a BusinessCode, FlowType, FlowState, MapEntity, GfaCode and a
	 * Geolocations list; a failure yields a new empty list.
	 */
	public static ArrayList<GeolocationEntityModel> readXmlGeolocationEntities(String xmlStr) 
	{
		ArrayList<GeolocationEntityModel> geolocationEntities = new ArrayList<GeolocationEntityModel>();
		GeoLocationEntitiesXmlHandler geolocationEntitiesHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		try 
		{
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);
			
            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			geolocationEntitiesHandler = new GeoLocationEntitiesXmlHandler();
			xmlReader.setContentHandler(geolocationEntitiesHandler);						
			xmlReader.parse(inputSource);

			geolocationEntities = geolocationEntitiesHandler.getGeolocationEntities();			
		}
		catch (Exception e) 
		{
			geolocationEntities = new ArrayList<GeolocationEntityModel>();
		}

		return geolocationEntities;
	}	
	
	/**
	 * Reads user entries with UsersXmlHandler into UserDetailsModel objects; like the other list
	 * readers, a failure returns a new empty list rather than null.
	 */
	public static ArrayList<UserDetailsModel> readXmlUsersDetail(String xmlStr) {
		ArrayList<UserDetailsModel> userDetailsModel = new ArrayList<UserDetailsModel>();
		UsersXmlHandler usersHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);
			
            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			usersHandler = new UsersXmlHandler();
			xmlReader.setContentHandler(usersHandler);						
			xmlReader.parse(inputSource);

			userDetailsModel = usersHandler.getUserDetailsModel();			
		}
		catch (Exception e) {			
			userDetailsModel = new ArrayList<UserDetailsModel>();
		}

		return userDetailsModel;
	}

	/**
	 * Reads one daily summary through DailyActivityXmlHandler. On failure it returns the default
	 * model, with 0 services, 0.0 distance and 0.0 money, which looks the same as a day with no
	 * recorded activity.
	 */
	public static DailyActivityModel readXmlDailyActivity(String xmlStr) {
		DailyActivityModel d = null;
		DailyActivityXmlHandler dailyActivityHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		d = new DailyActivityModel();

		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);

            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			dailyActivityHandler = new DailyActivityXmlHandler();
			xmlReader.setContentHandler(dailyActivityHandler);
			xmlReader.parse(inputSource);

			d = dailyActivityHandler.getDailyActivityModel();
		}
		catch (Exception e) {
			d = new DailyActivityModel();
		}

		return d;
	}

	/**
	 * Reads taxi driver entries with TaxiDriversXmlHandler into TaxiDriverDetailsModel objects; a
	 * failure returns a new empty list.
	 */
	public static ArrayList<TaxiDriverDetailsModel> readXmlTaxiDriversDetail(String xmlStr) {
		ArrayList<TaxiDriverDetailsModel> taxiDrivers = new ArrayList<TaxiDriverDetailsModel>();
		TaxiDriversXmlHandler taxiDriversHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);

            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			taxiDriversHandler = new TaxiDriversXmlHandler();
			xmlReader.setContentHandler(taxiDriversHandler);						
			xmlReader.parse(inputSource);

			taxiDrivers = taxiDriversHandler.getTaxiDrivers();			
		}
		catch (Exception e) {			
			taxiDrivers = new ArrayList<TaxiDriverDetailsModel>();
		}

		return taxiDrivers;
	}

	/**
	 * Reads taxi stop entries with TaxiStopsXmlHandler into TaxiStopModel objects; a failure
	 * returns a new empty list.
	 */
	public static ArrayList<TaxiStopModel> readXmlTaxiStopDetail(String xmlStr) {
		ArrayList<TaxiStopModel> taxiStopModel = new ArrayList<TaxiStopModel>();
		TaxiStopsXmlHandler taxiStopHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);

            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			taxiStopHandler = new TaxiStopsXmlHandler();
			xmlReader.setContentHandler(taxiStopHandler);						
			xmlReader.parse(inputSource);

			taxiStopModel = taxiStopHandler.getTaxiStopModel();			
		}
		catch (Exception e) {			
			taxiStopModel = new ArrayList<TaxiStopModel>();
		}

		return taxiStopModel;
	}

	/**
	 * Parses with AreaUserCountXmlHandler, so each result is an AreaUserCountModel carrying an
	 * area's Flow and Code together with its Name and UsersCount; a failure returns a new empty
	 * list.
	 */
	public static ArrayList<AreaUserCountModel> readXmlTaxiStopUserCountQueues(String xmlStr) {
		ArrayList<AreaUserCountModel> areasUserCount = new ArrayList<AreaUserCountModel>();
		AreaUserCountXmlHandler areaUserCountHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);

            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			areaUserCountHandler = new AreaUserCountXmlHandler();
			xmlReader.setContentHandler(areaUserCountHandler);						
			xmlReader.parse(inputSource);

			areasUserCount = areaUserCountHandler.getAreasUserCount();			
		}
		catch (Exception e) {			
			areasUserCount = new ArrayList<AreaUserCountModel>();
		}

		return areasUserCount;
	}

	/**
	 * Reads one queue-turn record through AreaQueueTurnXmlHandler. On failure the default model
	 * comes back with empty Flow, Code and PreviousID and a Turn of 0, so a Turn of 0 alone does
	 * not prove that the document was parsed.
	 */
	public static AreaQueueTurnModel readXmlAreaQueueTurn(String xmlStr) {
		AreaQueueTurnModel m = null;
		AreaQueueTurnXmlHandler areaQueueTurnHandler;
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		SAXParser saxParser;
		XMLReader xmlReader;
		InputSource inputSource;

		m = new AreaQueueTurnModel();
	
		try {
			xmlStr = HttpConnections.repararXML(xmlStr);

			inputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			inputStreamReader = new InputStreamReader(inputStream);
			inputSource = new InputSource(inputStreamReader);
			
            saxParser = namespaceAwareFactory().newSAXParser();
			xmlReader = saxParser.getXMLReader();
			blockExternalEntities(xmlReader);
			areaQueueTurnHandler = new AreaQueueTurnXmlHandler();
			xmlReader.setContentHandler(areaQueueTurnHandler);						
			xmlReader.parse(inputSource);

			m = areaQueueTurnHandler.getAreaQueueTurnModel();
		}
		catch (Exception e) {			
			m = new AreaQueueTurnModel();
		}

		return m;
	}

}
