/*
 * Loads message templates from XML files during class initialization and hands out formatted text
 * from them. For each supported locale, the static block reads a file list and builds several
 * lookups: a two-level template array addressed by numeric id, a map for services named OldIds, an
 * id-to-resolution map for exception files, and maps for JSP and JS resource files. Client service
 * names are read once from the classpath. Formatting tries the array first, then the OldIds map,
 * then a stringified id and parameters. populateMap, isPositionOcuupied and addAtPosition share
 * the working field arrBasedIdMsgMapping, so they only work together within one load.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.Framework.ServiceID;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.helpers.LogLog;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class hosts the code for creating & caching the formatted messages.
 * It also creates the ID to message mappings using 'MessageTemplateFiles.xml'
 * <p>
 * <b>This class also provides handy methods for stringification !!!</b>
 */
public class MessageFormatHelper {	
	//Used to append the context code to the traceId. (Two digits are like - 00,01,...09,10,11,...).
	private final static NumberFormat contextIndexFormat; 
	//used to create the traceId. For example - 0123456789. This is used as a parameter of the 24000000 
	//message ID for contexts that are exceptions.
	private final static NumberFormat exTraceIdFormat;
	
	/**
	 * Working array that populateMap fills for the locale being loaded. The row index is startId /
	 * 1000000, and each row holds one service's templates in id order. At the start of each file
	 * it is taken from localeArrBasedIdMsgMapping, or made fresh with 10 rows, and it is set to
	 * null afterwards.
	 */
	private static String[][] arrBasedIdMsgMapping = new String[10][];
	/**
	 * Finished per-locale arrays that getMessage reads. populateMap stores the working array here
	 * after each file, so rows from every file of a locale build up in one array, and a grown
	 * array replaces the stored one.
	 */
	private static Map<Locale, String[][]> localeArrBasedIdMsgMapping = new ConcurrentHashMap<Locale,String[][]>();
	//The ID resolution map that is constructed from the exception message files
	private static Map<Locale, Map<String, String>> localeMapBasedIdResolutionMapping = new ConcurrentHashMap<Locale, Map<String, String>>();

	//This does not change
	private static final String MSG_FILE_LIST_XML = "MessageTemplateFiles.xml";
	/**
	 * Shared buffer for getStringifiedForm and getConcatedString. Both clear it and build their
	 * result while holding a lock on it, so calls from different threads never interleave their
	 * parts.
	 */
	private final static StringBuffer sb = new StringBuffer(1000);
	/**
	 * Maps each locale to the ids of its OldIds services (as strings) and their templates, merged
	 * over all files of that locale by constructMap. It is the second lookup in
	 * createFormatedMessage.
	 */
	private static Map<Locale, Map<String, String>> localeSpecificOldIDMap;
	/**
	 * Filled once by constructServiceNamesMap from the name and ClientServiceName attributes of
	 * each Service element.
	 */
	private static Map<String,String> clientServiceNamesMap;
	private static String CLIENT_USER_MSG_XML="ClientServiceNames.xml";
        private static String JSPUIRESOURCE_XML="JSPUIResource";
        private static String JSRESOURCE_XML="JSResource";
        private static final String CLASS_NAME = MessageFormatHelper.class.getName();
        /**
         * Maps each locale to its JSP resource ids and their text, as built by
         * constructJSPResrcMap.
         */
        private static HashMap localeJSPIdValueMap = new HashMap();
        /**
         * Maps each locale to its JS file names, each with a map of resource id to text, as built
         * by constructJSResrcMap.
         */
        private static HashMap localeJSFileIdValueMap = new HashMap();
        /**
         * Quoted with Matcher.quoteReplacement so that the replaceAll calls that swap in
         * BRAND_NAME insert a dollar sign or backslash in the brand name literally.
         */
        private static final String brnd_name = Matcher.quoteReplacement(BrandNameProvider.getBrandName());
    /**
     * Fallback locale for every lookup whose locale was not loaded.
     */
    private static Locale defaultLocale;

	static {
        // I18NHelper must be set up before its default locale and supported locales are read.
        I18NHelper.getInstance();
        defaultLocale = I18NHelper.getDefaultLocale();
		// Two-digit, ungrouped context index; for example, 3 becomes "03" and 12 stays "12".
		contextIndexFormat = NumberFormat.getIntegerInstance();
		contextIndexFormat.setMinimumIntegerDigits(2);
		contextIndexFormat.setGroupingUsed(false);
		
		// Ten-digit, ungrouped trace id; for example, 123 becomes "0000000123".
		exTraceIdFormat = NumberFormat.getIntegerInstance();
		exTraceIdFormat.setMinimumIntegerDigits(10);
		exTraceIdFormat.setGroupingUsed(false);

		localeSpecificOldIDMap = new ConcurrentHashMap<Locale, Map<String, String>>();

		ArrayList<Locale> supportedLocales = new ArrayList<Locale>();
		

		try {
			HashMap<String, String> tmpMap = null;	
			// Service names load first, from the classpath root and without a locale. Then each
			// supported locale gets its OldIds map (which also fills the template arrays and
			// resolution maps), its JSP map and its JS map, each only if not already present.
			constructServiceNamesMap();
            I18NHelper.getInstance();
			supportedLocales = (ArrayList<Locale>) I18NHelper.getSupportedLocales();
			for (int i = 0; i < supportedLocales.size(); i++) {
				tmpMap = new HashMap<String, String>();
				if (!localeSpecificOldIDMap
						.containsKey(supportedLocales.get(i))) {
					localeSpecificOldIDMap.put(supportedLocales.get(i),
							constructMap(supportedLocales.get(i)));
				}
				if (!localeJSPIdValueMap.containsKey(supportedLocales.get(i))) {
                    localeJSPIdValueMap.put(supportedLocales.get(i),
                            constructJSPResrcMap(supportedLocales.get(i)));
				}
				if (!localeJSFileIdValueMap.containsKey(supportedLocales.get(i))) {
                    localeJSFileIdValueMap.put(supportedLocales.get(i),
                            constructJSResrcMap(supportedLocales.get(i)));
				}
			}

		} catch (Throwable t) {
			//Log the irrecoverable exception.
			LogLog.error("MessageFormatHelper:Unable to load message formatting",t);
			// Rethrowing from the static initializer makes class initialization fail, so the class
			// cannot be used at all when any file is missing or invalid.
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * All members are static, so no instances are created.
	 */
	private MessageFormatHelper() {};
	
    /**
     * Builds, for one locale, a map from JS file name to a map of resource id to text, taken from
     * the JS resource file. That file is the first entry in the file list whose name contains
     * JSResource. If none does, the loop leaves the last entry read, or null when the list is
     * empty.
     */
    private synchronized static HashMap<String,String> constructJSResrcMap(Locale locale) {
    	String fileName=null;
    	HashMap fileIdValueMap=new HashMap();
    	NodeList nl=getFileToParse(locale);
    	int nodeCnt=nl.getLength();
    	for(int i=0;i<nodeCnt;i++)
    	{
    		fileName = nl.item(i).getTextContent().trim();
    		if(fileName.contains(JSRESOURCE_XML))
    			break;
    	}
        try {
            LogLog.debug("MessageFormatHelper:Parsing message template file "+fileName);
            Document uiResrcDoc = getDocument(fileName,locale);
            //Construct the map for the JS resources
            //start parsing of js resource file
            NodeList jsFileNodes = uiResrcDoc.getElementsByTagName("JSFile");
            // Expected shape: JSFile elements with a name attribute, each holding JSResrc elements
            // that have an id attribute and an L10nStr child whose first text node is the text.
            int nodeCount = jsFileNodes.getLength();

            for (int i = 0; i < nodeCount; i++) {
            	HashMap tempMap=new HashMap();
                Element jsFileNode = (Element) jsFileNodes.item(i);
                String jsFileName=jsFileNode.getAttribute("name");
                NodeList jsRsrcNodes = jsFileNode.getElementsByTagName("JSResrc");
                for(int j=0;j<jsRsrcNodes.getLength();j++)
                {
                	Element jsRsrcNode = (Element) jsRsrcNodes.item(j);
                    String idVal = jsRsrcNode.getAttribute("id");
                    // An empty L10nStr has no first child, so this throws a NullPointerException
                    // that the catches below do not handle.
                    String msgVal =   jsRsrcNode.getElementsByTagName("L10nStr").item(0).getFirstChild().getNodeValue().toString();
                    if((msgVal!= null)&&(msgVal.contains("BRAND_NAME")))
                    {
                        msgVal = msgVal.replaceAll("BRAND_NAME", brnd_name); //Replacing brandname in xml
                    }
                	tempMap.put(idVal, msgVal);
                }
                // A repeated file name or resource id replaces the earlier entry.
                fileIdValueMap.put(jsFileName, tempMap);
            }
		} catch (SAXException ex) {
		    throw new RuntimeException("Unable to fetch message template mappings", ex);
		} catch (ParserConfigurationException ex) {
		    throw new RuntimeException("Unable to fetch message template mappings", ex);
		} catch (IOException ex) {
		    throw new RuntimeException("Unable to fetch message template mappings", ex);
		}
        return fileIdValueMap;
    }

    /**
     * Takes a colon-separated list of JS file names, such as "a.js:b.js", and returns a map from
     * each listed name that the locale has to its id-to-text map. Names the locale does not have
     * are left out.
     */
    public static HashMap getJSLocaleStr(String JSFileNames,Locale locale)
    {
    	HashMap fileIdValueMap=null;
    	// The locale test is made on the JSP map, which the static block fills for the same
    	// supported locales as the JS map. Any other locale uses the default locale's JS map.
    	if(localeJSPIdValueMap.containsKey(locale)){
    		fileIdValueMap= (HashMap)localeJSFileIdValueMap.get(locale);
    	}
    	else{
    		fileIdValueMap= (HashMap)localeJSFileIdValueMap.get(defaultLocale);
    	}
    	String[] files=JSFileNames.split(":");
    	HashMap retnMap=new HashMap();
    	int i=0;
    	for(i=0;i<files.length;i++)
    	{
    		if(fileIdValueMap.containsKey(files[i])) {
    			HashMap tempMap=(HashMap)fileIdValueMap.get(files[i]);
    			retnMap.put(files[i], tempMap);;
    		}
    	}
    	return retnMap;
    }

    /**
     * Builds, for one locale, a map from JSP resource id to text. It reads the first listed file
     * whose name contains JSPUIResource, with the same file-name fallback as constructJSResrcMap.
     */
    private synchronized static HashMap<String,String> constructJSPResrcMap(Locale locale) {
    	String fileName=null;
    	HashMap UiIdValueMap=new HashMap();
    	NodeList nl=getFileToParse(locale);
    	int nodeCnt=nl.getLength();
    	for (int i = 0; i < nodeCnt; i++) {
    		fileName = nl.item(i).getTextContent().trim();
    		if(fileName.contains(JSPUIRESOURCE_XML))
    			break;
    	}
        try {
            LogLog.debug("MessageFormatHelper:Parsing message template file "+fileName);
            Document uiResrcDoc = getDocument(fileName,locale);
            //Construct the map for the UI attributes
            //start parsing of JSPUIResources
            NodeList uiResrcNodes = uiResrcDoc.getElementsByTagName("JSPUIResource");
            int nodeCount = uiResrcNodes.getLength();
            for (int i = 0; i < nodeCount; i++) {
                Element uiResrcNode = (Element) uiResrcNodes.item(i);
                // Each JSPUIResource element supplies the text of its first id and first message
                // child elements. An element with empty id or message text has no first child and
                // fails with a NullPointerException.
                String idVal = uiResrcNode.getElementsByTagName("id").item(0).getFirstChild().getNodeValue().toString();
                String msgVal = uiResrcNode.getElementsByTagName("message").item(0).getFirstChild().getNodeValue().toString();
                if((null != msgVal) && (msgVal.contains("BRAND_NAME"))) {
                    msgVal = msgVal.replaceAll("BRAND_NAME", brnd_name); //Replacing brandname in xml
                }
                UiIdValueMap.put(idVal, msgVal);
            }
            return UiIdValueMap;
		} catch (SAXException ex) {
		    throw new RuntimeException("Unable to fetch message template mappings", ex);
		} catch (ParserConfigurationException ex) {
		    throw new RuntimeException("Unable to fetch message template mappings", ex);
		} catch (IOException ex) {
		    throw new RuntimeException("Unable to fetch message template mappings", ex);
		}
    }

    /**
     * Returns the text for the id from the locale's JSP map, or from the default locale's map when
     * the locale was not loaded. An unknown id gives an empty string, not null.
     */
    public static String getJSPLocaleStr(String id,Locale locale)
    {
    	String retnVal="";
    	HashMap UiIdValueMap=null;
    	if(localeJSPIdValueMap.containsKey(locale)){
    		UiIdValueMap= (HashMap)localeJSPIdValueMap.get(locale);
    	}
    	else{
    		UiIdValueMap= (HashMap)localeJSPIdValueMap.get(defaultLocale);
    	}
    	if((UiIdValueMap!=null)&&(UiIdValueMap.containsKey(id)))
    	{
    		retnVal = (String)UiIdValueMap.get(id);
    	}
    	return retnVal;
    }
    /**
     * Construct the map to lookup into.
     * @param locale
     * @return Map<String, String>
     */

	private synchronized static Map<String,String> constructMap(Locale locale) {
		// Merges the OldIds entries of every file listed for the locale, while populateMap also
		// fills the template array and resolution map as side effects. Because putAll is used, a
		// later file's entry overwrites an earlier one with the same id.
		Map<String, String> localeIdMessageMap = new HashMap<String, String>();
		NodeList nl = getFileToParse(locale);
		int nodeCount = nl.getLength();
		for (int i = 0; i < nodeCount; i++) {
			localeIdMessageMap.putAll(populateMap(nl.item(i).getTextContent().trim(),
					locale));
		}
		return localeIdMessageMap;
	}
	
	/**
	 * Parses the file list through the locale-aware loader on each call and returns its
	 * MessageFile elements, whose text content is a file name.
	 */
	private static NodeList getFileToParse(Locale locale) throws RuntimeException {
		Document doc;
		try {
			LogLog.debug("MessageFormatHelper:Parsing message template file '"+'/'+MSG_FILE_LIST_XML+'\'');
			doc = getDocument(MSG_FILE_LIST_XML,locale);
		} catch (SAXException ex) {
			throw new RuntimeException("Unable to fetch message template mappings", ex);
		} catch (ParserConfigurationException ex) {
			throw new RuntimeException("Unable to fetch message template mappings", ex);
		} catch (IOException ex) {
			throw new RuntimeException("Unable to fetch message template mappings", ex);
		}
		NodeList nl = doc.getElementsByTagName("MessageFile");
		return nl;
	}

	/**
	 * Populates the Id To Message Mapping Map from the given filename
	 * 
	 * @param filename
	 *            - XML with the msg templates
	 * @return - the id to message map of the 'OldIds' service entries in the file
	 */
	private static Map<String, String> populateMap(String filename, Locale locale) {
		// JSP and JS resource files have their own builders, so they add nothing here.
		if (filename.contains(JSPUIRESOURCE_XML)|| filename.contains(JSRESOURCE_XML)) {
			return new HashMap<String, String>();
		} else {
			try {
				Map<String, String> localIdMessageMap = new HashMap<String, String>();
				// Reusing the locale's stored array lets later files add rows to it, and lets
				// isPositionOcuupied see rows claimed by earlier files.
				if (localeArrBasedIdMsgMapping.containsKey(locale)) {
					arrBasedIdMsgMapping = localeArrBasedIdMsgMapping.get(locale);
				} else {
					arrBasedIdMsgMapping = new String[10][];
				}
				Document doc = getDocument(filename,locale);
				String messageNodeName;
				// The root element decides which child element is a message: Exception, LogMessage
				// or UIResource. Any other root is rejected.
				if ("ExceptionMessages".equals(doc.getDocumentElement()
						.getNodeName())) {
					messageNodeName = "Exception";
				} else if ("LogMessages".equals(doc.getDocumentElement()
						.getNodeName())) {
					messageNodeName = "LogMessage";
				} else if ("UIResources".equals(doc.getDocumentElement()
						.getNodeName())) {
					messageNodeName = "UIResource";
				} else {
					throw new RuntimeException("Invalid message template file "
							+ filename
							+ " root node must be either ExceptionMessages, LogMessages or UIResource");
				}
				NodeList serviceNodes = doc.getElementsByTagName("Service");
				int nodeCount = serviceNodes.getLength();

				if (nodeCount == 0) {
					throw new RuntimeException("Invalid message template file "
							+ filename
							+ ". There should be atleast one entry for 'Service' tag be present");
				}

				String serviceName;
				int startId;
				String idString;
				boolean areOldIds;
				Map<String, String> idResolutionMap = null;

				if (messageNodeName.equals("Exception")) {
					idResolutionMap = new HashMap<String, String>();
				}

				for (int i = 0; i < nodeCount; i++) {
					Element serviceNode = (Element) serviceNodes.item(i);
					serviceName = serviceNode.getAttribute("name");
					// A service named OldIds, in any letter case, keeps free-form ids in the
					// returned map instead of a row of the array.
					areOldIds = ("OldIds".equalsIgnoreCase(serviceName));
					idString = serviceNode.getAttribute("startId");
					startId = -1;
					try {
						startId = Integer.parseInt(idString);
					} catch (NumberFormatException ex) {
						throw new RuntimeException("Invalid start id '"
								+ idString + "' for service '" + serviceName
								+ "' in file '" + filename + "'", ex);
					}
					// Besides the MsgStartIds check, each start id must claim a row that no
					// earlier service of this locale holds. For example, 24000000 and 24500000
					// both fall in row 24, so the second fails.
					MsgStartIds.validateMsgStartId(serviceName, startId);
					if(isPositionOcuupied(startId, locale))
					{
						throw new RuntimeException("Invalid start id '"
								+ startId + "' for service '" + serviceName
								+ "' in file '" + filename + "'. This id is already in use by other service!");						
					}
					NodeList msgNodes = serviceNode.getElementsByTagName(messageNodeName);
					int msgNodeCount = msgNodes.getLength();
					String[] msgTemplates = null;
					
					// The row size equals the number of message elements, so column chldNbr holds
					// id startId + chldNbr.
					if(!areOldIds){
						//Ids are in proper sequence with no gaps allowed,
						//so each template has a fixed index.
						msgTemplates = new String[msgNodeCount];
					}
					
					Element msgNode;
					String msgId;
					String message;
					int intMsgId = -1;
					for (int chldNbr = 0; chldNbr < msgNodeCount; chldNbr++) {
						msgNode = (Element) msgNodes.item(chldNbr);

						NodeList msgChildren = msgNode.getChildNodes();

						int msgChildCount = msgChildren.getLength();

						msgId = null;
						message = null;
						String resolution = null;
						// throws ex if there are msgs without ids in the file.
						for (int msgChildIndex = 0; msgChildIndex < msgChildCount; msgChildIndex++) {
							Node msgChild = msgChildren.item(msgChildIndex);
							if (msgChild.getNodeName().equals("id")) {
								msgId = msgChild.getTextContent().trim();
								try {
									intMsgId = Integer.parseInt(msgId);
								} catch (NumberFormatException ex) {
									throw new RuntimeException(
											"Invalid message id '"
													+ msgId
													+ "'. It must be a valid integer.Problem for service '"
													+ serviceName
													+ "' in file '"
													+ filename + "'", ex);
								}
								
								// Example: with startId 24000000, the third message (chldNbr 2)
								// must have id 24000002. getMessage reads column msgId % 1000000,
								// which matches this column when startId is a whole multiple of
								// 1000000.
								if (!areOldIds && intMsgId != startId + chldNbr) {
									throw new RuntimeException(
											"Invalid message id '"
													+ intMsgId
													+ "'. It must be in proper sequence with no gaps allowed.The message id here should have been '"
													+ (startId + chldNbr)
													+ "'.Problem for service '"
													+ serviceName + "' in file '"
													+ filename + "'");
								}
							} else if (msgChild.getNodeName().equals("message")) {
								// The message text is kept untrimmed here; whether it is trimmed
								// depends on the service below.
								message = msgChild.getTextContent();
							} else if (msgChild.getNodeName().equals(
									"Resolution")) {
								resolution = msgChild.getTextContent();
							}
						}

						// intMsgId still holds the id read for the previous message, which the
						// error text reports.
						if (msgId == null) {
							throw new RuntimeException(
									"Message id cannot be null.'id' tag missting. Problem for service '"
											+ serviceName + "' in file '"
											+ filename + "'. Last read id="
											+ (intMsgId == -1 ? "None"
													: (intMsgId + "")));
						}
						if (message == null) {
							throw new RuntimeException("Invalid entry in "
									+ filename + " id=" + msgId
									+ ". Message cannot be null.");
						}
						
						//Generic check and trimming applied on messages 
						//(Removing excess space in the template).
						if(!(serviceName.equals("UI Service") || idString.equals("59000000")))
						{
						// UI Message don't need this 
							message = message.trim();
	
							// Templates outside the UI Service and the 59000000 start id are
							// trimmed, and after trimming they may not contain line breaks or
							// tabs.
							if (message.contains("\n") || message.contains("\t")) {
								throw new RuntimeException("Invalid entry in "
											+ filename + " id=" + msgId
											+ "' message='" + message
											+ "'. Message should not contain new lines or tabs.");
							}
						}
						// Replacing Brandname
						if (message != null && message.contains("BRAND_NAME")) {
							message = message.replaceAll("BRAND_NAME", brnd_name);
						}
						
						if (areOldIds) {
							localIdMessageMap.put(msgId, message);
						}
						else{
							//Fill in the template at predetermined position.
							msgTemplates[chldNbr] = message;
						}
						
						if (messageNodeName.equals("Exception")) {
							// The resolution is stored even when no Resolution element was
							// present, so getResolutionMessage then returns null for that id.
							idResolutionMap.put(msgId, resolution);
						}
					} // one service done here...

					// A row is only added after every message of the service has passed the
					// checks, so a failing service leaves no partial row.
					if(!areOldIds){
						//add the temps to the main mapping array
						addAtPosition(startId, msgTemplates);
					}

				} // service loop
				// Stored after every file, so a grown working array replaces the older one for the
				// locale.
				localeArrBasedIdMsgMapping.put(locale,arrBasedIdMsgMapping);
				
				if (messageNodeName.equals("Exception")) {
					Map<String, String> localeBasedIdResolutionMap = localeMapBasedIdResolutionMapping
							.get(locale);
					// Resolution maps from several exception files of one locale are merged, and a
					// later id replaces an earlier one.
					if (null == localeBasedIdResolutionMap) {
						localeBasedIdResolutionMap = new HashMap<String, String>();
						localeMapBasedIdResolutionMapping.put(locale, localeBasedIdResolutionMap);
					}
					localeBasedIdResolutionMap.putAll(idResolutionMap);
				}
				return localIdMessageMap;
			} catch (DOMException ex) {
				throw new RuntimeException("Unable to fetch message template mappings", ex);
			} catch (SAXException ex) {
				throw new RuntimeException("Unable to fetch message template mappings", ex);
			} catch (IOException ex) {
				throw new RuntimeException("Unable to fetch message template mappings", ex);
			} catch (ParserConfigurationException ex) {
				throw new RuntimeException("Unable to fetch message template mappings", ex);
			} finally {
				// Clearing the working array runs on both success and failure, so the next file
				// reloads it from the locale's stored array.
				arrBasedIdMsgMapping = null;
			}
		}
	}

	/**
	 * Opens the file from the classpath root when locale is null, otherwise through I18NHelper for
	 * that locale, and parses it with DOM. A missing file gives a RuntimeException rather than one
	 * of the declared checked exceptions.
	 */
	private static Document getDocument(String filename, Locale locale)
			throws SAXException, ParserConfigurationException, IOException {
		InputStream rsStr = null;
		if (locale == null) {
			rsStr = MessageFormatHelper.class
					.getResourceAsStream("/" + filename);
		} else {
            I18NHelper.getInstance();
			rsStr = I18NHelper.getFileAsInputStream(filename, locale);
		}

		if (rsStr == null) {
			throw new RuntimeException("Unable to find file with name '"
					+ filename + "'");
		}
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		fact.setIgnoringElementContentWhitespace(true); // This is IMP
		fact.setIgnoringComments(true);
		DocumentBuilder builder = fact.newDocumentBuilder();
		Document doc = builder.parse(rsStr);
		return doc;
	}
	
	/**
	 * Creates the nested message. The formatted text of each message is
	 * appended as the last parameter of the next message.
	 * 
	 * @param messages
	 * @return
	 */
	public static String createNestedMessage(final IdMessage... messages) {
		// Example: messages A then B(q) yield format(B, q, format(A)). An empty argument list
		// returns null.
		String logMessage = null;
		Object[] params;
		for (IdMessage idMsg : messages) {
			if (logMessage != null) {
				params = addObject(idMsg.params, logMessage);
			} else {
				params = idMsg.params;
			}
			logMessage = createFormatedMessage(idMsg.msgId, params);

		}
		return logMessage;
	}
	
	/**
	 * Same nesting as createNestedMessage, but each step uses the US-English templates through
	 * createFormatedLogMessage.
	 */
	public static String createNestedMessageforLogging(final IdMessage... messages) {
		String logMessage = null;
		Object[] params;
		for (IdMessage idMsg : messages) {
			if (logMessage != null) {
				params = addObject(idMsg.params, logMessage);
			} else {
				params = idMsg.params;
			}
			logMessage = createFormatedLogMessage(idMsg.msgId, params);

		}
		return logMessage;
	}

	/**
	 * Used to stringify given objects. Uses one shared buffer. 
	 * @param seperater
	 * @param parts
	 * @return stringified input
	 */
	public final static String getStringifiedForm(final String seperater, final Object... parts) {
		// Parts are joined with the separator only between neighbours; for example, ("-", 1, 2, 3)
		// gives "1-2-3", and no parts gives an empty string.
		synchronized (sb) {
			sb.setLength(0);
			for (int i = 0; i < parts.length; i++) {
				sb.append(parts[i]);
				if (i != parts.length - 1) {
					sb.append(seperater);
				}
			}

			return sb.toString();
		}
	}
	/**
	 * Concatenates the given objects using the shared buffer.
	 * @param parts
	 * @return concated string
	 */
	public final static String getConcatedString(final Object... parts) {
		synchronized (sb) {
			sb.setLength(0);
			for (int i = 0; i < parts.length; i++) {
				sb.append(parts[i]);
			}

			return sb.toString();
		}
	}
	/**
	 * Makes it common for constructing both formats of msgs.
	 * @param objArr
	 * @param added
	 * @return array of objects
	 */
	private static Object[] addObject(final Object[] objArr, final Object added) {
		// Example: ["a", 7] with "x" gives ["a", 7, "x"], and the input array is left unchanged.
		Object[] newArr = new Object[objArr.length + 1];
		System.arraycopy(objArr, 0, newArr, 0, objArr.length);
		newArr[objArr.length] = added;

		return newArr;
	}

	/**
	 * create the formatted msg for the given locale
	 * 
	 * @param msgId
	 * @param params
	 * @return formatted msg
	 */
	public static String createFormatedMessage(Locale userLocale, final int msgId,
			final Object... params) {
		Map<String, String> localIdMessageMap = null;
		// The OldIds map comes from the given locale if it was loaded, otherwise from the default
		// locale; getMessage applies the same fallback to the array.
		if (localeSpecificOldIDMap.containsKey(userLocale)) {
			localIdMessageMap = localeSpecificOldIDMap.get(userLocale);
		} else {
			localIdMessageMap = localeSpecificOldIDMap.get(defaultLocale);
		}
		String pattern = getMessage(msgId,userLocale);
		// The array lookup wins. Only ids with no array entry go to the OldIds map, keyed by the
		// id as a string.
		if(pattern== null)
			pattern = localIdMessageMap.get(String.valueOf(msgId));
		if (pattern == null) {
			// An id below 1 with no template returns a fixed text without logging.
			if(msgId < 1){
				return "Unexpected problem!";
			}
			
			// When the Debug system property is true, a missing template throws. Otherwise it is
			// logged and, for example, id 42 with params ("a", 7) becomes "42:a, 7".
			if("true".equals(LorrerioPropertyLoader.getCachedProperty("SystemProperty", "Debug")))
			{
				throw new RuntimeException("Invalid id:No message found for id '"
						+ msgId + "'");
			}
			else{
				LogLog.warn("Unable to find message with id '"
						+ msgId + "'");
				
				return getStringifiedForm(msgId, params);
			}
		}
		// MessageFormat fills {0}, {1} and so on from params in order, and extra params are
		// ignored.
		return MessageFormat.format(pattern, params);
	}
	
	/**
	 * create the msg for the default locale
	 * 
	 * @param msgId
	 * @param params
	 * @return formatted msg
	 */
	@SuppressWarnings("unchecked")
	public static String createFormatedMessage(final int msgId,
			final Object... params) {
		// Uses the JVM default locale, which falls back to the I18NHelper default when it was not
		// loaded.
		return createFormatedMessage(Locale.getDefault(), msgId, params);
	}
	
	public static String getResolutionMessage(final int msgId) {
		return getResolutionMessage(msgId, Locale.getDefault());
	}

	/**
	 * Create EN-US message
	 * @param msgId
	 * @param params
	 * @return EN-US msg
	 */
	public static String createFormatedLogMessage(final int msgId,
			final Object... params) {
		// Always uses Locale.US, whatever the JVM default, and falls back like any other locale
		// when US was not loaded.
		return createFormatedMessage(Locale.US, msgId, params);
	}

	/**
	 * Used to create the stringified form of a message id that has no
	 * template, along with its params.
	 * @param msgId
	 * @param params
	 * @return stringified msg
	 */
	static String getStringifiedForm(final int msgId, final Object[] params) {
		// The inner getStringifiedForm has already returned its String before getConcatedString
		// reuses the shared buffer, so the nested use does not clash.
		return getConcatedString(msgId, ":", getStringifiedForm(", ", params));
	}
	
	/**
	 * Builds the two-step sequence for createNestedMessage: the context message first, then id
	 * 24000000 with the padded trace id and context number. For example, trace 123 and context 3
	 * give "0000000123" and "03", and the formatted context text is added as the third parameter.
	 */
	public static IdMessage[] getContextMessageIdSequence(int msgId,
			Object[] params, int excTraceId, short contextNbr) {
		String contextNbrString = contextIndexFormat.format(contextNbr);
		String excTraceIdString = exTraceIdFormat.format(excTraceId);
		//The fixed id 24000000 carries the TraceId and ContextIndex.
		IdMessage ctxMsg = new IdMessage(msgId, params);
		IdMessage excMsg = new IdMessage(24000000, excTraceIdString,
				contextNbrString);
		return new IdMessage[]{ctxMsg, excMsg};
	}
	/**
	 * Creates the context message nested into the 24000000 message that
	 * carries the exception trace id and the context number.
	 */
	public static String createExcContextMessage(int msgId, Object[] params, int excTraceId, short contextNbr) {
		return createNestedMessage(getContextMessageIdSequence(msgId, params, excTraceId, contextNbr));
	}

	private static final boolean isPositionOcuupied(final int startId, final Locale locale)
	{
		// Example: startId 24000000 gives row 24. A row beyond the current length counts as free.
		int vertIndex = startId/1000000;
		if(arrBasedIdMsgMapping.length <= vertIndex){
			return false;
		}
		
		return arrBasedIdMsgMapping[vertIndex] != null;
	}

	private static final void addAtPosition(int startId, String[] msgTemplates) {
		// A row beyond the array grows it to vertIndex + 1 rows with the existing rows copied; for
		// example, row 24 on a 10-row array gives 25 rows.
		int vertIndex = startId/1000000;
		if(arrBasedIdMsgMapping.length <= vertIndex){
			arrBasedIdMsgMapping = getLargerArray(arrBasedIdMsgMapping, vertIndex+1); 
			//Already have check against over write at the calling loc
		}
		arrBasedIdMsgMapping[vertIndex] = msgTemplates;
	}
	
	/**
	 * Used to fetch a message at a position based on given Id 
	 * @param msgId
	 * @return template, or null
	 */
	private static final String getMessage(final int msgId, Locale locale)	{
		// Id 24000005 splits into row 24 and column 5. A missing row, a short row or an empty slot
		// all return null, which lets the caller fall back to the OldIds map.
		String[][] arrBasedIdMsgMapping = null;
		if (localeArrBasedIdMsgMapping.containsKey(locale)) {
			arrBasedIdMsgMapping = localeArrBasedIdMsgMapping.get(locale);
		} else {
			arrBasedIdMsgMapping = localeArrBasedIdMsgMapping.get(defaultLocale);
		}
		int horIndex = msgId % 1000000;
		int vertIndex = (msgId - horIndex)/1000000;
		if(arrBasedIdMsgMapping.length <= vertIndex)
		{
			return null;
		}
		String[] horArr = arrBasedIdMsgMapping[vertIndex];
		if(horArr == null || horArr.length <= horIndex)
		{
			return null;
		}
		
		return horArr[horIndex];
	}
	
	
	public final static String getResolutionMessage(final int msgId, Locale locale) {
		Map<String, String> localSpecificIdResolutionMap = null;
		// Exception-file resolution text, keyed by the id as a string. The result is null when the
		// id has no entry or its Resolution element was missing.
		if (localeMapBasedIdResolutionMapping.containsKey(locale)) {
			localSpecificIdResolutionMap = localeMapBasedIdResolutionMapping.get(locale);
		} else {
			localSpecificIdResolutionMap = localeMapBasedIdResolutionMapping.get(defaultLocale);
		}
		
		return localSpecificIdResolutionMap.get("" + msgId);
	}
	
	/** Copies the given array into a new array of the given size. */
	private static final String[][] getLargerArray(final String[][] arrToGrow, final int newSize){
		// newSize must be at least the current length or arraycopy fails; addAtPosition only calls
		// this with a larger size.
		String[][] newArray = new String[newSize][];
		System.arraycopy(arrToGrow, 0, newArray, 0, arrToGrow.length);
		return newArray;
	}
	
	/** Returns the shared mappings. Changing this map affects all lookups !!!*/
	public static String[][] getIdMessageMappings(){
        I18NHelper.getInstance();
        return getIdMessageMappings(I18NHelper.getDefaultLocale());
	}

	/**
	 * Returns the stored array itself for the locale, or for the default locale when the locale
	 * was not loaded.
	 */
	public static String[][] getIdMessageMappings(Locale locale){
		if (localeArrBasedIdMsgMapping.containsKey(locale)) {
			return localeArrBasedIdMsgMapping.get(locale);
		} else {
			return localeArrBasedIdMsgMapping.get(defaultLocale);
		}
	}
	
	public static String getServiceNameFromServiceId(ServiceID serviceId)	{
		// Looks up the client name by the ServiceID's serviceName field, and returns null when
		// that name is not in ClientServiceNames.xml.
		return clientServiceNamesMap.get(serviceId.serviceName);
	}
	
	/**
	 * Construct the map for the Service names
	 */
	private static void constructServiceNamesMap() {
		// Reads ClientServiceNames.xml from the classpath root, without a locale.
		clientServiceNamesMap =new HashMap<String,String>();
		try 
		{
			LogLog.debug(CLASS_NAME+" : Parsing ClientUserMessages.xml...");
			Document clientMessageDoc = getDocument(CLIENT_USER_MSG_XML, null);
			//start parsing
			NodeList serviceNodes = clientMessageDoc.getElementsByTagName("Service");
			int nodeCount = serviceNodes.getLength();
			for (int i = 0; i < nodeCount; i++) 
			{
				Element serviceNode = (Element) serviceNodes.item(i);
				String serviceName=serviceNode.getAttribute("name");
				String  uServiceName =serviceNode.getAttribute("ClientServiceName");				
				// DOM getAttribute returns an empty string for an absent attribute, so the empty
				// check is what rejects a Service without a ClientServiceName.
				if (uServiceName==null||uServiceName.isEmpty())
					throw new RuntimeException("Client Service Name not present for service "+serviceName+" in file "+CLIENT_USER_MSG_XML);				
				// A repeated service name keeps the last client name.
				clientServiceNamesMap.put(serviceName, uServiceName);
			}
		}
		catch (ParserConfigurationException ex) 
		{
			throw new RuntimeException("Unable to fetch "+CLIENT_USER_MSG_XML+" : " , ex);			
		}
		catch (SAXException ex) 
		{			
			throw new RuntimeException("Unable to fetch "+CLIENT_USER_MSG_XML+" : ", ex);
			
		} 
		catch (IOException ex) 
		{			
			throw new RuntimeException("Unable to fetch "+CLIENT_USER_MSG_XML+" : ", ex);
		}
	}
	
	public static Map getAllServiceNames()
	{
		// Returns the live map, not a copy.
		return clientServiceNamesMap;
	}
	
	public static String getServiceNameFromServiceId(String serviceIdName)	
	{
		return clientServiceNamesMap.get(serviceIdName);
	}
	/**
	 * Loads the message files of the locales that are not loaded yet.
	 * @param localeList
	 */

	public synchronized static void lazyLoadFiles(ArrayList<Locale> localeList) {
		// Only the OldIds map is checked and built here, along with the template arrays and
		// resolution maps that constructMap fills; JSP and JS maps are not loaded. The lock is the
		// class object, the same one constructMap uses.
		for (int i = 0; i < localeList.size(); i++) {
			if (!localeSpecificOldIDMap.containsKey(localeList.get(i))) {
				localeSpecificOldIDMap.put(localeList.get(i),
						constructMap(localeList.get(i)));
			}
		}
	}

	public static String getUIMessage(int id, Locale locale) {
		String returnMesasge = null;
		try {
			// Only the array lookup is used, with no OldIds fallback and no parameter formatting,
			// so the raw template comes back. Any exception is printed and null is returned.
			returnMesasge = MessageFormatHelper.getMessage(id,locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnMesasge;
	}
}
