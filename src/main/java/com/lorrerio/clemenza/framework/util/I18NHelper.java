package com.lorrerio.clemenza.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
* This class holds all the Locale specific information for the system.
* */
public class I18NHelper implements Serializable 
{
	private  static I18NHelper i18Helper;	
	private static List<Locale> supportedLocales;
	private static final String  propertyName="Locales";
	private static final ThreadLocal<Locale> clientLocale = new ThreadLocal<Locale>();
	private static final Locale defaultLocale=Locale.US;
	private  static final String SUPPORTED_LOCALES_XML = "SupportedLocales.xml";
	
	private I18NHelper()
	{
		getAllSupportedLocales();
	}
	// this method obtains the list of Locales supported by the system.
	private static void getAllSupportedLocales()
	{ 
		supportedLocales=getSupportedLocalesFromXML();
		if(!supportedLocales.contains(defaultLocale))
		{
			supportedLocales.add(defaultLocale);
		}
	}
	public static I18NHelper getInstance()
	{
		if(i18Helper==null)
		{
			i18Helper=new I18NHelper();
		}
		return i18Helper;
	}
	public static List<Locale> getSupportedLocales()
	{
		return supportedLocales;
	}
	public static InputStream getFileAsInputStream(String fileName,Locale locale)
	{		
		InputStream  resourceAsStream = I18NHelper.class.getResourceAsStream(  "/"+locale.toString() + "/"+ fileName  );		        
		return resourceAsStream;
	}	
	public static Locale getDefaultLocale()
	{
		return defaultLocale;
	}
	public static Locale getClientLocale()
	{
		
		return clientLocale.get();
	}
	public void setClientLocale(Locale clientLocale)
	{
		I18NHelper.clientLocale.set(clientLocale);
	}
	
	private static List<Locale> getSupportedLocalesFromXML()
    {
    	InputStream localeStream=null;
    	ArrayList <Locale> locArray = new ArrayList <Locale>();
    	
    	
    	try{

            localeStream =  I18NHelper.class.getResourceAsStream( "/"+ SUPPORTED_LOCALES_XML );		        
            
            if(localeStream == null){
                throw new RuntimeException("Unable to find file with name '" + SUPPORTED_LOCALES_XML + "'");
            }
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fact.setExpandEntityReferences(false);
            fact.setIgnoringElementContentWhitespace(true);
            fact.setIgnoringComments(true);
            DocumentBuilder builder = fact.newDocumentBuilder();
            Document doc = builder.parse(localeStream);
            NodeList localeNodeList =

            doc.getElementsByTagName("supportedLocales");

            int nodeCount = localeNodeList.getLength();

            for (int i=0; i < nodeCount; i++)
            {
                Element locNode = (Element)localeNodeList.item(i);
                NodeList locChildren = locNode.getChildNodes();
                int locChildCount = locChildren.getLength();

                for (int j=0; j < locChildCount; j++)
                {
                    Node locChild = locChildren.item(j);
                    if (locChild.getNodeName().equals("locale"))
                    {
                    	String msgId = locChild.getTextContent().trim();
                    	
                    	String[] msgIdComps = msgId.split("_");
                    	Locale loc=new Locale(msgIdComps[0],msgIdComps[1]);
                    	
                    	locArray.add(loc);
                    }
                }
            }         
        } catch(IOException ex){
        	ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
        	ex.printStackTrace();
        } catch(RuntimeException ex){
        	ex.printStackTrace();
        } catch (SAXException ex) {
        	ex.printStackTrace();
        }

        return locArray;
    }


public Locale getClientLocale(String acceptedLocales) 
{
	SortedMap<Float,Locale> localeMap = Collections.synchronizedSortedMap(new TreeMap<Float,Locale>());
	if (acceptedLocales != null) 
	{		
		StringTokenizer st = new StringTokenizer(acceptedLocales, ",");
		st.countTokens();
		if(st.hasMoreTokens())
		{
			String loc = st.nextToken();
			int sep = loc.indexOf(';');
			String lang = sep < 0 ? loc : loc.substring(0, sep);
			if(!lang.contains("-"))
			{
				loc = lang+"-"+lang.toUpperCase()+loc.substring(lang.length());
			}
			localeMap.putAll(getLocaleFromString(loc));
		}
		else
		{
			localeMap.putAll(getLocaleFromString(acceptedLocales));
		}
	}
	Locale ClientLocale;
	if(localeMap.isEmpty())
	{
		ClientLocale = getDefaultLocale();
	}
	else
	{
	ClientLocale = localeMap.get(localeMap.lastKey());
	}
	getInstance().setClientLocale(ClientLocale);
	return ClientLocale;
}

private HashMap<Float,Locale> getLocaleFromString(String localSubString)
{
	float DEF_QFACTOR=1;
	HashMap<Float,Locale> localeMap = new HashMap<Float,Locale>();
	if(localSubString.contains(";q="))
	{
		String[]temp1 = localSubString.split(";q=");
		String []temp = temp1[0].split("-");
		Locale tempLocale = new Locale(temp[0],temp[1]);
		if(supportedLocales.contains(tempLocale))
		{
			localeMap.put(Float.parseFloat(temp1[1]),tempLocale);
		}
	}
	else
	{
		String []temp = localSubString.split("-");
		Locale tempLocale = temp.length > 1 ? new Locale(temp[0],temp[1]) : null;
		if(supportedLocales.contains(tempLocale))
		{
			localeMap.put(DEF_QFACTOR,tempLocale);
		}
	}
	return localeMap;
}
	public static void main(String[] args) 
	{
    
		// obtaining client locale
		I18NHelper helper=I18NHelper.getInstance();
		Locale locale=helper.getClientLocale("de-DE;q=0.8,fr-FR,it-IT;q=0.5,es-ES;q=0.3");
		System.out.println ( " locale is : "+locale.toString());
		
}
}
