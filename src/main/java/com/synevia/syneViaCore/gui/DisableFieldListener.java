package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class implements specific action listener
 * disabling host address field on TCP socket
 * server initiation
 */
final class DisableFieldListener implements ActionListener {

    /**The parent panel creating this class */
    private ChannelPanel form;
    
    /**The constructor initiates the class. 
     * @param refParent the parent panel creating this class
     */    
    DisableFieldListener(ChannelPanel refParent) {
	this.form = refParent;
    }
 
    /**The method implements disable field GUI event, 
     * deselecting client option and clearing the host field 
     * @param event server selection click event
     */       
    @Override
    public final void actionPerformed(final ActionEvent event) {
    	// The client radio is cleared here, and the host field is both disabled and emptied, so no
    	// earlier host text stays behind in server mode.
    	form.clientRadio.setSelected(false);
    	form.hostField.setEnabled(false);
    	form.hostField.setText("");    	
    }
}
