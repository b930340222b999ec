// Stand-in for the Android build of the LaTeX renderer: it hands parsing and drawing to the
// desktop jlatexmath (org.scilab.forge:jlatexmath). Only the members the app calls are here.
package org.scilab.forge.jlatexmath.core;

/** Space around a formula in pixels, given as (left, top, right, bottom). */
public class Insets {
    final int left, top, right, bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
