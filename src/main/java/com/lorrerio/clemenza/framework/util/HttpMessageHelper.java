/*
 * Sends HTTP requests and reads their replies, as form-encoded text or as Java-serialized objects,
 * which may be gzip-compressed. Every method that reads a reply goes through
 * getMatchingInputStream. It first runs checkForFailover, which turns a 500, 404 or 503 status
 * into a UserException, and then wraps the body in a gzip or deflate decoder according to
 * Content-Encoding. Headers and cookies added through setHeader and setCookie live in one static
 * map. sendHeaders copies that map onto the GET, form POST and serializable POST requests, so the
 * entries apply process-wide. Request properties and the body must be set before the reply is
 * read, because reading the status sends the request.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpMessageHelper
{


	/**
	 * Null until the first setHeader or setCookie call creates it. It holds one value per header
	 * name, so a later setHeader with the same name replaces the earlier value.
	 */
	private static Map<String,String> headers;

	/**
	 * Sent as Accept-Encoding; these are the two encodings getMatchingInputStream can decode.
	 */
	public static final String ACCEPTED_CONTENT_ENCODING = "gzip, deflate";

    private static final Logger logger = LogHelper
            .getLogger(HttpMessageHelper.class);

	public static InputStream sendGetMessage(URL servlet)
	throws IOException,ResourceNotAvailableException, UserException
	{
		return sendGetMessage(servlet,null);
	}


	public static InputStream 
	sendGetMessage(URL servlet, Properties args)
throws IOException,ResourceNotAvailableException, UserException
	{

		// With args the query becomes "?a=1&b=2" appended to the servlet URL's external form;
		// without args the URL is used unchanged.
		String argString = "";
		if(args != null)
		{
			argString = "?" + toEncodedString(args);
		}

		URL url = new URL(servlet.toExternalForm()+ argString);
		URLConnection con = url.openConnection();
		// Set before sendHeaders, so an Accept-Encoding stored through setHeader replaces this
		// value.
		con.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING);

		con.setUseCaches(false);
		sendHeaders(con);
		// The connection must be an HttpURLConnection, since getMatchingInputStream casts it;
		// reading the status there is what sends the GET. The caller owns the returned stream.
		return getMatchingInputStream(con);
	}


	public static String sendPostMessage(URL servlet)
	throws ResourceNotAvailableException,IOException, UserException
	{
		return sendPostMessage(servlet,null);
	}

	public static String sendPostMessage(URL servlet,Properties args)
	throws ResourceNotAvailableException,IOException, UserException
	{
		HttpURLConnection con = (HttpURLConnection) servlet.openConnection();
		return sendPostMessage(con,args,null);
	}
	public static String sendPostMessage(URL servlet,Properties args,List<String> cookieList)
	throws ResourceNotAvailableException,IOException, UserException
	{
		HttpURLConnection con = (HttpURLConnection) servlet.openConnection();
		return sendPostMessage(con,args,cookieList);
	}

	public static String sendPostMessage(HttpURLConnection con,Properties args)
	throws ResourceNotAvailableException,IOException, UserException
	{
		return sendPostMessage(con, args,null);
	}

	/**
	 * Posts args as a form body, merges extra cookies into the Cookie header and returns the reply
	 * body with its lines joined without separators.
	 */
	public static String sendPostMessage(HttpURLConnection con,Properties args,List<String> cookieList)
	throws ResourceNotAvailableException,IOException, UserException
	{
		String argString="";
		if(args!=null)
		{
			argString = toEncodedString(args);
		}

		con.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING );

		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded");
		sendHeaders(con);
		
		// Read after sendHeaders so cookies stored with setCookie come first; each list entry is
		// then appended with ";", e.g. stored "a=1" plus ["b=2","c=3"] gives "a=1;b=2;c=3".
		String updatedCookie=con.getRequestProperty("Cookie");
		if(cookieList!=null && cookieList.size()>0)
		{
			Iterator iter = cookieList.iterator();
			String v=null;
			while(iter.hasNext())
			{
			
				v=(String)iter.next();
				if(updatedCookie==null)
				{
				  updatedCookie = v;
				}
				else
				{
					updatedCookie = updatedCookie +";"+v;
				}
					
			}
		}
				con.setRequestProperty("Cookie", updatedCookie);
			
				// The body is written only after every setRequestProperty call, since
				// getOutputStream connects. writeBytes keeps only the low byte of each char, which
				// is enough because the URL-encoded body is ASCII.
				DataOutputStream out = new DataOutputStream(
					con.getOutputStream());
				out.writeBytes(argString);
				out.flush();
				out.close();
				
				
				String output = null;
				InputStream is = getMatchingInputStream(con);
				// Decoded with the platform default charset; readLine drops line terminators, so
				// reply lines "a" and "b" come back as "ab".
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = reader.readLine();
				
				StringBuilder output_buffer = new StringBuilder();
				while (line != null)
				{
					
					output_buffer.append(line);
					line = reader.readLine();
				}
				
		con.disconnect();
		return output_buffer.toString();
	}


	/**
	 * Posts one serialized object and returns the reply stream, decompressed if marked, for the
	 * caller to read and close.
	 */
	public static InputStream sendPostMessage(URL servlet,Serializable obj)
	throws IOException, UserException,ResourceNotAvailableException
	{
		URLConnection con = servlet.openConnection();

		
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type",
				"application/x-java-serialized-object");
		con.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING);

		sendHeaders(con);

		ObjectOutputStream out = new ObjectOutputStream(
				con.getOutputStream());
		// Closing the object stream completes the request body before the reply is requested.
		try {
			out.writeObject(obj);
		    out.flush();
		} finally {
			out.close();
		}

		return getMatchingInputStream(con);
	}


	public static RESTResponse sendPostMessage(URL url,Properties props,String cookie)
	throws IOException,ResourceNotAvailableException, UserException
	{
		return sendPostMessage(url,props,cookie,false);
	}


	/**
	 * Posts form data with a caller-supplied Cookie header and returns the body plus the reply's
	 * Set-Cookie values; the headers stored through setHeader or setCookie are not applied on this
	 * path.
	 */
	public static RESTResponse sendPostMessage(URL url,Properties props,String cookie,boolean addNewLineAfterEvryReadLine)
	throws IOException,ResourceNotAvailableException, UserException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setUseCaches(false);
	    String argString = "";
	    if(props != null)
	    {
	    	argString = toEncodedString(props);
	    }
	    conn.setRequestProperty("Cookie", cookie);
	    conn.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING);
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    conn.setRequestMethod("POST");

	    conn.connect();

	    if(argString != null)
	    {
	        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
	        writer.write(argString);
	        writer.flush();
	        writer.close();
	    }
	    // The reply is decoded as UTF-8 here, unlike the other form POST, which uses the platform
	    // default.
	    BufferedReader rd = new BufferedReader(new InputStreamReader(getMatchingInputStream(conn),"UTF-8"));
	    String line;
	    StringBuilder output = new StringBuilder();

	    // With the flag each line gets "\n" and the final one is removed afterwards, so lines "a"
	    // and "b" give "a\nb"; without it they give "ab".
	    while ((line = rd.readLine()) != null )
	    {
	    	output.append(line);
	    	if (addNewLineAfterEvryReadLine)
	    		output.append("\n");
	    }
	    //strip trailing newline
	    if (addNewLineAfterEvryReadLine && output.length() > 1)
	    	output = new StringBuilder (output.substring(0,output.length() - 1));

	    rd.close();
		// All Set-Cookie values are joined with ";", e.g. "s=1; Path=/" and "t=2" become "s=1;
		// Path=/;t=2"; with no Set-Cookie header the returned cookie is null.
		Map<String, List<String>> headers =  conn.getHeaderFields();
		List<String> values = headers.get("Set-Cookie");
		
		String updatedCookie=null;
		if(values!=null && values.size()>0)
		{
			Iterator iter = values.iterator();
			String v=null;
			while(iter.hasNext())
			{
			
				v=(String)iter.next();
				if(updatedCookie==null)
				{
				  updatedCookie = v;
				}
				else
				{
					updatedCookie = updatedCookie +";"+v;
				}
					
			}
		}
		RESTResponse response = new RESTResponse(output.toString(), updatedCookie);
		return response;
	}


	/**
	 * Request properties must be set before calling, because getOutputStream connects; the caller
	 * closes the returned stream to complete the body.
	 */
	public static ObjectOutputStream getObjectOutputStream(
			URLConnection conn)
	throws IOException
	{
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-java-serialized-object");
		return new ObjectOutputStream(conn.getOutputStream());
	}

	/**
	 * Like getObjectOutputStream, but the bytes pass through gzip; closing the returned stream
	 * writes the gzip trailer that ends the compressed body.
	 */
	public static ObjectOutputStream getGZipObjectOutputStream(
	    URLConnection conn) throws IOException, UserException
    {
		
	    GZIPOutputStream gZipStream = null;
	    ObjectOutputStream objectGZipOutputStream = null;

	    conn.setUseCaches(false);

	    conn.setDoOutput(true);

	    conn.setRequestProperty("Content-Type",
	                            "application/x-java-serialized-object");

	    gZipStream = new GZIPOutputStream(conn.getOutputStream());
	    objectGZipOutputStream = new ObjectOutputStream(gZipStream);

	    return objectGZipOutputStream;

    }


	/**
	 * A plain GET carrying the shared Accept-Encoding; headers stored through setHeader are not
	 * applied.
	 */
	public static InputStream getURLInputStream(URL url)
	throws IOException, ResourceNotAvailableException, UserException
	{

		URLConnection conn = url.openConnection();

		conn.setUseCaches(false);

		conn.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING);
		conn.setDoInput(true);
		conn.setDoOutput(false);

		return getMatchingInputStream(conn);
	}

	/**
	 * Reads exactly one serialized object from the reply. The finally block closes the stream, and
	 * with it the underlying connection stream, whether or not reading succeeds.
	 */
	public static Object readObjectFromURL(URL url)
	throws IOException, ClassNotFoundException,
	ResourceNotAvailableException, UserException
	{
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream =
				new ObjectInputStream(getURLInputStream(url));
			return objectInputStream.readObject();
		} catch (UserException ue) {
			throw ue;
		} finally {
			if(objectInputStream != null) {
				objectInputStream.close();
			}
		}
	}

	public static InputStream sendObject(URL url, Object obj)
	throws IOException, UserException, ResourceNotAvailableException
	{
		URLConnection conn = url.openConnection();
		conn.setUseCaches(false);
		// Must come before getObjectOutputStream, because that call opens the output stream, after
		// which the connection no longer accepts request properties.
		conn.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING);
		ObjectOutputStream objectOutputStream = 
			getObjectOutputStream(conn);
		try
		{
			objectOutputStream.writeObject(obj);
		} finally {
			objectOutputStream.close();
		}
		return getMatchingInputStream(conn);
	}

	/**
	 * No Accept-Encoding is sent here, but a reply marked gzip or deflate is still decoded.
	 */
	public static InputStream sendGZipObject(URL url, Object obj)
    throws IOException, ResourceNotAvailableException, UserException
    {
	    URLConnection conn = url.openConnection();
	    conn.setUseCaches(false);
	    ObjectOutputStream objectGZipOutputStream = getGZipObjectOutputStream(
	                                                    conn);
	    try
	    {
		    objectGZipOutputStream.writeObject(obj);
	    } finally {
		    if(objectGZipOutputStream != null)
		    {
		        objectGZipOutputStream.close();
		    }
	    }
	    return getMatchingInputStream(conn);
    }

	public static InputStream sendObjects(URL url, Object[] objs)
	throws IOException, UserException, ResourceNotAvailableException
	{
		URLConnection conn = url.openConnection();
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Encoding", ACCEPTED_CONTENT_ENCODING);
		ObjectOutputStream objectOutputStream =
			getObjectOutputStream(conn);
		try
		{
			// Objects go into one stream in array order, so the server must read them back in that
			// order; an empty array sends only the stream header.
			for(int i= 0; i < objs.length; i++) {
				objectOutputStream.writeObject(objs[i]);
			}
		} finally {
			objectOutputStream.close();
		}
		return getMatchingInputStream(conn);
	}


	/**
	 * Adds or replaces one header for every later request that calls sendHeaders, from any caller
	 * in the process.
	 */
	public static void setHeader(String name,String value)
	{
		if(headers == null)
		{
			headers = new HashMap<String,String> ();
		}
		headers.put(name, value);
	}


	/**
	 * Copies each stored header onto the connection, replacing any value already set under that
	 * name; does nothing before the first setHeader or setCookie.
	 */
	private static void sendHeaders(URLConnection con)
	{
		if(headers == null)
		{
			return;
		}
		Set<String>keys =  headers.keySet();
		for(String key : keys)
		{
			con.setRequestProperty(key, headers.get(key));
		}
	}


	/**
	 * Appends name=value to the stored Cookie header with ";", e.g. setCookie("a","1") then
	 * setCookie("b","2") stores "a=1;b=2"; names and values are not encoded.
	 */
	public static void setCookie(String name,String value)
	{
		if(headers == null)
		{
			headers = new HashMap<String,String> ();
		}
		String existingCookies = headers.get("Cookie");
		if(existingCookies == null)
		{
			setHeader("Cookie",name +"=" + value);
		}
		else
		{
			setHeader("Cookie",existingCookies +";"+   
					name +"=" + value);
		}
	}

	public static void setAuthorization(String name,String password)
	{
	}


	/**
	 * Joins UTF-8 URL-encoded pairs with "&" and no trailing separator, e.g. a="x y" and b="1"
	 * give "a=x+y&b=1" in enumeration order; propertyNames also yields default keys.
	 */
	private static String toEncodedString(Properties args)
	throws UnsupportedEncodingException
	{
		StringBuffer buf = new StringBuffer();
		for(Enumeration names = args.propertyNames(); names.hasMoreElements(); ) {
			String name= (String)names.nextElement();
			String value = args.getProperty(name);
			buf.append(URLEncoder.encode(name,"UTF-8"));
			buf.append('=');
			buf.append(URLEncoder.encode(value,"UTF-8"));
			if(names.hasMoreElements()) 
			{
				buf.append('&');
			}
		}
		return buf.toString();
	}
	
	public static InputStream getMatchingInputStream(URLConnection urlConnection)
			throws IOException, ResourceNotAvailableException, UserException {
		// Runs first so error statuses surface as UserException before any body is read; a
		// non-HTTP connection fails this cast with ClassCastException.
		checkForFailover((HttpURLConnection) urlConnection);
		
		// Matching ignores case, so "GZIP" also selects the gzip decoder. An absent
		// Content-Encoding returns the raw stream; any other value raises
		// UnsupportedOperationException.
		String encoding = urlConnection.getContentEncoding();
		if (encoding == null) {
			return urlConnection.getInputStream();
		}
		if ("gzip".equalsIgnoreCase(encoding)) {
			return new GZIPInputStream(urlConnection.getInputStream());
		}
		if ("deflate".equalsIgnoreCase(encoding)) {
			return new InflaterInputStream(urlConnection.getInputStream());
		}
		throw new UnsupportedOperationException(
				"Unsupported Content Encoding : " + encoding);
	}

	public static void checkForFailover(HttpURLConnection conn)
			throws IOException, ResourceNotAvailableException, UserException {
		// getResponseCode sends the request if it has not gone yet. Only 500, 404 and 503 throw;
		// every other status returns normally.
		int responseCode = conn.getResponseCode();
		if ((responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
				|| (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
				|| (responseCode == HttpURLConnection.HTTP_UNAVAILABLE)) {
			
		    UserException vExc  = new UserException(68000060);
		    vExc.addContext(23000184);
            throw vExc;
			
		} else {
			return;
		}
	}



	/**
	 * Server side: writes one serialized object as the servlet reply under an octet-stream content
	 * type, then closes the response stream.
	 */
	public static void sendObjects( HttpServletResponse servletResponse, Object obj )
	throws IOException
	{
		servletResponse.setContentType( "application/octet-stream" );
		ObjectOutputStream out = new ObjectOutputStream( servletResponse.getOutputStream() );
		out.writeObject( obj );
		out.flush();
		out.close();
	}


	public HttpMessageHelper()
	{
	}
}
