/*
 * Periodically writes the usage of every JVM memory pool and a thread dump to the debug log, for
 * diagnosing a running application.
 */
package ro.dalvetec.ui.application;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.ThreadUtil;

@SkipObfuscate(classes = 
    SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.NOT_SPECIFIED)
public class ThreadWatchDog extends TracedThread {

	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ThreadWatchDog.class.getName());
	
  /**
   * Constructor.
   */
  public ThreadWatchDog() {
    super("Oxygen - WatchDog");//Thread name, not changeable I18N
  }
  
  @Override
  public synchronized void start() {
    // The thread is launched only if debug logging is enabled when start is called. Otherwise
    // start returns without starting it, and enabling debug later does not start this instance.
    if (logger.isDebugEnabled()) {
      super.start();      
    }
  }

  /**
   * @see ro.dalvetec.ui.application.TracedThread#execute()
   */
  @Override
  public void execute() {    
    // The loop has no exit condition. Each pass logs all memory pools and a thread dump, then
    // sleeps 5000 ms.
    while(true) {
      logger.debug("Dumping memory usage:");
  
      List<MemoryPoolMXBean> memPools = ManagementFactory.getMemoryPoolMXBeans(); 
      for(MemoryPoolMXBean mpb : memPools) {
        if (logger.isDebugEnabled()) {
          logger.debug(mpb.getName() + " -> " + mpb.getUsage());          
        }     
      }  
      logger.debug("Dumping threads of group main:");
      String stackTrace = ThreadUtil.dumpThreads(Thread.currentThread());
      if (logger.isDebugEnabled()) {
        logger.debug("\n" + stackTrace);        
      }    
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        // An interruption is only logged, and the loop continues with the next pass.
        logger.debug(e.getMessage(), e);
      }
    }
  }
}
