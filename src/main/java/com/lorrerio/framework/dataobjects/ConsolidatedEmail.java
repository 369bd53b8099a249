/*
 * Holds one outgoing email: its subject, body text and recipient, plus paging and grouping state
 * that callers set and read back. Messages are grouped by delimiter keys. setOrdereMap creates an
 * empty insertion-ordered map for each key and records the key order, and addMessage then files
 * each message's text under its id in its group's map. The subject can carry a part number taken
 * from pageIndex.
 */
package com.lorrerio.framework.dataobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ConsolidatedEmail {
	String mailSubject="";
	
	String mailText="";
	
	String to_EmailId="";
	
	String groupDelimiter="";
	
	ArrayList messageIds=new ArrayList();
	
	String emailSeparator="";
	
	String emailGroupSeparator="";
	
	int pageIndex=0;
	
	/**
	 * Maps each delimiter key from setOrdereMap to a LinkedHashMap of message id string to text,
	 * so messages keep their insertion order within a group.
	 */
	HashMap ordereMap=new HashMap();
	
	String[] groupOrder;
	
	int messageContentLength=0;
	
	boolean iscontentPrepared=false;
	
	LinkedHashMap<String, String> messagesMap=new LinkedHashMap<String, String>();
	
	int totalPages=0;
	public ConsolidatedEmail(String subject,String text,String emailId)
	{
		this.mailSubject=subject;
		this.mailText=text;
		this.to_EmailId=emailId;
	}	
	
	public ConsolidatedEmail(String subject,String text,String emailId,String[] order)
	{
		this.mailSubject=subject;
		this.mailText=text;
		this.to_EmailId=emailId;
		this.groupOrder=order;
	}
	
	public ConsolidatedEmail(String text,String emailId)
	{
		this.mailText=text;
		this.to_EmailId=emailId;
	}
	
	public ConsolidatedEmail()
	{
		
	}
	/**
	 * A key repeated in orderArray, or passed again in a later call, gets a fresh empty map, and
	 * the messages already filed under it are dropped.
	 */
	public void setOrdereMap(String [] orderArray)
	{
		for(int i=0;i<orderArray.length;i++){	
			ordereMap.put(orderArray[i],new LinkedHashMap());
		}
		this.groupOrder=orderArray;
	}
	public void setmailSubject(String subject)
	{
		this.mailSubject=subject;
	}
	
	/**
	 * Reads pageIndex as it is at call time, so setPartIndex must come first: subject "Report",
	 * pageIndex 2 and parts 3 give "Report 2 of 3". With parts of 1 or less the subject is stored
	 * as given.
	 */
	public void setmailSubject(String subject,int parts)
	{
		if(parts>1)
		{
			this.mailSubject=subject+" "+pageIndex+" of "+(parts);
		}
		else
		{
			this.mailSubject=subject;
		}
	}
	
	public void setMailText(String text)
	{
		this.mailText=text;
	}
	
	public void setTo_EmailId(String emailId)
	{
		this.to_EmailId=emailId;
	}
	
	public void setDelimiter(String delimiter)
	{
		this.groupDelimiter=delimiter;
	}
	
	public void setPartIndex(int index)
	{
		this.pageIndex=index;
	}
	
	public void setEmailGroupSeparator(String groupSeparator)
	{
		this.emailGroupSeparator=groupSeparator;
	}
	
	public void setMessageContent(String messageContent)
	{
		this.mailText=messageContent;
	}
	
	public void setIsContentPrepared(Boolean iscontentPreparedFlag)
	{
		this.iscontentPrepared=iscontentPreparedFlag;
	}
	public void setMessageIds(ArrayList messageIdList)
	{
		this.messageIds=messageIdList;
	}	
	public void setTotalPages(int pageIndex)
	{
		this.totalPages=pageIndex;
	}
	public int getTotalPages()
	{
		return this.totalPages;
	}
	public Boolean IsContentPrepared()
	{
		return this.iscontentPrepared;
	}	
	public String getmailSubject()
	{
		return this.mailSubject;
	}
	
	public String getMailText()
	{
		return this.mailText;
	}
	
	public String getTo_EmailId()
	{
		return this.to_EmailId;
	}
	
	public String getDelimiter()
	{
		return this.groupDelimiter;
	}
	
	public ArrayList getMessageIds()
	{
		return this.messageIds;
	}
	
	public int getPartIndex()
	{
		return this.pageIndex;
	}
	
	public String getEmailGroupSeparator()
	{
		return this.emailGroupSeparator;
	}

	public HashMap getOrderMap() 
	{
		return ordereMap;
	}

	public String[] getGroupOrder() 
	{
		return this.groupOrder;
	}

	public String sortMessageText() 
	{
		return mailText;
	}
	
	public void addMessageId(Long messageId)
	{
		messageIds.add(messageId);
	}
	
	/**
	 * currDelimiter must already be registered by setOrdereMap. Otherwise tempMap is null and the
	 * put throws NullPointerException. Adding the same id again replaces its text but keeps its
	 * first position.
	 */
	public void addMessage(String text,String currDelimiter ,Long messageId)
	{
		LinkedHashMap tempMap=(LinkedHashMap)(this.ordereMap.get(currDelimiter));
		tempMap.put(messageId.toString(),text);
	}

}
