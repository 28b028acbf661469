/*
 * Runs AprsConsole.main with a packet given on the command line and checks the printed parse by
 * capturing System.out. The finally block restores the real stream even if main throws.
 */
package org.jalmelia.io.tests.unit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.jalmelia.io.aprs.AprsConsole;
import org.junit.Assert;
import org.junit.Test;

public class AprsConsoleTest {

	@Test
	public void testParsePacketFromCommandLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			AprsConsole.main(new String[] { "-s", "IN", "N0CALL>APRS,WIDE1-1:!4930.00N/07245.00W>comment" });
		} finally {
			System.setOut(out);
		}

		String printed = buffer.toString();
		Assert.assertTrue(printed, printed.contains("PARSE: "));
		// The point is printed longitude first, then latitude.
		Assert.assertTrue(printed, printed.contains("Position: POINT (-72.75 49.5)"));
		Assert.assertTrue(printed, printed.contains("Comment: comment"));
	}
}
