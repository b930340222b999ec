// Stand-in for the Android build of the LaTeX renderer: it hands parsing and drawing to the
// desktop jlatexmath (org.scilab.forge:jlatexmath). Only the members the app calls are here.
package org.scilab.forge.jlatexmath.core;

import android.content.res.Resources;

import org.scilab.forge.jlatexmath.TeXParser;

public class TeXFormula {
    final org.scilab.forge.jlatexmath.TeXFormula real = new org.scilab.forge.jlatexmath.TeXFormula();

    /** Parses at once; a formula that cannot be parsed throws a (runtime) ParseException. */
    public TeXFormula(boolean is_partial, String s) {
        new TeXParser(is_partial, s, real).parse();
    }

    public class TeXIconBuilder {
        int style;
        float size;

        public TeXIconBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        /** The size is in dp, as the callers divide the text size by the density. */
        public TeXIconBuilder setSize(float size) {
            this.size = size;
            return this;
        }

        public TeXIcon build() {
            float density = Resources.getSystem().getDisplayMetrics().density;
            return new TeXIcon(real.new TeXIconBuilder().setStyle(style).setSize(size * density).build());
        }
    }
}
