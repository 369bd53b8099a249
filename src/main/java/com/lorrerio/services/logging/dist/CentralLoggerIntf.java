package com.lorrerio.services.logging.dist;

import java.rmi.RemoteException;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Interface to the functionalities provided by the CentralLogger server
 */
public interface CentralLoggerIntf extends java.rmi.Remote {
	
	/**
	 * This function is used to log the message.
	 * 
	 * @param event The LorrerioLogger Event object containing the message to be logged
	 * @throws RemoteException  If a communications-related exception occurs.
	 */
	void log(LoggingEvent event) throws RemoteException;
	
	/**
	 * This function is used to log the message.
	 * 
	 * @param event The LorrerioLogger Event object containing the message to be logged
	 * It is the array and the events in the array could belong to different categories, levels, model names
	 * @throws RemoteException  If a communications-related exception occurs.
	 */
	void log(LoggingEvent[] event) throws RemoteException;
	/**
	 * This function is used to get the chunk size of the remote logger When sending data to the 
	 * remote logger, we chunk it up and send it 
	 * @throws RemoteException  If a communications-related exception occurs.
	 */
	int getMaxChunkSize() throws RemoteException;
}
