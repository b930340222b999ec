// Stand-in for the Android build of the LaTeX renderer: it hands parsing and drawing to the
// desktop jlatexmath (org.scilab.forge:jlatexmath). Only the members the app calls are here.
package org.scilab.forge.jlatexmath.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TeXIcon {
    final org.scilab.forge.jlatexmath.TeXIcon real;

    TeXIcon(org.scilab.forge.jlatexmath.TeXIcon real) {
        this.real = real;
    }

    public void setInsets(Insets insets) {
        // AWT orders insets (top, left, bottom, right)
        real.setInsets(new java.awt.Insets(insets.top, insets.left, insets.bottom, insets.right));
    }

    public int getIconWidth() {
        return real.getIconWidth();
    }

    public int getIconHeight() {
        return real.getIconHeight();
    }

    /** Renders with AWT in AjLatexMath's colour, then draws the pixels on the canvas at (x, y). */
    public void paintIcon(Canvas canvas, int x, int y) {
        int w = getIconWidth(), h = getIconHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        real.setForeground(new Color(AjLatexMath.color, true));
        real.paintIcon(null, g, 0, 0);
        g.dispose();
        // both sides hold non-premultiplied ARGB ints
        Bitmap bitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(bitmap, x, y, null);
    }
}
