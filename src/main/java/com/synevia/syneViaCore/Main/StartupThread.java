/*
 * Runs ScriptStarter.startEngine on its own thread when started.
 */
package com.synevia.syneViaCore.Main;

final class StartupThread extends Thread {
	
    @Override
    public final void run() {
    	ScriptStarter.startEngine();
    }

	
}
