package com.lorrerio.clemenza.framework.util.pool;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Abstract implementation of resoure pooling algorithm. The main features of ResourcePool are<br>
 * 1) General purpose, generic resource pool. <br>
 * 2) Can apply this pattern to any object, pure resources, services&nbsp; etc.<br>
 * 3) Generics used.<br><br>
 * <b>Pattern Usage details</b>  
 * <i> Construct the ResourcePool, create a resource and release the resource as desired.</i>
 * Implement create(), destroy(), validate() as appropriate to the resource. <br>
 * ResourcePool<UQube> uqcPool = new UQCConnectionPool(maxPoolSize); <br>
 * UQube uqc = uqcPool.acquire(); <br>
 * Use uqc <br>
 * uqcPool.release(uqc); <i>in try-finally or MT ready</i><br>
 * 
 * <b>MT Design Usage Notes</b>
 * Ensure that returned acquired from the pool are used in local declared variables.  Else they might
 * move into the thread stack and cause problems<br>
 * Be careful when the pooled resources hold on to other resources, like global id in Clemenza.  In some cases
 * it may be ideal to have global id acquired, released during each use of the pooled connection, if that is permitted.
 * 
 * @param <T> The generic type which is pool-able
 * 
 * @nfr The <code>generic</code> non-functional requirement is taken care of in this component since it can be reused for
 * various pooled resources by specifying the resource class while instancing the pool.
 */
public abstract class ResourcePool<T>{
	private static final Logger lg = LogHelper.getLogger(ResourcePool.class);

	private Queue<T> recycledConnections;
	private int maxPoolSize,minPoolSize, activeObjects, maxActiveObjectsInInterval;
	private int maxRetryAttempts;
	private long retryAttemptsDelay;
	private boolean isShutDown = false;

	/**
	 * Constructor initializes the pool size, queue and cleanup thread
	 * @param maxPoolSize Max pool size
	 */
	public ResourcePool(int maxPoolSize) {
		// Idle resources; activeObjects counts these plus the ones currently handed out.
		recycledConnections = new LinkedList<T>();
		// Setting the max also sets the minimum kept by cleanup to a quarter, e.g. 10 gives 2.
		setMaxPoolSize(maxPoolSize);
		setMaxRetryAttempts(5);
		setRetryAttemptsDelay(1000);
		activeObjects=0;
		// Each pool starts its own cleanup thread, which runs until destroyAllPooledObjects sets
		// the shutdown flag.
		new Thread("Cleanup Thread"){
			public void run(){
				cleanupThread();
			}
		}.start();
	}

	/**
	 * The clean up thread cleans up the excess pool objects 
	 */
	public void cleanupThread(){		
		maxActiveObjectsInInterval = activeObjects;
		while(!isShutDown){
			int cleanupInterval = 900;			
			// Sleeping in one-second steps lets shutdown end the thread within about a second
			// instead of after the full 15 minutes.
			for(int i=0;i<cleanupInterval;i++){
				try{Thread.sleep(1000);}
				catch(InterruptedException exp){}
				if(isShutDown){
					return;					
				}
			}
			LogHelper.debug(lg, "Pool Status: Max="+maxPoolSize+", Pooled="+(activeObjects-maxActiveObjectsInInterval)+", Active="+maxActiveObjectsInInterval);
			// Trimming happens only when more resources sat idle than the peak in use during the
			// interval, and never below the minimum.
			if(maxActiveObjectsInInterval<recycledConnections.size() && recycledConnections.size()>minPoolSize ){
				LogHelper.warn(lg, 24000062, minPoolSize);
				synchronized(this){					
					while(recycledConnections.size()>minPoolSize){
						try{
							T t = recycledConnections.remove();
							destroy(t);
							// A failed destroy still removes the item from the queue but leaves
							// the count unchanged.
							activeObjects--;
						}catch(LorrerioException lorrerioExp){//log this exception
							LogHelper.printDebugTrace(lg,lorrerioExp);
						}
					}
				}
			}
			// The peak restarts at the number currently in use, e.g. 6 created with 4 idle gives
			// 2.
			maxActiveObjectsInInterval = activeObjects - recycledConnections.size();
		}
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
		this.minPoolSize = maxPoolSize/4;
	} 

	protected void setMaxRetryAttempts(int maxRetryAttempts) {
		this.maxRetryAttempts = maxRetryAttempts;
	}

	protected void setRetryAttemptsDelay(long retryAttemptsDelay) {
		this.retryAttemptsDelay = retryAttemptsDelay;
	}

	/**
	 * Abstract create method implemented by the concrete sub-classes, which actually contains the business logic
	 * of creating the pooled resource
	 * @return The resource associated with it. 
	 */
	protected abstract T create() throws LorrerioException;

	/**
	 * Abstract validate method implemented by the sub-classes. Returns true if the given recycled pooled connection is still valid
	 * @return Status of the pooled object, true:valid; false:invalid 
	 */
	protected abstract boolean validate(T t) throws LorrerioException;

	/**
	 * Abstract destroy method implemented by the sub-classes. This method definition should include
	 * all the clean up activities desired to destroy the pooled resource
	 */	
	protected abstract void destroy(T t) throws LorrerioException;


	/**
	 * <br>This method is called by the customer to acquire a connection.
	 * <br>This gets the recycled connection (tries maxRetryAttemts for re-validation) or creates a new recycled connection (tries number of retry attemps for creation) and returns it.
	 * @return poolable connection 
	 * @throws ResourceNotAvailableException when connection cannot be created or validation fails.
	 */
	public synchronized T acquire() throws LorrerioException{
		T t = null;
		if(!isShutDown){
			// A retry count of -1 means retry forever; otherwise the loop runs maxRetryAttempts +
			// 1 times.
			for(int retryCount = 0;retryCount<=maxRetryAttempts || maxRetryAttempts==-1; retryCount++){				
				while(!recycledConnections.isEmpty()){//check for an available recycled connection
					t = recycledConnections.remove();
					if(validate(t)){//from the recycled connections pool	
						// Tracks the peak number in use during the interval, which the cleanup
						// thread compares with the idle count.
						if(activeObjects-recycledConnections.size()>maxActiveObjectsInInterval){
							maxActiveObjectsInInterval = activeObjects-recycledConnections.size();
						}
						return(t);
					}else{//destroy the connection which is in the pool but is reported as invalid, by validating method
						destroy(t);
						activeObjects--;
						t = null;
					}
				}
				//create a new connection if no valid connections are available in the pool 
				if(activeObjects<maxPoolSize){
					try{
						t = create();
						activeObjects++;
						if(activeObjects-recycledConnections.size()>maxActiveObjectsInInterval){
							maxActiveObjectsInInterval = activeObjects-recycledConnections.size();
						}
						return(t);	
					}catch(LorrerioException lorrerioException){// exception could be due to malformed arguments or connection java exception
						LogHelper.printDebugTrace(lg,lorrerioException);
						// Only a failure on the last attempt is rethrown; earlier failures are
						// logged and retried after the delay.
						if(retryCount==maxRetryAttempts){
							throw lorrerioException;							
						}
					}
				}
				// wait gives up the lock for the delay, so other threads can release meanwhile.
				try{wait(retryAttemptsDelay);}catch(InterruptedException exp){}
			}
			//if code reaches here something has gone wrong.
			throw new ResourceNotAvailableException(23000188);
		}else{//raise exception saying no connections available
			throw new ResourceNotAvailableException(23000189);
		}		
	}

	/**
	 * <br>This method is called by the customer to release a connection.
	 * <br>This returns the given connection back to the pool.  
	 * @throws LorrerioException
	 */
	public synchronized void release(T t)throws LorrerioException{
		if(!isShutDown){			
			// Releasing the same resource twice does not queue it twice.
			if(!recycledConnections.contains(t)){
				recycledConnections.add(t);
			}
		}else{//if this pool were not up, close this connection
			destroy(t);		
			activeObjects--;
		}		
	}

	/**
	 * Destroys ready pooled objects, allows those "acquired" objects to be destroyed when they are attempted for release.
	 * This function can be called at the begning of a collection like a destroy()
	 */
	public synchronized void destroyAllPooledObjects() throws LorrerioException{
		T t =  null;
		// The flag goes up first, so acquire refuses new requests and later releases destroy
		// instead of requeueing.
		isShutDown = true;
		while(!recycledConnections.isEmpty()){
			t = recycledConnections.remove();
			destroy(t);
			activeObjects--;
		}
		LogHelper.info(lg,24000063);
	}
}
