package com.lorrerio.clemenza.framework.util.log;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * Implemented by per-component singletons that each build their own log4j configuration element.
 */
public interface LogFileConfigurator {
	
	/**
	 * Builds the log4j configuration element.
	 * @param debug
	 * @return the configuration element
	 * @throws ParserConfigurationException 
	 */
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException;
}
