package com.synevia.syneViaCore.gui;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Icons for the menus, buttons and window. The original icon art is missing, so every name
 * yields a blank, fully transparent 16x16 placeholder image.
 */
final class EmbeddedIcons {
    private static final int SIZE = 16;

    private EmbeddedIcons() {
    }

    /**
     * Returns the image for the given icon name.
     * @param name the icon name, e.g. "folder"; it is ignored because the art is missing
     * @return a new blank transparent placeholder image
     */
    static Image getImage(String name) {
        return new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
    }
}
