/*
 * Keeps the log console scrolled to its end: run finds where the end of the text sits on screen
 * and, only when that y differs from the console's lastY, scrolls to the bottom, repaints and
 * records the new y.
 */
package com.synevia.syneViaCore.gui;

import java.awt.Rectangle;

import javax.swing.text.BadLocationException;

final class ConsoleAutoScroller implements Runnable {
  ConsoleAutoScroller(LogConsolePanel console) {
    this.console = console;
  }

  @Override
  public final void run() {
    try {
      int length = console.textArea.getDocument().getLength();
      Rectangle rectangle;

      if ((rectangle = console.textArea.modelToView(length)) == null
              || rectangle.y == console.lastY) {
        return;
      }
      console.scrollToBottom();
      console.repaint();

      console.lastY = rectangle.y;
    } catch (BadLocationException e) {
      /* empty */
    }
  }


  private LogConsolePanel console;
}
