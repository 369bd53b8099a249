package com.lorrerio.framework.remote.uqc.action;

import com.lorrerio.UQCService.UQube;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.remote.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.remote.exceptions.UserException;
import com.lorrerio.framework.remote.utilities.XMLHelper;
import com.lorrerio.services.common.LorrerioServiceUQCConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.Schema;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ActionMapper {
	private final Map<String, Action> actionMap;
	private static ActionMapper instance;
	private static final String ACTION_MAPPING_DIRECTORY = "/ActionMappings"; // This will be relative to the classpath
	public static final String ACTION_MAPPING_XML = "ActionMappings.xml";
	private static final String ACTION_MAPPING_SCHEMA = "ActionMappings.xsd";
	private static Schema actionMappingSchema;
	
	private static final Logger logger = LogHelper.getLogger(ActionMapper.class);
	
	// Indexes for Action Mapping details
	protected static final int ACTION_INDEX = 0,
						       SCRIPT_INDEX = 1,
						       INPUT_SCHEMA_INDEX = 2,
						       INPUT_ROOT_INDEX = 3,
						       OUTPUT_SCHEMA_INDEX = 4,
						       OUTPUT_ROOT_INDEX = 5;
	
	
	/**
	 * Generates an ActionMapper instance using the specified action mapping XML file.
	 * 
	 * @param resourceLocation
	 * @throws ResourceNotAvailableException If any of the XML schemas used are not available.
	 * @throws BadInputParamException If any resource in the Action Mapping resources could not be parsed. 
	 */
	private ActionMapper (String resourceLocation) throws ResourceNotAvailableException, BadInputParamException {
        try {
        	// The resource is first located as a URL so a missing mapping file gives a clear error
        	// and its resolved location can be logged. The stream is then opened separately from
        	// the same path.
        	URL resource = ActionMapper.class.getResource(resourceLocation);
        	if (resource == null) {
        		throw new ResourceNotAvailableException("Could not load action mapping file: " + resourceLocation, 
        				56000001, new Object[] { resourceLocation });
        	}
        	
        	LogHelper.debug(logger, "Using mapping resource at location: " + resource.toExternalForm());
        	InputStream input = ActionMapper.class.getResourceAsStream(resourceLocation);
            // The map is wrapped as unmodifiable, so callers of getActionMap cannot change which
            // actions are available.
            actionMap = Collections.unmodifiableMap(loadActionMappings(input));
            
        } catch (BadInputParamException ex) {
        	ex.addContext(56000002);
        	throw ex;
        } catch (ResourceNotAvailableException ex) {
        	ex.addContext(56000002);
        	throw ex;
        }
	}
	
	/**
	 * Generates an ActionMapper instance using the specified File object.
	 * Use this method to pass the File outside of the application directory for parsing.
	 * The XML Schema files are then read from the directory xsdDir.
	 * 
	 * @param inputFile The File containing the Action Mapping Information.
	 * @param xsdDir The directory containing the XML Schema files.
	 * @throws ResourceNotAvailableException
	 * @throws BadInputParamException
	 */
	public ActionMapper (File inputFile, File xsdDir) throws ResourceNotAvailableException, BadInputParamException {
		// File-system schemas are resolved against this absolute directory instead of the
		// classpath.
		String baseDir = xsdDir.getAbsolutePath();
		if (!inputFile.exists()) {
			throw new BadInputParamException("Action Mapping file not found", 56000003,
					new Object[] { inputFile.toString() });
		}
		
		if (!xsdDir.isDirectory()) {
			throw new BadInputParamException("XSD directory does not exist or is not a directory.", 56000004,
					new Object[] { xsdDir.getAbsolutePath() });
		}
		
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(inputFile);
			actionMap = Collections.unmodifiableMap(loadActionMappings(fileStream, baseDir));
		} catch (BadInputParamException ex) {
			ex.addContext(56000005, inputFile.getAbsolutePath());
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(56000005, inputFile.getAbsolutePath());
			throw ex;
		} catch (FileNotFoundException ex) {
			// This case only arises if the file disappears or cannot be opened between the exists
			// check and opening it.
			throw new BadInputParamException("Could not find action mapping file, an exception should've been thrown in the 'exist' check.", ex,
					56000003, new Object[] { inputFile.toString() });
		} finally {
			// A failure to close is only logged, so it cannot mask the outcome of loading.
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException ex) {
				LogHelper.debug(logger, "Could not close action mapping '", inputFile.getAbsolutePath(), "' file stream.");
				LogHelper.printDebugTrace(logger, ex);
			}
		}
	}
	
	
	/**
	 * This method returns the instance of the ActionMapper class.
	 * The default instance will be based on the action mapping available in the application classpath.
	 * 
	 * If the application needs to load the Action Mapping from a different location, 
	 * then the instance will need to be generated by other constructors. 
	 * However, if the action mapping is in the classpath, then this method can be used.
	 * 
	 * @return
	 * @throws ResourceNotAvailableException 
	 * @throws BadInputParamException 
	 */
	public static synchronized ActionMapper getInstance() throws ResourceNotAvailableException, BadInputParamException {
		// The classpath instance is created lazily once and shared. Instances built from a File
		// are separate and never stored here.
		if (instance == null) {
			instance = new ActionMapper(ACTION_MAPPING_DIRECTORY + "/" + ACTION_MAPPING_XML);
			
		}
		
		return instance;
	}
	
	/**
	 * Returns a map of the Action instances
	 * 
	 * @return
	 */
	public Map<String, Action> getActionMap() {
		return actionMap;
	}
	
	/**
	 * Gets the specified action, or throws a ResourceNotAvailableException if the
	 * action is not available.
	 * 
	 * @param action
	 * @return 
	 * @throws ResourceNotAvailableException
	 */
	private Action getAction(String action) throws ResourceNotAvailableException {
		// An unknown or null action name yields a ResourceNotAvailableException rather than null.
		Action returnVal = actionMap.get(action);
		if (returnVal == null) {
			throw new ResourceNotAvailableException("Could not find action: '" + action + "'.", 56000006,
					new Object[] { action });
		}
		return returnVal;
	}
	
	
	/**
	 * This method will retrieve an Action, based on the string actionName, and perform it
	 * to obtain the reply for the task specified as String input.
	 * 
	 * @param provider
	 * @param uqcconn
	 * @param actionName
	 * @param input
	 * @return
	 * @throws UserException 
	 * @throws com.lorrerio.framework.remote.exceptions.BadInputParamException 
	 * @throws com.lorrerio.framework.remote.exceptions.ResourceNotAvailableException 
	 */
	public static String performAction(LorrerioServiceUQCConnector provider, UQube uqcconn, 
			String actionName, String input) throws UserException,
			com.lorrerio.framework.remote.exceptions.BadInputParamException,
			com.lorrerio.framework.remote.exceptions.ResourceNotAvailableException {
		try {
			ActionMapper mapper = getInstance();
			Action action = mapper.getAction(actionName);
			String output = null;
			output = action.performAction(provider, uqcconn, input);
			
			return output;
		} catch (BadInputParamException ex) {
			// Every failure, including unchecked ones, is converted into the remote exception
			// types declared by this method.
			throw ExceptionConversionHelper.convertToWebServiceException(ex);
		} catch (com.lorrerio.framework.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToWebServiceException(ex);
		} catch (ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToWebServiceException(ex);
		} catch (Exception ex) {
			throw ExceptionConversionHelper.convertToWebServiceException(ex);
		}
		
	}
	
	
	/**
	 * This method will try to load all the action mappings specified by the input stream.
	 * The schemas will be obtained from the class path
	 * @param input
	 * @return
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException
	 */
	private static Map<String, Action> loadActionMappings(InputStream input) throws BadInputParamException, ResourceNotAvailableException {
		return loadActionMappings(input, null);
	}
	
	
	/**
	 * This is the private method to load the action mapping files.
	 * If baseDir is null, the contents will be read as a resource from the class path.
	 * Otherwise, they will be read from the file system.
	 * 
	 * @param input
	 * @param baseDir
	 * @return
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException
	 */
	private static Map<String, Action> loadActionMappings(InputStream input, String baseDir) throws BadInputParamException, ResourceNotAvailableException {
		try {
			// Parsing stuff
			Document actionDocument = parseActionMappings(input);
			String[][] readData = processActionMappingFile(actionDocument);
			
			InputStream[][] schemaStreams = new InputStream[2][];
			
			// Load the schema either from the classpath or file system
			if (baseDir == null) {
				// Assume classpath
				schemaStreams[0] = openFromClasspath(readData[INPUT_SCHEMA_INDEX], ACTION_MAPPING_DIRECTORY);
				schemaStreams[1] = openFromClasspath(readData[OUTPUT_SCHEMA_INDEX], ACTION_MAPPING_DIRECTORY);
			} else {
				// Assume file in file system
				schemaStreams[0] = openFromFile(readData[INPUT_SCHEMA_INDEX], baseDir);
				schemaStreams[1] = openFromFile(readData[OUTPUT_SCHEMA_INDEX], baseDir);
			}
			
			Action[] actionArr;
			try {
				actionArr = Action.createActions(readData, schemaStreams);
			} catch (BadInputParamException ex) {
				ex.addContext(56000007);
				throw ex;
			} catch (ResourceNotAvailableException ex) {
				ex.addContext(56000007);
				throw ex;
			} finally {
				// Close the streams!
				closeStreams(schemaStreams[0]);
				closeStreams(schemaStreams[1]);
			}
			
			// Initial capacity scaled by the load factor, with a buffer of 5
			Map<String, Action> actionMap =
					new HashMap<String, Action>((int)(actionArr.length * 0.66 + 5), 0.66f);
			for (Action currAction : actionArr) {
				// Actions with the same name overwrite each other, so only the last one read is
				// kept for that name.
				actionMap.put(currAction.getActionName(), currAction);
			}
			
			return actionMap;
			
			
		} catch (BadInputParamException ex) {
			ex.addContext(56000008);
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(56000008);
			throw ex;
		}
	}
	
	private static InputStream[] openFromClasspath(String[] pathNames, String baseDir) throws ResourceNotAvailableException {
		InputStream[] classpathStream = new InputStream[pathNames.length];
		
		for (int i = 0; i < classpathStream.length; i++) {
			classpathStream[i] = ActionMapper.class.getResourceAsStream(baseDir + "/" + pathNames[i]);
			
			
			// getResourceAsStream returns null for a missing resource. Streams opened earlier in
			// the array are closed before throwing, and the remaining null slots are skipped by
			// closeStreams.
			if (classpathStream[i] == null) {
				closeStreams(classpathStream);
				throw new ResourceNotAvailableException(56000009,
						new Object[] { (baseDir + "/" + pathNames[i]) });
			}
		}
		
		return classpathStream;
	}
	
	private static InputStream[] openFromFile(String[] pathNames, String baseDir) throws ResourceNotAvailableException {
		InputStream[] fileStream = new InputStream[pathNames.length];
		
		for (int i = 0; i < fileStream.length; ++i) {
			File resourceFile = new File(baseDir, pathNames[i]);
			try {
				fileStream[i] = new FileInputStream(resourceFile);
			} catch (FileNotFoundException ex) {
				// File was not found
				closeStreams(fileStream);
				throw new ResourceNotAvailableException(ex, 56000010,
						new Object[] { resourceFile.getAbsolutePath() });
			}
		}
		
		return fileStream;
	}
	
	private static void closeStreams(InputStream[] streams) {
		// Null entries are skipped, which lets this run on partly filled arrays. Each close
		// failure is only logged, so the remaining streams still get closed.
		for (InputStream stream : streams) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
					LogHelper.debug(logger, "Exception occured while closing input stream.");
					LogHelper.printDebugTrace(logger, ex);
				}
			}
		}
	}
	
	
	private static String[][] processActionMappingFile(Document actionDocument) throws BadInputParamException {
		final String nameQuery = "/lorrerio:ActionMappings/lorrerio:Action/@name";
		final String scriptQuery = "/lorrerio:ActionMappings/lorrerio:Action/lorrerio:ScriptName/text()";
		final String inputValidatorQuery = "/lorrerio:ActionMappings/lorrerio:Action/lorrerio:InputValidator/text()";
		final String inputRootQuery = "/lorrerio:ActionMappings/lorrerio:Action/lorrerio:InputValidator/@rootElement";
		final String outputValidatorQuery = "/lorrerio:ActionMappings/lorrerio:Action/lorrerio:OutputValidator/text()";
		final String outputRootQuery = "/lorrerio:ActionMappings/lorrerio:Action/lorrerio:OutputValidator/@rootElement";
		
		String[] queryList = new String[] { nameQuery, scriptQuery, inputValidatorQuery, inputRootQuery,
										    outputValidatorQuery, outputRootQuery };
		
		try {
			NodeList nameList = XMLHelper.evaluateXPath(actionDocument, queryList[ACTION_INDEX]);
			// The rows are sized from the name count, but every row after the first is replaced by
			// the result of its own query. Row lengths therefore follow how many nodes each query
			// matched. Column i only lines up with action i when every Action carries each
			// element.
			String[][] readData = new String[queryList.length][nameList.getLength()];
			readData[ACTION_INDEX] = convertToStringArray(nameList);
			// The loop starts at 1 because row 0 is already filled from the name query. Rows
			// follow the index constants, ACTION_INDEX through OUTPUT_ROOT_INDEX, in query order.
			for (int i = 1; i < readData.length; ++i) {
				readData[i] = convertToStringArray(XMLHelper.evaluateXPath(actionDocument, queryList[i]));
			}
			return readData;
		} catch (BadInputParamException ex) {
			ex.addContext(56000011);
			throw ex;
		}
	}
	
	private static Document parseActionMappings(InputStream input) throws BadInputParamException, ResourceNotAvailableException {
		try {
			return XMLHelper.parseXML(input, getActionMappingSchema());
		} catch (BadInputParamException ex) {
			ex.addContext(56000012);
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(56000012);
			throw ex;
		}
	}
	
	/**
	 * This method will retrieve the Action Mapping Schema file that will be used for validation
	 * purposes.
	 * 
	 * @return
	 * @throws ResourceNotAvailableException
	 */
	private static Schema getActionMappingSchema() throws ResourceNotAvailableException {
		// The compiled schema is cached in a static field after the first successful load. A
		// failed load leaves it null, so the next call retries.
		if (actionMappingSchema != null) {
			return actionMappingSchema;
		}
		
		// The stream and the URL are looked up separately. The URL is only used as context if
		// loading fails.
		InputStream schema = ActionMapper.class.getResourceAsStream("/" + ACTION_MAPPING_SCHEMA);
		URL schemaLocation = ActionMapper.class.getResource("/" + ACTION_MAPPING_SCHEMA);
		
		if (schema == null) {
			throw new ResourceNotAvailableException("Schema was not found", 56000013,
					new Object[] { "/" + ACTION_MAPPING_SCHEMA });
		}
		
		try {
			actionMappingSchema = XMLHelper.loadSchema(schema);
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(56000014, schemaLocation);
			throw ex;
		}
		
		return actionMappingSchema;
	}
	
	/**
	 * Converts the specified NodeList to a String array, with each element
	 * in the array containing the Node value at the specified index.
	 * 
	 * @param list
	 * @return
	 */
	private static String[] convertToStringArray(NodeList list) {
	  String[] returnArr = new String[list.getLength()];
	  for (int i = 0; i < list.getLength(); i++) {
	      // Values are trimmed so that whitespace around element text and attribute values does
	      // not become part of names or paths.
	      returnArr[i] = list.item(i).getNodeValue().trim();
	  }
	  
	  return returnArr;
	}
	

}
