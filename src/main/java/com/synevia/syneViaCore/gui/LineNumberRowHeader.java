package com.synevia.syneViaCore.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Row header for the script editor. It draws one number per line of the text, level with the
 * first row of that line, and repaints when the document or the text pane's size changes.
 */
final class LineNumberRowHeader extends JComponent implements DocumentListener {
    private static final int MARGIN = 4;

    private final JTextComponent text;

    LineNumberRowHeader(JTextComponent text) {
        this.text = text;
        setForeground(Color.GRAY);
        setOpaque(true);
        text.getDocument().addDocumentListener(this);
        // Wrapping, font changes and new lines all change the pane's size.
        text.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                refresh();
            }
        });
        text.addPropertyChangeListener("font", e -> refresh());
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(text.getFont());
        int lines = text.getDocument().getDefaultRootElement().getElementCount();
        int width = fm.stringWidth(String.valueOf(Math.max(lines, 99))) + 2 * MARGIN;
        return new Dimension(width, text.getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        if (getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        g.setFont(text.getFont());
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        Element root = text.getDocument().getDefaultRootElement();
        int width = getWidth();
        for (int i = 0; i < root.getElementCount(); i++) {
            Rectangle2D r;
            try {
                r = text.modelToView2D(root.getElement(i).getStartOffset());
            } catch (BadLocationException e) {
                continue;
            }
            if (r == null || r.getMaxY() < clip.y) {
                continue;
            }
            if (r.getY() > clip.y + clip.height) {
                break;
            }
            String number = String.valueOf(i + 1);
            // Same font as the pane, so the number shares the line's baseline.
            int baseline = (int) r.getY() + fm.getAscent();
            g.drawString(number, width - MARGIN - fm.stringWidth(number), baseline);
        }
    }

    /** Lays out and repaints once the text pane has processed the change. */
    private void refresh() {
        SwingUtilities.invokeLater(() -> {
            revalidate();
            repaint();
        });
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        refresh();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        refresh();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        refresh();
    }
}
