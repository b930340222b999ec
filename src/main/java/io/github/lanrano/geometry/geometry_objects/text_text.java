/*
 * Holds a plain text object on the canvas. It has no parent objects and reports its position as
 * its only parameters. Construction, copying and byte encoding are left to Text. Decoding goes
 * through Text.decode_bytes, and for files of version 2 or lower it then rewrites LaTeX labels to
 * font 16, wrapped in dollar signs with newlines turned into spaces.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class text_text extends Text {
    /**
     * Empty constructor used by copy and decode_bytes, which fill the fields afterwards through
     * copy_info or Text.decode_bytes.
     */
    text_text() {

    }

    public text_text(Context context, Object[] params, int[] attributes, String text, boolean has_label) {
        init(context, params, attributes, text, has_label);
    }

    @Override
    public void refresh_label() {
        cal_label_coord();
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {coordX, coordY};
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        text_text t = new text_text();
        t.copy_info(this, copy_label);
        return t;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] info = super.generate_bytes();
        // Copies the base bytes into a buffer of the same length, so the encoded form adds nothing
        // beyond what Text writes.
        return ByteBuffer.allocate(info.length).put(info).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        text_text t = new text_text();
        Text.decode_bytes(context, Arrays.copyOfRange(bytes, 0, bytes.length), version, t);
        // For version 2 or lower, a LaTeX label with text "a\nb" becomes "$a b$" at font 16.
        if (version <= 2) {
            if (t.label != null) {
                if (t.label.isLaTeX()) {
                    t.label.font = 16;
                    t.label.text = "$" + t.label.text.replace('\n', ' ') + "$";
                }
            }
        }
        return t;
    }

    @Override
    public String get_object_name() {
        return "text";
    }

    @Override
    public geometry_object[] get_parent_objects(boolean delete_all_related) {
        return new geometry_object[] {};
    }
}
