package com.synevia.syneViaCore.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**The class implements action listener 
 * for switching channel panel direction
 */
final class ProtocolSwitchListener implements ActionListener {
   
    /**The parent panel containing TCP and file channel panels */
    private ChannelPanel form;
    
    /**The constructor initiates the class. 
     * @param form the parent panel containing TCP and file channel panels
     */
    ProtocolSwitchListener(ChannelPanel form) { this.form = form; }
        
    /**The method implements switch GUI event, 
     * switching GUI channel type panel visibility 
     * @param event channel type selection event
     */    
    @Override
    public final void actionPerformed(final ActionEvent event) {
	// Each branch shows one panel and hides the other; a selection matching neither "TCP/IP" nor
	// "file" leaves both panels as they were.
	if(form.channelTypeCombo.getSelectedItem().equals("TCP/IP")) {
	    form.tcpPanel.setVisible(true);
	    form.filePanel.setVisible(false);
	}
	if(form.channelTypeCombo.getSelectedItem().equals("file")) {
	    form.filePanel.setVisible(true);
	    form.tcpPanel.setVisible(false);
	}
    }
}
