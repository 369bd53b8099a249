/*
 * Loads exception definitions from the classpath resource /Exception.xml into a caller-supplied
 * map keyed by code, filling it during construction. The SAX callbacks reduce each element start,
 * element end and non-blank text chunk to a call to handleEvent. handleEvent uses per-element
 * flags to route the text into the current code, message and forward values. Closing an exception
 * element stores an ExceptionInfo built from those values.
 */
package com.lorrerio.clemenza.framework.exceptions;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an Exception XML file having codes, descriptions and forward info
 */

public class ExceptionParser extends DefaultHandler {

  private static Writer out;

  private final int NOT   = 0;
  private final int START = 1;
  private final int END   = 2;
  private final int ATTR  = 3;

  private HashMap mapCodeException = new HashMap();
  int iExceptionStatus;
  int iCodeStatus;
  int iMessageStatus;
  int iResponseStatus;
  int iCode;
  String strMessage;
  String strResponse;
  int iSearchCode;
  private static final Logger lg = LogHelper.getLogger(ExceptionParser.class.getName());
	
	/**
	 * The given map is filled directly, so the caller sees the entries once the constructor
	 * returns.
	 */
	public ExceptionParser(HashMap exceptionMap) {
		mapCodeException = exceptionMap;
		makeExceptionList();
	}

// ===========================================================
// SAX DocumentHandler methods
// ===========================================================

  @Override
  public void startDocument()
    throws SAXException
  {
  }

  @Override
  public void endDocument()
    throws SAXException
  {
  }
  
  @Override
  public void startElement(String namespaceURI, String sName, String qName,
			   Attributes attrs)
    throws SAXException
  {
    // Uses the local name when namespace processing supplies one, otherwise the qualified name.
    handleEvent(START, "".equals(sName) ? qName : sName);
  }

  @Override
  public void endElement(String namespaceURI, String sName, String qName)
    throws SAXException
  {
    handleEvent(END, "".equals(sName) ? qName : sName);
  }

  @Override
  public void characters(char[] buf, int offset, int len)
    throws SAXException
  {
    String s = new String(buf, offset, len);
    // Whitespace-only text between elements is dropped, so it cannot be taken as a value.
    if (!s.trim().equals("")) {
      handleEvent(ATTR,s);
	}
  }

// ===========================================================
// Utility Methods ...
// ===========================================================

  private void makeExceptionList() {
    String strPath = "/Exception.xml";
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // A missing resource gives a null stream; the parser then throws, the Throwable branch logs
    // it, and the map is left unchanged.
    InputStream iStream = this.getClass().getResourceAsStream(strPath);
    try {
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse( iStream , this );
      LogHelper.debug(lg, "parsed the XML file");
    } catch (SAXException se ) {
  		LogHelper.debug(lg, se.getMessage() );
    } catch (Throwable t ) {   		
      LogHelper.printErrorTrace(lg, t );
    }
  }
  public void handleEvent(int iEvent, String strAttr) throws SAXException {
	// Element names are matched after trimming and lower-casing, so <Code> and <CODE> both count.
	String Attr = strAttr.trim().toLowerCase();
	if(iEvent==START) {
		// Flag values: 1 while inside the element, 2 after it has closed, and 0 once its text has
		// been taken.
		if(Attr.equals("exception")) 
			iExceptionStatus = 1;
		else if(Attr.equals("code")) 
			iCodeStatus = 1;
		else if(Attr.equals("message")) 
			iMessageStatus = 1;
		else if(Attr.equals("forward")) 
			iResponseStatus = 1;
	}
	else if(iEvent == END) {
		if(Attr.equals("exception")) {
			iExceptionStatus = 2;
			// The values are not reset after storing, so an exception element with no message or
			// forward reuses the previous element's value. A repeated code replaces the earlier
			// entry.
			addToExceptionMap();
		}
		else if(Attr.equals("code")) 
			iCodeStatus = 2;
		else if(Attr.equals("message")) 
			iMessageStatus = 2;
		else if(Attr.equals("forward")) 
			iResponseStatus = 2;
	}
	else if(iEvent == ATTR) {
		// Text counts only inside an open exception element, and only the first chunk for each
		// field is kept, because the flag drops to 0 after it.
		if(iExceptionStatus == 1) {
			if(iCodeStatus == 1) {
				// A non-numeric code throws NumberFormatException, which ends parsing and is
				// logged by makeExceptionList.
				iCode = Integer.parseInt(Attr);
				iCodeStatus = 0;
			}
			else if(iMessageStatus == 1) {
				// The message keeps the original untrimmed text, not the lower-cased copy used for
				// matching element names.
				strMessage = strAttr;
				iMessageStatus = 0;
			}
			else if(iResponseStatus == 1) {
				strResponse = strAttr;
				iResponseStatus = 0;
			}
		}
	}
  }
  private void checkCode() throws SAXException {
	if(iCode == iSearchCode)
  		throw new SAXException("Stop parsing..");
    else
      iCode = 0;
      strMessage = null;
      strResponse = null;
  }
  private void addToExceptionMap() {
    mapCodeException.put(new Integer(iCode), new ExceptionInfo(iCode,strMessage,strResponse));
  }
}
