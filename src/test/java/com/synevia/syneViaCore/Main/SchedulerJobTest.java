/*
 * Tests scheduleJobMinute and scheduleJobDaily, which call script functions by name through
 * Functions.scriptingEngine. Each scheduled function increments its own script counter. waitFor
 * polls a counter every 50 ms until it is non-zero or the time runs out, and returns the elapsed
 * milliseconds. stdout is captured so log lines can be checked, and it is restored in finally.
 */
package com.synevia.syneViaCore.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.Test;

/** scheduleJobDaily and scheduleJobMinute call the named script function. */
class SchedulerJobTest {

	static long waitFor(ScriptEngine engine, String counter, long millis) throws Exception {
		long start = System.currentTimeMillis();
		// The counter is read by evaluating its name in the engine. The time limit keeps a job
		// that never runs from hanging the test.
		while (((Number) engine.eval(counter)).intValue() == 0 && System.currentTimeMillis() - start < millis)
			Thread.sleep(50);
		return System.currentTimeMillis() - start;
	}

	@Test
	void dailyAndMinuteJobsCallTheScriptFunction() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
			Functions.scriptingEngine = (Invocable) engine;
			engine.eval("var F = Java.type('com.synevia.syneViaCore.Main.Functions'); var daily = 0, minute = 0;"
					+ "function onDaily() { daily++; } function onMinute() { minute++; }");
			// the minute job runs at once, then every 60 s
			engine.eval("F.scheduleJobMinute('onMinute')");
			waitFor(engine, "minute", 5000);
			// The next minute run is 60 s away, so the count must be exactly 1.
			assertEquals(1, ((Number) engine.eval("minute")).intValue());

			// The daily time is set 3 s from now in HH:mm:ss form.
			engine.put("at", LocalTime.now().plusSeconds(3).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
			engine.eval("F.scheduleJobDaily(at, 'onDaily')");
			long waited = waitFor(engine, "daily", 10000);
			assertEquals(1, ((Number) engine.eval("daily")).intValue());
			// A wait of at least 500 ms shows that the daily job waited for its time and did not
			// fire at once.
			assertTrue(waited >= 500, "ran after " + waited + " ms");
			assertTrue(log.toString().contains("Scheduler:onDaily"));

			// a time that does not parse is only logged
			Functions.scheduleJobDaily("25:61", "onDaily");
			// "25:61" does not parse as HH:mm:ss, so the call only logs and throws nothing.
			assertTrue(log.toString().contains("format must be HH:mm:ss"));
		} finally {
			System.setOut(stdout);
		}
	}
}
