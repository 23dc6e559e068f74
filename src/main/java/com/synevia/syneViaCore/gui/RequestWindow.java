package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.ScriptStarter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**The class implements configuration window form.
 * Allows selecting a scenario from the list 
 * and a run mode before sending a request
 */
public final class RequestWindow extends JFrame implements ActionListener {
    
    private final JPanel contentPanel = new JPanel();
    
    private JButton sendButton;
    private JList scenarioList;
    private JComboBox<String> baselineBox;
    private JComboBox<String> runModeBox;
    private JButton closeButton;
    
    /**The constructor builds configuration window, allowing setting 
     * all request parameters before sending message with simulator module
     * */
    public RequestWindow(final String[] scenarioListNames) {
	
	// The icon path is resolved against the working directory at run time, not the class path.
	setIconImage(new ImageIcon(System.getProperty("user.dir") + 
		"//res//icon.png").getImage());
	setTitle(ScriptStarter.properties.getProperty("gui.windowTransTitle"));
	
	setBounds(100, 100, 450, 300);
	getContentPane().setLayout(new BorderLayout());
	contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	getContentPane().add(contentPanel, BorderLayout.CENTER);
	contentPanel.setLayout(new BorderLayout(0, 0));
	
	final JPanel panel = new JPanel();
	contentPanel.add(panel, BorderLayout.NORTH);
	
	final JScrollPane scrollPane = new JScrollPane();
	contentPanel.add(scrollPane, BorderLayout.CENTER);
	
	// Names are shown in the given order; selecting index 0 makes getScenario return the first
	// name until another is picked, and with an empty array nothing can be selected.
	scenarioList = new JList<String>(scenarioListNames);
	scrollPane.setViewportView(scenarioList);
	scenarioList.setSelectedIndex(0);
	
	{
	    final JPanel buttonPane = new JPanel();
	    buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    getContentPane().add(buttonPane, BorderLayout.SOUTH);

	    final JTextField count = new JTextField(3);
	    buttonPane.add(count);
	    
	    final String[] modeNames = { "NoBaseline" };
	    baselineBox = new JComboBox<String>(modeNames);
	    buttonPane.add(baselineBox);
   
	    // getRunMode returns one of these four names exactly as written; the first is selected by
	    // default.
	    final String[] runModeNames = { "RunOne", "RunScenario", "RunAll", "RunLoad" };
	    runModeBox = new JComboBox<String>(runModeNames);
	    buttonPane.add(runModeBox);
	    
	    
	    sendButton = new JButton("Send");
	    sendButton.setActionCommand("Send");
	    buttonPane.add(sendButton);
	    // As the default button, Send is triggered by Enter anywhere in the window.
	    getRootPane().setDefaultButton(sendButton);
	    
	    closeButton = new JButton("Close");
	    closeButton.setActionCommand("Close");
	    buttonPane.add(closeButton);
	    
	}
    }
        
    /**The method adds a listener to the send button */
    public final void addSendListener(final ActionListener sendButtonListener) {
	// Sending is wired by the caller; the window registers no handler of its own on this button.
	sendButton.addActionListener(sendButtonListener);
    }

    /**The method adds a listener to the close button */
    public final void addCloseListener(final ActionListener closeButtonListener) {
	// Closing is also wired by the caller, so the window does not close itself from this button.
	closeButton.addActionListener(closeButtonListener);
    }
    
    /**The method returns selected scenario */
    public final String getScenario() {
	return scenarioList.getSelectedValue().toString();
    }

    /**The method returns selected scenario run mode */
    public final String getRunMode() {
	return runModeBox.getSelectedItem().toString();
    }

    /**The method does nothing */
    @Override
    public final void actionPerformed(final ActionEvent event) {}
}
