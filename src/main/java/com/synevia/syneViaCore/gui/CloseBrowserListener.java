package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class implementing action listener for 
 * closing browser panel
 */
final class CloseBrowserListener implements ActionListener {
         
    /**The constructor method */
    CloseBrowserListener(BrowserPanel browser) { }
        
    /**The method do this panel closing process, 
     * on close button click event
     * @param event button on form with event
     */    

    @Override
    public final void actionPerformed(ActionEvent event) {
	// The close button is hidden in the browser constructor, but if shown it still closes through
	// SyneViaRun.removeSelectedTab().
	SyneViaRun.removeSelectedTab();
    }
    
}
