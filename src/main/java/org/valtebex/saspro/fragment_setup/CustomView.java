/*
 * Draws a field's outline as a closed polygon, one vertex per stored point, with a filled interior
 * and a thin outline. Both colours are picked at each draw. When AppDelegate reports the
 * existing-field flow and the field's tag is 0, the polygon is grey with a black outline; in every
 * other case it is lilac with a violet outline.
 */
package org.valtebex.saspro.fragment_setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.util.AppDelegate;

public class CustomView extends View {

    private static final int SQUARE_SIZE = 100;
    private Canvas canvas ;
    private Paint fillPaint;
    private Paint strokePaint;
    private RectF rectF;
    private Path path;
    private View view;
    Field field;
    AppDelegate appDelegate;
    Boolean alreadyPassed;



    /**
     * This is the only constructor that sets field. onDraw reads field and its points, so a view
     * built any other way needs field assigned before it is drawn.
     */
    public CustomView(Context context , Field field) {
        super(context);
        this.field=field;
        init(null);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet set){
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        path = new Path();
        canvas=new Canvas();
        view=new View(getContext());
        appDelegate = AppDelegate.getInstance();
        alreadyPassed=false;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The Paints are built fresh on every draw, so a changed tag or AppDelegate flag takes
        // effect on the next invalidate.
        Paint fillPaint = new Paint();
        if(appDelegate.getFromExistingField()){
            if(field.getTag()!=null){
                // A tag of 0 marks the field as disabled
                boolean isDisabled=field.getTag()==0;
                if(isDisabled){
                    fillPaint.setColor(Color.rgb(157,157,157));
                }
                else{
                    fillPaint.setColor(Color.rgb(183,170,255));
                }

            }
            else{
                fillPaint.setColor(Color.rgb(183,170,255));
            }
        }
        else{
            fillPaint.setColor(Color.rgb(183,170,255));
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        Paint strokePaint= new Paint();

        if(appDelegate.getFromExistingField()){
            if(field.getTag()!=null){
                boolean isDisabled=field.getTag()==0;

                if(isDisabled){
                    strokePaint.setColor(Color.rgb(0,0,0));
                }
                else{
                    strokePaint.setColor(Color.rgb(69,0,255));
                }

            }
            else{
                strokePaint.setColor(Color.rgb(69,0,255));
            }
        }
        else{
            strokePaint.setColor(Color.rgb(69,  0   , 255));
        }
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f);

        // Each point is stored as [y, x]
        Path p = new Path();
        ArrayList<Double> zero;
        // Coordinates are used directly as view pixels, and close joins the last point back to the
        // first. Example: [[0,0],[0,100],[100,100]] gives moveTo(0,0), lineTo(100,0),
        // lineTo(100,100) and a closing edge, which makes a triangle. With an empty points list
        // the path stays empty and nothing is drawn.
        for(int i=0;i<field.getPoints().size();i++){
            zero=field.getPoints().get(i);
            if(i==0){
                p.moveTo(zero.get(1).floatValue() ,zero.get(0).floatValue());
            }
            else{
                p.lineTo(zero.get(1).floatValue() ,zero.get(0).floatValue());
            }
        }

        p.close();
        // The fill is drawn before the outline so the 1.5-pixel stroke stays visible on top of the
        // filled area.
        canvas.drawPath(p, fillPaint);
        canvas.drawPath(p, strokePaint);


    }
}
