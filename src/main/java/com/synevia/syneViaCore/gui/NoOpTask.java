package com.synevia.syneViaCore.gui;

/**The Browser Task class doing nothing
 */
final class NoOpTask implements Runnable {
    
    /**The constructor method */
    NoOpTask(TitleChangeListener listener) { }
    
    /**The method is the empty operation */    
    @Override
    public final void run() { }
}
