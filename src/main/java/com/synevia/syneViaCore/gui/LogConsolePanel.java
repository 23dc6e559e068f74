package com.synevia.syneViaCore.gui;

import com.synevia.syneViaCore.Main.SyneViaRun;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

/**The class contains all console form
 * panel with buttons and console panel
 */
public final class LogConsolePanel extends JScrollPane implements ActionListener {

    /**The print button, console text area and redirected output stream */
    private JButton printButton;
    /**
     * Package-visible so the font and clear listeners can change the area directly.
     */
    JTextArea textArea;
    private PrintStream printStream;
    /** View y of the last line ConsoleAutoScroller scrolled to */
    int lastY;
    
    /**The constructor builds the panel on main desktop pane */
    public LogConsolePanel()
    {
        JPanel panelButtons = new JPanel();
        // The button row sits in the column header, so it stays in place while the text area
        // scrolls below it.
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
	closeButton.addActionListener(new CloseConsoleListener(this));
	
	JButton clearButton = new JButton("Clear");
	clearButton.setBounds(222, 5, 65, 23);
	panelButtons.add(clearButton);
	
	panelButtons.add(new JLabel("Font size:"));
	
	JButton increaseFontButton = new JButton("+");
	panelButtons.add(increaseFontButton);
	increaseFontButton.addActionListener(new FontIncreaseListener(this));
	
	JButton decreaseFontButton = new JButton("-");
	panelButtons.add(decreaseFontButton);
	decreaseFontButton.addActionListener(new FontDecreaseListener(this));
	
	JButton runButton = new JButton("Run");
	runButton.setBounds(222, 5, 65, 23);
	panelButtons.add(runButton);
	runButton.addActionListener(new RunListener(this));
	
	JButton stopButton = new JButton("Stop");
	stopButton.setBounds(222, 5, 65, 23);
	panelButtons.add(stopButton);
	stopButton.addActionListener(new StopListener(this));
	
	textArea = new JTextArea();
	textArea.setFont(new Font("monospaced", Font.PLAIN, 12));
	setViewportView(textArea);
	clearButton.addActionListener(new ClearLogListener(this));
	
    }
    
    /**The method changes simulator output 
     * stream redirecting to log console
     */
    public final void redirectOutput()
    {
    	printStream = new PrintStream(new TextAreaOutputStream(textArea));
    	// Both standard output and error go to the text area from here on; restoreOutput sets both
    	// back to MainWindow.out.
    	System.setOut(printStream);
    	System.setErr(printStream);
    	SyneViaRun.setConsoleStream(printStream);
    	final DefaultCaret caret = (DefaultCaret)textArea.getCaret();
    	// ALWAYS_UPDATE makes the caret follow text appended from any thread, so the view keeps
    	// scrolling to new output.
    	caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE); 
        textArea.setCaretPosition(0);
    }
    
    /**The method reverts simulator output to normal GUI panel */
    public final void restoreOutput()    
    {  	
    	// Call only after redirectOutput, which creates printStream; closing it also closes the
    	// stream handed to SyneViaRun, since it is the same object.
    	printStream.close();
    	System.setOut(MainWindow.out);
    	System.setErr(MainWindow.out);
    } 
    
    /**Scrolls the console to its last line */
    final void scrollToBottom()
    {
        getVerticalScrollBar().setValue(getVerticalScrollBar().getMaximum());
    }

  /**The method is called after pressing
   * print button on this panel
   */
    @Override
    public final void actionPerformed(ActionEvent event) {
        PrinterJob.getPrinterJob();
	try {
	    // print() shows the print dialog and prints the whole area; a PrinterException leaves the
	    // panel unchanged and reports nothing.
	    textArea.print();
	} catch (PrinterException ex) { }
    }
    
}
