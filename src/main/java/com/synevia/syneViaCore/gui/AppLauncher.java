package com.synevia.syneViaCore.gui;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JOptionPane;
import javax.swing.UnsupportedLookAndFeelException;

final class AppLauncher implements Runnable {

    @Override
    public final void run() {
        // Runs on the event dispatch thread. The frame is shown only if construction succeeded;
        // otherwise the error is printed and shown, and the program ends.
        try {
            new MainWindow();
            MainWindow.frame.setVisible(true);
            return;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IOException | UnsupportedLookAndFeelException | URISyntaxException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "The main window could not open", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }
}
