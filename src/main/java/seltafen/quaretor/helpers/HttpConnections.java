/*
 * Performs network calls and returns each response body as a string. Failure is signalled in-band
 * with String.valueOf of ResultCodes.CONNECTION_ERROR or DEVICE_DISCONNECTED, so callers compare
 * against those strings first, as GoogleDirections does. Three transports are offered: a JSON POST
 * over HTTPS to a fixed base, a GET to a given URI, and a SOAP 1.1 call through ksoap2. Only the
 * GET and SOAP paths check connectivity first. The remaining helpers cut text out of an XML
 * wrapper and unescape a few entities.
 */
package seltafen.quaretor.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;

public class HttpConnections
{

    /**
     * The method name is appended to the fixed base path; a status other than 200 or an I/O
     * failure yields CONNECTION_ERROR.
     */
    public static String doBasicHttpsConnectionPost(Context ctx, String json, String method)
    {
        // Preset so that the two catches which only print a trace still return the error code.
        String data = String.valueOf(ResultCodes.CONNECTION_ERROR);

        try
        {

            URL u = new URL("https://ws.fleetapp.example/TAXI/Wss/" + method);

            HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();

            conn.setDoOutput(true);

            conn.setRequestMethod("POST");

            conn.setUseCaches(false);

            // Timeout máximo de conexión
            conn.setConnectTimeout(10000);

            // Timeout máximo de lectura
            conn.setReadTimeout(10000);

            conn.setRequestProperty("Content-Type", "application/json");

            conn.connect();

            // The body is fully written and the writer closed before getResponseCode, which waits
            // for the server's reply.
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(json);
            writer.flush();
            writer.close();

            if ( conn.getResponseCode() == 200 )
            {
                data = readFromStream(conn.getInputStream());
            }
            else
            {
                data = String.valueOf(ResultCodes.CONNECTION_ERROR);
            }

        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        catch (ProtocolException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            data = String.valueOf(ResultCodes.CONNECTION_ERROR);
        }

        return data;
    }


    /**
     * Returns DEVICE_DISCONNECTED without any request when offline; a non-200 status leaves the
     * preset CONNECTION_ERROR.
     */
    public static String doBasicHttpConnection(Context ctx, URI url)
    {
        if(!Common.isConnected(ctx)){ return String.valueOf(ResultCodes.DEVICE_DISCONNECTED);}

        String data = String.valueOf(ResultCodes.CONNECTION_ERROR);

        InputStream is = null;

        HttpURLConnection conn = null;

        try
        {

            URL u = new URL(url.toString());

            conn = (HttpURLConnection) u.openConnection();

            // Timeout máximo de lectura
            conn.setReadTimeout(10000);

            // Timeout máximo de conexión
            conn.setConnectTimeout(15000);

            conn.setRequestMethod("GET");

            conn.connect();

            int response = conn.getResponseCode();

            if ( response == 200 )
            {
                is = conn.getInputStream();

                data = readFromStream(is);
            }

        }
        catch (IOException ex)
        {
            data = String.valueOf(ResultCodes.CONNECTION_ERROR);
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect(); // HttpURLConnection.disconnect()
            }
            // If closing the stream fails, a body that was already read is replaced by
            // CONNECTION_ERROR.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex)
                {
                    data = String.valueOf(ResultCodes.CONNECTION_ERROR);
                }
            }
        }

        return data;

    }


    private static String readFromStream(InputStream in)
    {
        // The \A delimiter matches only the start of input, so the single token is the whole
        // stream, and an empty stream gives "".
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the text between the first '>' and the next '<': for "<string>42</string>" the '>'
     * is at 7 and the '<' at 10, giving substring(8, 10) = "42".
     */
    public static String getServerResponse(String xml)
    {

        int startSrv = 0, endSrv = xml.length();
        boolean ext = false;
        int i = 0;

        while( i < xml.length() && !ext)
        {
            if(xml.charAt(i)=='>')
            {
                startSrv = i;
                ext = true;
            }
            i++;
        }

        ext = false;
        i = startSrv;

        // The search starts at the '>' itself, which cannot match '<'; if no '<' follows, the text
        // runs to the end.
        while( i < xml.length() && !ext)
        {
            if(xml.charAt(i)=='<')
            {
                endSrv = i;
                ext = true;
            }
            i++;
        }

        // Checked with indexOf because startSrv is 0 both when no '>' exists and when '>' is the
        // first character.
        if(xml.indexOf('>') < 0)
        {
            return xml;
        }
        else
        {
            return xml.substring(startSrv + 1, endSrv);
        }


    }

    /**
     * Strips the wrapper before unescaping; in the other order, decoded '<' and '>' would be taken
     * as the wrapper's bounds.
     */
    public static String repararXML(String xml)
    {
        String xmlReparado = quitarCabeceraSW(xml);
        return sustituirCaracteres(xmlReparado);
    }

    /**
     * Keeps the text between the first '>' and the last '<': "<a>x</a>" gives inicio 2, fin 4 and
     * "x". The backward scan never checks index 0. The substring call throws whenever fin ends
     * below inicio + 1, such as when no '<' follows the first '>'.
     */
    private static String quitarCabeceraSW (String xml)
    {
        int inicio = 0, fin = 0;
        boolean ext = false;
        int i = 0;
        while( i < xml.length() && !ext)
        {
            if(xml.charAt(i)=='>')
            {
                inicio = i;
                ext = true;
            }
            i++;
        }
        ext = false;
        i = xml.length() -1;
        while( i > 0 && !ext)
        {
            if(xml.charAt(i)=='<')
            {
                fin = i;
                ext = true;
            }
            i--;
        }
        if(inicio == 0 && fin == 0)
        {
            return xml;
        }
        else
        {
            return xml.substring(inicio + 1, fin);
        }
    }



    /**
     * Only &lt;, &gt; and the carriage-return reference &#xD; are replaced, the last by a space;
     * other entities such as &amp; stay as they are.
     */
    private static String sustituirCaracteres(String xml)
    {
        String modificado = xml;
        modificado = modificado.replace("&lt;", "<");
        modificado = modificado.replace("&gt;", ">");
        modificado = modificado.replace("&#xD;", " ");
        return modificado;
    }



    /**
     * Any failure, including a reply that is not a single primitive and so fails the SoapPrimitive
     * cast, returns CONNECTION_ERROR.
     */
    public static String doPostHttpConnection(Context ctx, String url, String soapAction, SoapObject Request)
    {

        if(!Common.isConnected(ctx)){ return String.valueOf(ResultCodes.DEVICE_DISCONNECTED);}

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);

        //set timeout
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, AppConfig.httpConnectionTimeout);

        try
        {
            androidHttpTransport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();


            return response.toString();

        }
        catch (Exception ex)
        {

            return String.valueOf(ResultCodes.CONNECTION_ERROR);
        }

    }

}
