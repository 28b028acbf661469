/*
 * Checks that run, given a quick and a slow test thread sharing one counter, returns only after
 * both have finished, so the counter reads two and success reports true.
 */
package org.jalmelia.io.tests.unit;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link MultiThreadedTestCase#run(RunnableTest[], long)} waits for every test thread.
 */
public class MultiThreadedTestCaseTest extends MultiThreadedTestCase {

	public void testRunWaitsForEveryThread() {
		final AtomicInteger done = new AtomicInteger();
		RunnableTest quick = new RunnableTest(this) {
			@Override
			public void runTest() {
				done.incrementAndGet();
			}
		};
		RunnableTest slow = new RunnableTest(this) {
			@Override
			public void runTest() throws Throwable {
				// The sleep makes this thread finish well after the quick one, so an early return
				// from run would leave the counter at one.
				Thread.sleep(500);
				done.incrementAndGet();
			}
		};

		run(new RunnableTest[] { quick, slow }, 10000);

		assertEquals(2, done.get());
		assertTrue(success());
	}
}
