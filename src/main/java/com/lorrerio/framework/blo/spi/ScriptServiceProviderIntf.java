/*
 * Declares a script engine. Four evalScript overloads take the script as a String or an
 * InputStream, with or without a function name, and further methods reload the script libraries.
 */
package com.lorrerio.framework.blo.spi;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.UserException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ScriptServiceProviderIntf 
{
	public Object evalScript(String jScript, Map<String, Object> funcParams) throws UserException;
	public Object evalScript(InputStream jScriptStream, Map<String, Object> fParams) throws UserException;
	public Object evalScript(String jScript, String funcName, Map<String, Object> funcParams) throws UserException;
	public Object evalScript(InputStream jScriptStream, String funcName, Map<String, Object> fParams) throws UserException;
	/**
	 * There are two refresh forms: one for all libraries and one for only the libraries named in
	 * the list. Both may throw BadInputParamException, while refreshJSLibsOnDemand declares no
	 * checked exception.
	 */
	public void refreshJSLibs() throws BadInputParamException;
	public int refreshJSLibs(List<String> lstLibsToBeRefreshed) throws BadInputParamException;

	public void refreshJSLibsOnDemand();

	public boolean isRefreshJSIntervalElapsed();

	public boolean hasModifiedFiles();
}
