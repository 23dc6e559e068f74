package com.synevia.syneViaCore.gui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**The class contains help form builder code
 * Contains help text for using simulator
 */
public final class HelpPanel extends JScrollPane implements ActionListener {

    private JButton printButton;
    private JTextArea textArea;
    
    /**The constructor builds the help panel,
     * loading the text from help.txt in the working directory 
     */
    public HelpPanel()
    {
	buildHelpView();
    }
    
    /**The method built help panel on desktop panel area */
    private void buildHelpView()
    {
        JPanel panelButtons = new JPanel();
        // The button row sits in the column header, so it stays in place while the help text
        // scrolls.
        setColumnHeaderView(panelButtons);
        
        panelButtons.setBounds(0, 0, 100, 30);
        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT);
        flowLayout1.setVgap(5);
        flowLayout1.setHgap(5);
        panelButtons.setLayout(flowLayout1);
        
        printButton = new JButton("Print");
        printButton.setBounds(160, 5, 57, 23);
        panelButtons.add(printButton);
        printButton.addActionListener(this);
        
	JButton closeButton = new JButton("Close");
	closeButton.setBounds(222, 5, 65, 23);
	panelButtons.add(closeButton);
	closeButton.addActionListener(new CloseHelpListener(this));
	
	textArea = new JTextArea();
	textArea.setFont(new Font("monospaced", Font.PLAIN, 12));
	setViewportView(textArea);
	
    try {
        // help.txt is read once from the working directory; when it is missing or unreadable the
        // stack trace is printed and the area stays empty.
        FileReader fr = new FileReader(System.getProperty("user.dir") + "//help.txt");
        BufferedReader br = new BufferedReader(fr);
        StringBuffer content = new StringBuffer();
        String s = br.readLine();
        while(s != null)
	{
	    // readLine drops line endings, so each line gets "\n" back, giving a trailing newline
	    // after the last line too.
	    content.append(s + "\n");
	    s = br.readLine();
	}
        br.close();
	textArea.setText(content.toString());
    } catch (FileNotFoundException e1) 
        { e1.printStackTrace(); } 
    catch (IOException e1) 
        { e1.printStackTrace(); }
    }
    
  /**The method is called after pressing
   * print button on this panel
   */
    @Override
    public final void actionPerformed(ActionEvent event) {
        PrinterJob.getPrinterJob();
	try {
	    // print() shows the print dialog and prints the whole help text; a PrinterException leaves
	    // the panel unchanged and reports nothing.
	    textArea.print();
	} catch (PrinterException ex) { }
    }
}
