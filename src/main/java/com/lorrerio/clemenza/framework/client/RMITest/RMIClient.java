/*
 * Entry point that starts one MyThread and returns; the thread does the remote lookup and call.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

public class RMIClient {

	public static void main(String[] args) {
		
		try{
		MyThread t = new MyThread();
			t.start();	

		}catch (Exception e) {
		e.printStackTrace();
		}
	}

}
