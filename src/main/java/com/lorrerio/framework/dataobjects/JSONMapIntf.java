/*
 * A string-keyed JSON map that can also read and write nested values, addressed by a key path
 * given as an array or a list.
 */
package com.lorrerio.framework.dataobjects;

import java.util.List;
import java.util.Map;

public interface JSONMapIntf  extends JSONIntf, Map<String, Object>
{
	void update(Map<String, Object> map);
	Object put(String[] path, Object value);
	Object get(String[] path);
	Object put(List<String> path, Object value);
	Object get(List<String> path);
}
