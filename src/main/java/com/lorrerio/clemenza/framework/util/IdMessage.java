/*
 * Pairs a message id with format arguments, turned into text by MessageFormatHelper on each
 * toString call.
 */
package com.lorrerio.clemenza.framework.util;

public class IdMessage
{
	
	public IdMessage(int msgId, Object... params) {
		this.msgId = msgId;
		this.params = params;
	}

	int msgId;
	Object[] params;
	@Override
	public String toString() 
	{
		return MessageFormatHelper.getStringifiedForm(msgId, params);
	}

}
