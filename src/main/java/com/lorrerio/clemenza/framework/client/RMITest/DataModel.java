/*
 * Test model that stores strings in a table keyed by increasing integers. doCreateSession hands
 * out Session objects, whose connections append data through addData and read the count through
 * getSize.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ModelRootBase;
import com.lorrerio.clemenza.framework.container.ServiceInstanceIntf;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.UserException;

import java.io.Serializable;
import java.util.Hashtable;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class DataModel extends ModelRootBase implements Serializable{

	public String modelId;
	public Hashtable list;
	/**
	 * The next key for addData: 0, then 1, 2 and so on, never reused after removal.
	 */
	public int j = 0; 
	
	
	private static final Logger lg = LogHelper
	.getLogger(DataModel.class.getName());	
	
	public DataModel(String mid, ServiceInstanceIntf parent){
		super(parent,mid);
		modelId = mid;
		list = new Hashtable();
		LogHelper.debug(lg,"Model got constructed");
	}
	
	public String doGetModelId() {
		return modelId;
	}

	public SessionIntf doCreateSession(GlobalContextWrapper ctx, String paramStr)
			throws UserException {
		// Passes itself as the model, which Session casts back to DataModel.
		return new Session(ctx, this);
	}

	public void doLoadModel(String modelParam) throws UserException {
			LogHelper.debug(lg,"Model Loaded");
	}

	public boolean doCloseSession(SessionIntf sessionObj)
			throws UserException {
			return false;
		}
	public void  doCloseSession(){
				LogHelper.debug(lg,"doCloseSession!");
		
	}
		
		

		
	public void doSessionDestroy(SessionIntf s) {
		
	}

	
	/**
	 * Clears and then drops the table; getSize and addData read it, so they must not run after
	 * this.
	 */
	public void doCleanupModel() throws UserException {
		modelId = null;
		list.clear();
		list = null;
	}

	public int getSize(){
		return list.size();
	}
	public void addData(String s){
		// Uses the current j as the key and then increments it, so the first two calls store under
		// 0 and 1.
		list.put(new Integer(j++),s);
	}
	
	
}
