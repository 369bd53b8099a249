/*
 * Combines Rhino's Scriptable with the JSON map contract.
 */
package com.lorrerio.framework.dataobjects;

import org.mozilla.javascript.Scriptable;

public interface ScriptableMapIntf extends Scriptable, JSONMapIntf
{

}
