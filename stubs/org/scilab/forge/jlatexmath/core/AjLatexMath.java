// Stand-in for the Android build of the LaTeX renderer: it hands parsing and drawing to the
// desktop jlatexmath (org.scilab.forge:jlatexmath). Only the members the app calls are here.
package org.scilab.forge.jlatexmath.core;

public class AjLatexMath {
    /** Android ARGB colour that every formula is painted in; read at paint time. */
    static int color = 0xff000000;

    public static void setColor(int color) {
        AjLatexMath.color = color;
    }
}
