/*
 * Runnable for the per-minute timer: each run logs the function name, then calls it through
 * Functions.invoke.
 */
package com.synevia.syneViaCore.Main;

import com.synevia.syneViaCore.connection.Log;

final class MinuteTask implements Runnable {
	private final String functionName;
	
	MinuteTask(String functionName) {
		this.functionName = functionName;
	}
    @Override
    public final void run() {
    	Log.logSystem("Scheduler:"+functionName);
    	Functions.invoke(functionName);
    }
}
