package com.lorrerio.services.logging.dist;

import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * LogFileUpdator is a derived thread class of {@link FileWatchdog} and is used to
 * ensure that the logger configuration remains up to date with the watched
 * configuration file.
 *
 */
public class LogFileUpdator extends FileWatchdog 
{

	  private LoggerRepository loggerRepository;

	  private static LogFileUpdator logWatchDog;

	  private static boolean initialized = false;
	  /**
	   *
	   * Call this function to configure and watch log4j configuration file.
	   * This method will check if the configuration file has changed every <code>
	   * delay</code> milliseconds.
	   *
	   * @param configFilename A log4j configuration file in XML format.
	   * @param loggerRepository A loggerRepositoryImpl.
	   * @param delay The delay in milliseconds to wait between each check.
	   */
	  public static void configureAndWatch(String configFilename, long delay,
	                                       LoggerRepository loggerRepository) {
		  // Each call replaces the static watchdog without stopping any thread started before it.
		  logWatchDog = new LogFileUpdator(configFilename,loggerRepository);
		  logWatchDog.setDelay(delay);
		  logWatchDog.start();
		  initialized = true;
	  }


	  /**
     * This method is used to stop the thread which watches the config file
     */
	  public static void stopUpdating(){
		  // Throws NullPointerException when called before configureAndWatch.
		  logWatchDog.interrupt();
	  }

	  private LogFileUpdator(String filename, LoggerRepository loggerRepository) {
		    super(filename);
		    this.loggerRepository = loggerRepository;
		    // Runs while super(filename) is executing, when loggerRepository is still null, so the
		    // guard below skips it; the field is set just before this call, so here the check does
		    // load the file.
		    checkAndConfigure();
	  }


	  protected
	  void checkAndConfigure() {
	    // configure only if the logger repository is set
	    if(loggerRepository != null) {
	      super.checkAndConfigure();
	    }
	  }

	  public
	  void run() {
	    while(!isInterrupted()) {
	      // An interrupt while sleeping ends the thread; stopUpdating relies on this.
	      try {Thread.currentThread().sleep(delay); } catch(InterruptedException e) {
	    	  return;
	      }
	      checkAndConfigure();
	    }
	  }

	  /**
	   * Reconfigures the logger repository through DOMConfigurator.
	   */
	  final
	  public
	  void doOnChange() {
	    if(loggerRepository != null) {
	      // Loads the XML into the given repository instead of the default one.
	      new DOMConfigurator().doConfigure(filename, loggerRepository);
	    }
	  }


	  /**
     * Returns if the log updator is initialized or not
     */
	  public static boolean isInitialized(){
		  return initialized;
	  }

}
