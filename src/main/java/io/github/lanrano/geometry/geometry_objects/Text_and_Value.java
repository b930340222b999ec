/*
 * Shared base of Text and Value that keeps the label anchor coordX/coordY in unscaled coordinates,
 * converts screen positions back with setCoord, and takes colour and size from the first two
 * attributes.
 */
package io.github.lanrano.geometry.geometry_objects;

public abstract class Text_and_Value extends geometry_object {
    public double coordX, coordY;

    public void setCoord(double[] xy) {
        this.coordX = (xy[0] - this.movedX) / scale;
        this.coordY = (xy[1] - this.movedY) / scale;
    }

    void init(int[] attributes, boolean has_label) {
        color = attributes[0];
        size = attributes[1];
        super.init(has_label);
    }

    @Override
    public void refresh_label_pos_definition(double tx, double ty) {
        coordX = tx;
        coordY = ty;
    }

    @Override
    public void find_text_location() {}
}
