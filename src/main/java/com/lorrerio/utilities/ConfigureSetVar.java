/*
 * Interactive console tool that edits a setVars.properties file in place. It loads the file, sets
 * the payload name and class from the type given as the first argument, then prompts for seven
 * connection and container properties one line at a time. It prints the resulting properties for
 * review and writes them back to the same path. A file or I/O error while loading or saving prints
 * a message and exits with status 1.
 */
package com.lorrerio.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigureSetVar {
	
	private static final String PAYLOAD_CLASS_UOS = "com.lorrerio.clemenza.shared.util.Startup";
	private static final String PAYLOAD_CLASS_DAS = "com.lorrerio.das.server.DASServerImpl";
	private static final String PAYLOAD_CLASS_LOGGER = "com.lorrerio.services.logging.server.CentralLogger";
	
	private static final String PAYLOAD_NAME = "PAYLOAD_NAME";
	private static final String PAYLOAD_CLASS = "PAYLOAD_CLASS";
	
	private static final String filename = "setVars.properties";
	/**
	 * Relative path, so it resolves against the current working directory: three levels up, then
	 * dist/UOS/config.
	 */
	private static final String filePath = ".." + File.separator + ".." + File.separator + ".." + File.separator + "dist"+ File.separator + "UOS" + File.separator + "config" + File.separator +  "setVars.properties";
	
	/**
	 * Filled by the constructor and updated by setPropertyFromConsole, then stored back as a
	 * whole.
	 */
	Properties properties = new Properties();
	
	// One reader shared by all prompts, so lines it has buffered reach later prompts.
	private final BufferedReader consoleReader = new BufferedReader(new InputStreamReader(System.in));
	
	public ConfigureSetVar(String payLoaderType) {
		//NEED TO MODIFY THIS PATH BEFORE USE 
	
		try {
			
			//load the properties file
			properties.load(new FileInputStream(filePath));
			System.out.println("\n\nConfigure following properties of setVars.properties ( NOTE : To use/maintain old value for the property press ENTER ) ");
			
			//edit specific properties
			
			if(payLoaderType.equalsIgnoreCase("UOS")){
				properties.put(PAYLOAD_NAME, "UOS");
				properties.put(PAYLOAD_CLASS, PAYLOAD_CLASS_UOS);
			}else if(payLoaderType.equalsIgnoreCase("DAS")){
				properties.put(PAYLOAD_NAME, "DAS");
				properties.put(PAYLOAD_CLASS, PAYLOAD_CLASS_DAS);
			}else if(payLoaderType.equalsIgnoreCase("LOGGER")){
				properties.put(PAYLOAD_NAME, "Central Logger");
				properties.put(PAYLOAD_CLASS, PAYLOAD_CLASS_LOGGER);
			}
			
			// Prompts run in this fixed order, so piped input must supply the values line by line
			// in the same order.
			setPropertyFromConsole("CTRLSERVHOSTNAME");
			setPropertyFromConsole("CTRLSERVPORT");
			setPropertyFromConsole("LOG_SERVER");
			setPropertyFromConsole("CONTAINER_NAME");
			setPropertyFromConsole("RMI_PORT");
			setPropertyFromConsole("RMI_HOST");
			setPropertyFromConsole("OBJECT_EXPORT_PORT");
			
			// Properties prints as a map, so the entries are not guaranteed to appear in file
			// order.
			System.out.println("\n\nReview Contents of setVars.properties\n"+properties);
			
			
			//save it to the properties file
			properties.store(new FileOutputStream(filePath), null);
			
		} catch (FileNotFoundException e) {
			System.out.println("Unable to locate the properties file. \n"+e.toString());
			System.exit(1);
		} catch (IOException e) {
			System.out.println("Some problem occured while accessing the file");
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	
	/**
	 * Reads one line for the property and trims it, so "  8080 " is stored as "8080"; a blank line
	 * or end of input keeps the existing value.
	 */
	private void setPropertyFromConsole(String propertyName){
		System.out.println("Enter "+propertyName+": ");
		try {
			String input = consoleReader.readLine();
			if (input != null) {
				input = input.trim();
			}
			
			if (input == null || input.equals("")){
				// Prints null when the property was not in the loaded file.
				System.out.print("Old value is set to:"+properties.getProperty(propertyName)+"\n");
			} else {
				properties.put(propertyName, input);
			}
		} catch (IOException ex) {
			// A read failure leaves the property unchanged and prompting carries on with the next
			// one.
			System.out.println("Some problem occured while reading input from console");
			ex.printStackTrace();
		}
	}	
		
	
	public static void main(String[] args) {
		// The first argument selects the payload type.
		new ConfigureSetVar(args[0]);
	}
}
