/*
 * Thread whose run starts the script engine through ScriptStarter, off the calling thread.
 */
package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.ScriptStarter;

final class BackgroundTask extends Thread {
    @Override
    public final void run() {
        ScriptStarter.startEngine();
    }
}
