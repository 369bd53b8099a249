/*
 * Provides static builders that create log4j XML configuration elements in a caller-supplied DOM
 * Document. Subclasses call getNewDocument, then getConfigurationElement, append that element to
 * the document, and then build appenders, loggers and the root and append each to it. The builders
 * create and return elements without attaching them to any parent, though they nest their own
 * children such as params, layouts, levels and appender refs. Element and attribute names come
 * from the private string constants.
 */
package com.lorrerio.clemenza.framework.util.log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigurationHelper implements Log4jConfigurationContants{
	/**
	 * The prefixed name is created with non-namespace-aware createElement, and the xmlns:log4j
	 * declaration is added as an ordinary attribute.
	 */
	private static final String el_rootElement="log4j:configuration";
	
	private static final String el_appender="appender";
	private static final String el_param="param";
	private static final String el_category="category";
	private static final String el_logger="logger";
	private static final String el_priority="priority";
	private static final String el_layout="layout";
	private static final String el_root="root";
	private static final String el_appenderRef="appender-ref";
	private static final String el_level="level";
	private static final String el_filter="filter";
	
	private static final String el_throwableRenderer="throwableRenderer";
	
	private static final String attr_additivity="additivity";
	private static final String attr_debug="debug";
	private static final String attr_xmlns="xmlns:log4j";
	private static final String attr_name="name";
	private static final String attr_class="class";
	private static final String attr_value="value";
	private static final String attr_ref="ref";
	private static final String attr_threshold="threshold";
	
	/**
	 * The caller must append the returned element to the document; this method does not attach it.
	 * Every configuration gets the Lorrerio throwable renderer as its first child.
	 */
	protected static Element getConfigurationElement(String threshold, boolean debug, Document xmlDoc){
		Element configEl=xmlDoc.createElement(el_rootElement);
		configEl.setAttribute(attr_xmlns, "http://jakarta.apache.org/log4j/");

		// Passing null leaves the threshold attribute off entirely rather than writing an empty
		// value.
		if(null != threshold){
			configEl.setAttribute(attr_threshold, threshold);
		}

		if (debug) {
			configEl.setAttribute(attr_debug, "true");
		} else {
			configEl.setAttribute(attr_debug, "false");
		}
		
		Element throwableRenderer=xmlDoc.createElement(el_throwableRenderer);
		throwableRenderer.setAttribute(attr_class, "com.lorrerio.clemenza.framework.util.log.LorrerioThrowableRenderer");
		configEl.appendChild(throwableRenderer);
		
		return configEl;
	}
	/**
	 * Each call yields a new empty document, and DOM nodes cannot be appended across documents, so
	 * every element of one configuration must be built with the same Document.
	 */
	protected static Document getNewDocument() throws ParserConfigurationException{	

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		return documentBuilder.newDocument();

	}

	/**
	 * This overload always appends a LorrerioLogLayout. Callers must not add a second layout
	 * element to the result.
	 */
	protected static Element getAppenderElement(String name,
			String appenderClass, Map<String,String> paramMap, boolean layoutPrintTrace, String layoutConversionPattern, String appenderRefs[], Document xmlDoc) {
		Element appender = xmlDoc.createElement(el_appender);
		appender.setAttribute(attr_name, name);
		appender.setAttribute(attr_class, appenderClass);

		// Params follow HashMap key order, not the order the caller put them in, so their sequence
		// in the XML can differ between runs or JVMs.
		if(null!=paramMap) {
			Iterator<String> itr = paramMap.keySet().iterator();
			while(itr.hasNext()) {
				String key=itr.next();
				Element param=getParamElement(key, paramMap.get(key), xmlDoc);
				appender.appendChild(param);
			}
		}
		
		// Children come out as params, then the layout, then appender refs.
		appender.appendChild(getLorrerioLogLayoutElement(layoutPrintTrace, layoutConversionPattern, xmlDoc));
		
		if(null!=appenderRefs) {
			for(String appenderRef : appenderRefs) {
				appender.appendChild(getAppenderRefElement(appenderRef, xmlDoc));
			}
		}
		
		return appender;
	}

	/**
	 * This variant writes params and appender refs only; a layout the caller appends afterwards
	 * lands after any refs.
	 */
	protected static Element getAppenderElement(String name, String appenderClass, Map<String, String> paramMap, String[] appenderRefs, Document xmlDoc) {
		Element appender = xmlDoc.createElement(el_appender);
		appender.setAttribute(attr_name, name);
		appender.setAttribute(attr_class, appenderClass);

		if(null!=paramMap) {
			Iterator<String> itr = paramMap.keySet().iterator();
			while(itr.hasNext()) {
				String key=itr.next();
				Element param=getParamElement(key, paramMap.get(key), xmlDoc);
				appender.appendChild(param);
			}
		}
		
		if(null!=appenderRefs) {
			for(String appenderRef : appenderRefs) {
				appender.appendChild(getAppenderRefElement(appenderRef, xmlDoc));
			}
		}
		
		return appender;
	}
	/**
	 * printTrace is always written, as "true" or "false"; ConversionPattern only when non-null.
	 * For example, (false, "%m%n") yields both params, while (true, null) yields printTrace alone.
	 */
	private static Element getLorrerioLogLayoutElement(boolean printTrace, String conversionPatternValue, Document xmlDoc){
		Map<String,String> paramMap=new HashMap<String,String>(1);
		if(printTrace){
			paramMap.put("printTrace", "true");
		} else {
			paramMap.put("printTrace", "false");
		}
		if(null != conversionPatternValue){
			paramMap.put("ConversionPattern", conversionPatternValue);
		}
		return getLayoutElement("com.lorrerio.services.logging.dist.LorrerioLogLayout", paramMap, xmlDoc);
	}

	protected static Element getLayoutElement(String layoutClass, Map<String,String> paramMap, Document xmlDoc) {
		Element layout = xmlDoc.createElement(el_layout);
		layout.setAttribute(attr_class, layoutClass);

		// A null map produces a layout element with only its class attribute.
		if(null!=paramMap) {
			Iterator<String> itr = paramMap.keySet().iterator();
			while(itr.hasNext()) {
				String key=itr.next();
				Element param=getParamElement(key, paramMap.get(key), xmlDoc);
				layout.appendChild(param);
			}
		}
		return layout;
	}
	
	/**
	 * Fixes the category to com.lorrerio.clemenza.framework.util at the custom AUDIT priority
	 * whose class is AuditLogLevel; callers choose only the appenders.
	 */
	protected static Element getAuditCategoryElement(String[] appenders, Document xmlDoc) {
		return getCategoryElement("com.lorrerio.clemenza.framework.util", "AUDIT", "com.lorrerio.clemenza.framework.util.log.AuditLogLevel",appenders, xmlDoc);
	}

	private static Element getCategoryElement(String name, String priorityValue, String priorityClass, String[] appenders, Document xmlDoc) {
		Element category = xmlDoc.createElement(el_category);
		category.setAttribute(attr_name, name);
		// The priority child is written only when both value and class are non-null, so a partial
		// pair silently drops it.
		if(null!=priorityValue && null!=priorityClass) {
			category.appendChild(getPriorityElement(priorityValue, priorityClass, xmlDoc));
		}
		
		if(null!=appenders) {
			for(String appender : appenders) {
				category.appendChild(getAppenderRefElement(appender, xmlDoc));
			}
		}
		return category;
	}

	protected static Element getLoggerElement(String name, boolean additivity, String level, String[] appenders, Document xmlDoc) {
		Element logger = xmlDoc.createElement(el_logger);
		logger.setAttribute(attr_name, name);
		// Additivity is always written explicitly, never left to log4j's default.
		if (additivity) {
			logger.setAttribute(attr_additivity, "true");
		} else {
			logger.setAttribute(attr_additivity, "false");
		}
		
		// A null level omits the level element, so the logger inherits its level from its
		// ancestors.
		if(null != level) {
			logger.appendChild(getLevelElement(level, xmlDoc));
		}
		
		if(null!=appenders) {
			for(String appender : appenders) {
				logger.appendChild(getAppenderRefElement(appender, xmlDoc));
			}
		}
		
		return logger;
	}
	
	private static Element getPriorityElement(String value, String classValue, Document xmlDoc) {
		Element priority=xmlDoc.createElement(el_priority);
		priority.setAttribute(attr_value, value);
		priority.setAttribute(attr_class, classValue);
		return priority;
	}
	
	
	private static Element getParamElement(String name, String value, Document xmlDoc) {
		Element param = xmlDoc.createElement(el_param);
		param.setAttribute(attr_name, name);
		param.setAttribute(attr_value, value);
		return param;
	}
	
	protected static Element getRootLoggerElement(String level, String[] appenders, Document xmlDoc) {
		Element rootLogger = xmlDoc.createElement(el_root);
		if(null != level) {
			rootLogger.appendChild(getLevelElement(level, xmlDoc));
		}
		
		// appenders is iterated without a null check, so callers must pass an array; null throws
		// NullPointerException.
		for(String appender : appenders) {
			rootLogger.appendChild(getAppenderRefElement(appender, xmlDoc));
		}
		
		
		return rootLogger;
	}
	
	private static Element getAppenderRefElement(String appender, Document xmlDoc) {
		Element appenderRef = xmlDoc.createElement(el_appenderRef);
		appenderRef.setAttribute(attr_ref, appender);
		return appenderRef;
	}
	
	private static Element getLevelElement(String levelValue, Document xmlDoc) {
		Element level=xmlDoc.createElement(el_level);
		level.setAttribute(attr_value, levelValue);
		return level;
	}
	
	protected static Element getFilterElement(String filterClass, Map<String,String> paramMap, Document xmlDoc) {
		Element filter=xmlDoc.createElement(el_filter);
		filter.setAttribute(attr_class, filterClass);
		
		// Params are added in HashMap key order, the same way as for appenders and layouts.
		if(null!=paramMap) {
			Iterator<String> itr = paramMap.keySet().iterator();
			while(itr.hasNext()) {
				String key=itr.next();
				Element param=getParamElement(key, paramMap.get(key), xmlDoc);
				filter.appendChild(param);
			}
		}
		
		return filter;
	}
}
