/*
 * JUnit 3 base class that runs a set of RunnableTest tasks on separate threads and collects what
 * they throw. run(tests, timeout) wraps each task in a BarrierRunnable and starts all threads. It
 * then waits, up to the timeout, on a latch that each thread counts down when it finishes.
 * Throwables go to handleException, which sorts them into failure and error lists and can report
 * them to the TestResult captured by run(TestResult). A task that fails then interrupts every
 * thread.
 */
package org.jalmelia.io.tests.unit;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;
import junit.framework.TestResult;

/**
 * Test case that runs {@link RunnableTest}s in parallel threads and collects
 * the failures and errors they raise.
 */
public class MultiThreadedTestCase extends TestCase {

	protected final Logger LOGGER = Logger.getLogger(MultiThreadedTestCase.class.getName());
	
	/**
	 * threads and contention are rebuilt by each run call and indexed by test position.
	 */
	protected Thread[] threads = null;
    protected String[] contention = null;
    protected TestResult result = null;
    protected ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    private CountDownLatch latch;
    private List<Throwable> errorList = Collections.synchronizedList(new ArrayList<Throwable>());
    private List<AssertionFailedError> failureList = Collections.synchronizedList(new ArrayList<AssertionFailedError>());
	
    public MultiThreadedTestCase() {
		this(MultiThreadedTestCase.class.getSimpleName());
	}
	
	public MultiThreadedTestCase(String name) {
		super(name);

		// Verify threading support
        if (threadMXBean.isThreadContentionMonitoringSupported()) {
          threadMXBean.setThreadContentionMonitoringEnabled(true);
        }
	}

	protected static abstract class RunnableTest implements Runnable {
		
		final String name;
		/**
		 * When false, a throwable is only counted; it is not reported to the TestResult or logged.
		 */
		final boolean notify;
		final MultiThreadedTestCase testCase;
		
		public RunnableTest(MultiThreadedTestCase testCase) {
			this(testCase, RunnableTest.class.getSimpleName(), true);
		}
		
		public RunnableTest(MultiThreadedTestCase testCase, String name, boolean notify) {
			this.name = name;
			this.notify = notify;
			this.testCase = testCase;
		}

		public abstract void runTest() throws Throwable;

		@Override
		public final void run() {
			// A task's throwable never escapes run, so the catch in BarrierRunnable only sees
			// failures of the barrier wait.
			try {
				runTest();
			} catch (Throwable t) {
				testCase.handleException(t, notify);
				testCase.interruptThreads();
			}
			// The latch is counted down once a thread, by BarrierRunnable.
		}
	}
	
	private class BarrierRunnable implements Runnable {
		
		final int index;
		final RunnableTest test;
		final CyclicBarrier barrier;
		
        public BarrierRunnable(RunnableTest test, int index, CyclicBarrier barrier) {

        	this.test = test;
        	this.index = index;
        	this.barrier = barrier;
        }

		public void run() {
        	try {
        		// Every thread blocks here until all have arrived, so the tasks begin together;
        		// the barrier size equals the number of tests.
        		barrier.await();
				test.run();
			} catch (Throwable t) {
				handleException(t, test.notify);
				interruptThreads();
			} finally {
	            // This runs in the finishing thread itself, so the ThreadInfo describes that
	            // thread's own blocking.
	            ThreadInfo info = threadMXBean.getThreadInfo(Thread.currentThread().getId());
	            contention[index] = "Thread[" + index + "]: " +
						"blocked=" + info.getBlockedCount() + " times, " +
	                    "time=" + info.getBlockedTime() + " ms";
	          
	            // Counted down in finally, so the waiting caller is released even when the task or
	            // the barrier fails.
	            latch.countDown();
	        }
        }
    }
	
    /**
     * Runs the supplied tests in parallel for a max time.
     * 
     * @param tests array of tests to execute
     * @param timeout in milliseconds
     */
    protected final void run(RunnableTest[] tests, long timeout) {
    	
    	if (tests == null) {
    		throw new IllegalArgumentException("array tests is null");
    	}
    	else if(tests.length == 0) {
    		throw new IllegalArgumentException("array tests is empty");
    	}
    	
    	latch = new CountDownLatch(tests.length);

    	// The lock is held while the arrays are built and the threads started. interruptThreads
    	// and handleException lock the same monitor, so they wait until threads is fully filled.
    	synchronized (this) {

			CyclicBarrier begin = new CyclicBarrier(tests.length);
			threads = new Thread[tests.length];
			contention = new String[tests.length];

			for (int i = 0; i < threads.length; i++) {
				threads[i] = new Thread(new BarrierRunnable(tests[i], i, begin));
				threads[i].setName(tests[i].name);
			}
			
			for (int i = 0; i < threads.length; i++) {
				threads[i].start();
			}
    	}
		
		try {
			// The return value is ignored. After a timeout the method continues while tasks may
			// still be running, and their contention entries may still be null.
			latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOGGER.log(Level.WARNING, "CountDownLatch await() was interrupted.", e);
		}
		
		for (String it: contention) {
			LOGGER.log(Level.INFO, it);
		}
    }
    
	/**
     * Checks whether no errors and no failures were recorded.
     * 
     * @return <code>true</code> if all tests succeeded
     */
    protected final boolean success() {
    	
    	return errorCount() == 0 && failureCount() == 0;
    }
    
    protected final int errorCount() {
    	
    	synchronized (this) {
    		return errorList.size();
    	}
    }
    
    protected final int failureCount() {
    	
    	synchronized (this) {
    		return failureList.size();
    	}
    }
    
    /**
     * Override method to fold in failures and errors that occur during this 
     * test case into final result.
     */
    @Override
    public final void run(TestResult result) {
    	// result is set only while the JUnit run lasts, so handleException can report to it only
    	// during that window.
    	this.result = result;
		super.run(result);
    	this.result = null;
    }
    
    /**
     * Interrupt all running threads.
     */
    public final void interruptThreads() {
    	
    	synchronized (this) {
			for (int i = 0; i < threads.length; i++) {
				threads[i].interrupt();
			}
    	}
    }
    
    /**
     * Handle exception in thread.
     * @param e throwable
     * @param record report the exception to the test result and log it
     */
    public final void handleException(Throwable e, boolean record) {
    	
    	synchronized (this) {
			if (e instanceof AssertionFailedError) {
				failureList.add((AssertionFailedError) e);
				if (record) {
					result.addFailure(this, (AssertionFailedError) e);
				}
			} else {
				
				errorList.add(e);
				if (record) {
					result.addError(this, e);
				}
			}
					
			if (record) {
				LOGGER.log(Level.WARNING, "Thread[" + Thread.currentThread().getName()  + "]: " + e.getMessage(), e);
			}
    	}
    }
}
