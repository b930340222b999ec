/*
 * Draws a square colour swatch: a filled square with rounded corners in the chosen colour, ringed
 * by a rounded outline in the selected or unselected colour, depending on the checked flag.
 * initAttrs reads the fill colour, the two outline colours and the size in dp from layout
 * attributes, then converts the size, corner radius, gap and stroke width to pixels once. onDraw
 * builds the shapes from those pixel values. setChecked and setColor redraw the view, and
 * onMeasure always reports a square of size pixels.
 */
package io.github.lanrano.geometry.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.github.lanrano.geometry.R;
import io.github.lanrano.geometry.myUI;

public class color_selection_button extends View{

    int color,size;
    boolean isChecked;
    /**
     * Values given here are in dp and are turned into pixels in initAttrs: the fill's corner
     * radius, the gap between fill and outline, and the outline's stroke width.
     */
    float radius=5.7f;
    float whitespace=3.8f,edge_width=1.9f;
    Paint paint=new Paint();
	int selected_color,unselected_color;
	
    public color_selection_button(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttrs(context, attributeSet);
    }

    public color_selection_button(Context context) {
        this(context, null);
    }

    public color_selection_button(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    private void initAttrs(Context context, AttributeSet attributeSet){
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.color_selection_button);
        color = typedArray.getColor(R.styleable.color_selection_button_csb_color, Color.BLACK);
        selected_color=typedArray.getColor(R.styleable.color_selection_button_csb_selected_color, myUI.get_color(context, R.color.colorAccent));
        unselected_color=typedArray.getColor(R.styleable.color_selection_button_csb_unselected_color, Color.TRANSPARENT);
        // Read as a whole number of dp (default 50) and converted to pixels on the next line.
        size=typedArray.getInt(R.styleable.color_selection_button_csb_size, 50);
        size=myUI.dp2px(context, size);
        radius=myUI.dp2px(context, radius);
        whitespace=myUI.dp2px(context, whitespace);
        edge_width=myUI.dp2px(context, edge_width);
        paint.setAntiAlias(true);
        // Giving the view a click listener makes it clickable; the listener does nothing itself,
        // so callers must use setChecked to change the state.
        setOnClickListener(view->{
        });
        // Recycled only after every attribute has been read from the array.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is built from four corner circles plus three rectangles: a full-height centre
        // band between the corner centres and two side strips, all inset by whitespace.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(whitespace+radius, whitespace+radius, radius, paint);
        canvas.drawCircle(size-whitespace-radius, whitespace+radius, radius, paint);
        canvas.drawCircle(whitespace+radius, size-whitespace-radius, radius, paint);
        canvas.drawCircle(size-whitespace-radius, size-whitespace-radius, radius, paint);
        canvas.drawRect(whitespace+radius, whitespace, size-whitespace-radius, size-whitespace, paint);
        canvas.drawRect(whitespace, whitespace+radius, whitespace+radius, size-whitespace-radius, paint);
        canvas.drawRect(size-whitespace-radius, whitespace+radius, size-whitespace, size-whitespace-radius, paint);
        // The outline colour comes from the checked flag. The unselected colour defaults to
        // transparent, so by default only a checked swatch shows an outline.
        if(isChecked()){
            paint.setColor(selected_color);
        }else paint.setColor(unselected_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(edge_width);
        // Each arc covers 90 degrees of one corner (180 top-left, 270 top-right, 90 bottom-left, 0
        // bottom-right), and its box is inset by half the stroke width so the stroke stays inside
        // the view; with the default dp values the top-left box runs from 0.95 to (5.7+0.95+1.9)*2
        // = 17.1 dp.
        canvas.drawArc(edge_width / 2f, edge_width / 2f, (radius+edge_width / 2f+whitespace/2f)*2, (radius+edge_width / 2f+whitespace/2f)*2,
                180, 90, false, paint);
        canvas.drawArc(size-(radius+edge_width / 2f+whitespace/2f)*2, edge_width / 2f, size-edge_width / 2f, (radius+edge_width / 2f+whitespace/2f)*2,
                270, 90,false, paint);
        canvas.drawArc(edge_width / 2f, size-(radius+edge_width / 2f+whitespace/2f)*2, (radius+edge_width / 2f+whitespace/2f)*2, size-edge_width / 2f,
                90, 90, false, paint);
        canvas.drawArc(size-(radius+edge_width / 2f+whitespace/2f)*2, size-(radius+edge_width / 2f+whitespace/2f)*2, size-edge_width/2f, size-edge_width/2f,
                0, 90,false, paint);
        // The straight edges lie half a stroke width inside each border and join the arcs,
        // starting at radius+edge_width/2+whitespace/2 (8.55 dp by default) from each corner.
        canvas.drawLine(radius+edge_width / 2f+whitespace/2f, edge_width / 2f, size-radius-edge_width / 2f-whitespace/2f, edge_width / 2f, paint);
        canvas.drawLine(radius+edge_width / 2f+whitespace/2f, size-edge_width / 2f, size-radius-edge_width / 2f-whitespace/2f, size-edge_width / 2f, paint);
        canvas.drawLine(edge_width/2f, radius+edge_width / 2f+whitespace/2f, edge_width/2f, size-radius-edge_width / 2f-whitespace/2f, paint);
        canvas.drawLine(size-edge_width/2f, radius+edge_width / 2f+whitespace/2f, size-edge_width/2f, size-radius-edge_width / 2f-whitespace/2f, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for a square of size pixels.
        setMeasuredDimension(size, size);
    }

    public int getColor(){
        return color;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public void setColor(int color){
        this.color=color;
        invalidate();
    }

    /**
     * Converts dp to pixels without calling invalidate or requestLayout, so the new size takes
     * effect only at the next measure and draw.
     */
    public void setSize(Context context, float size){
        this.size = myUI.dp2px(context, size);
    }
}
