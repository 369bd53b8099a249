/*
 * A JSON-convertible List that can also absorb another list's entries through update.
 */
package com.lorrerio.framework.dataobjects;

import java.util.List;

public interface JSONListIntf  extends JSONIntf, List
{
	void update(List list);

}
