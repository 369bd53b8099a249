/*
 * Forwards script evaluation to the ScriptServiceProviderIntf given at construction. It exposes
 * only the two evalScript overloads that take no function name. Results and UserException pass
 * through unchanged.
 */
package com.lorrerio.framework.blo;

import com.lorrerio.framework.blo.spi.ScriptServiceProviderIntf;
import com.lorrerio.framework.exceptions.UserException;

import java.io.InputStream;
import java.util.Map;

public class ScriptManager
{
	/**
	 * Package-private and assigned only by the constructor. Every call goes through this
	 * reference.
	 */
	ScriptServiceProviderIntf scriptInterpreter;
	
	public ScriptManager(ScriptServiceProviderIntf prvdr)
	{
		scriptInterpreter = prvdr;
	}
	
	public Object evalScript(String jScript, Map<String, Object> funcParams) throws UserException 
	{
		return scriptInterpreter.evalScript(jScript,funcParams);
	}

	public Object evalScript(InputStream jScriptStream, Map<String, Object> fParams) throws UserException
	{
		return scriptInterpreter.evalScript(jScriptStream, fParams);
	}
	
}
