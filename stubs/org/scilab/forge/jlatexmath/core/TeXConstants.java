// Stand-in for the Android build of the LaTeX renderer: it hands parsing and drawing to the
// desktop jlatexmath (org.scilab.forge:jlatexmath). Only the members the app calls are here.
package org.scilab.forge.jlatexmath.core;

public class TeXConstants {
    public static final int STYLE_DISPLAY = org.scilab.forge.jlatexmath.TeXConstants.STYLE_DISPLAY;
}
