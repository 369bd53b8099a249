/*
 * Combines Rhino's Scriptable with the JSON list contract.
 */
package com.lorrerio.framework.dataobjects;

import org.mozilla.javascript.Scriptable;

public interface ScriptableListIntf extends Scriptable, JSONListIntf {

}
