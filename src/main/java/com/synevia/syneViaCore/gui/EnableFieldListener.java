package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class implements action listener 
 * for enabling server host address field
 */
final class EnableFieldListener implements ActionListener {
    
    /**The parent panel creating this class */
    private ChannelPanel form;
    
    /**The constructor initiates the class. 
     * @param form the parent panel creating this class
     */
    EnableFieldListener(ChannelPanel form) { this.form = form; }
        
    /**The method implements enable field GUI event, 
     * deselecting server option and enabling host field 
     * @param event client selection click event
     */        
    @Override
    public final void actionPerformed(final ActionEvent event) {
    	// The client and server radios are kept exclusive here, so the server radio is cleared
    	// before the host field is opened for input.
    	form.serverRadio.setSelected(false);
    	form.hostField.setEnabled(true);    	
    }
}
