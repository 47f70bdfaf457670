/*
 * Draws category colors as filled circles, each ringed in white, in a row or a column that overlap
 * slightly. The list comes from a constructor or setCategories, and style and alignment come from
 * their setters. onDraw reads all of them each time and sizes the circles from the view's own
 * width or height. Two or three categories draw that many circles; one, or more than three, draws
 * only the first. None of the setters requests a redraw, so a change shows on the next draw.
 */
package com.fennolix.nitroid.sym.utiity.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennolix.data.appobjects.CategoryInfo;

import java.util.ArrayList;

public class SYMCategoryView extends View {
    /**
     * Kept as the caller's list, not copied, so changes the caller makes to it appear on the next
     * draw.
     */
    private  ArrayList<CategoryInfo> mCategories = null;
    /**
     * Only LEFT changes placement in onDraw; any other value centers horizontal circles.
     */
    private byte mAlignment = ALIGNMENT.CENTER;
    private byte mStyle = STYLE.HORIZONTAL;

    public SYMCategoryView(Context context,  AttributeSet attrs){
        super(context, attrs);
    }
    /**
     * Wraps the single category in a new one-element list.
     */
    public SYMCategoryView(Context context , CategoryInfo category) {
        super(context);
        if(mCategories==null)
            mCategories = new ArrayList<CategoryInfo>();
        mCategories.add(category);
    }
    public SYMCategoryView(Context context , ArrayList<CategoryInfo> categories) {
        super(context);
        mCategories = categories;
    }

    public void setStyle(byte style)
    {
        mStyle = style;
    }

    public void setCategories(ArrayList<CategoryInfo> categories)
    {
        mCategories = categories;
    }

    public void setAlignment(byte alignment)
    {
        mAlignment = alignment;
    }
    /**
     * Converts pixels to dp by dividing by the screen density, for example 30 px at density 2
     * gives 15 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
        /**
         * Null or empty lists draw nothing. Otherwise the radius is chosen from width or height,
         * then the circle count picks one of three layouts.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            if(mCategories==null || mCategories.size()<=0)
                return;

            super.onDraw(canvas);
            super.onDraw(canvas);
            int x = getWidth();
            int y = getHeight();
            float radius;
            // The single-circle cutoff is this value plus one, so any side up to 12 dp counts as
            // small.
            final float maxAreaForSingleCircle = 11; //in dp
            if(mStyle == STYLE.VERTICAL)
            {
                int yInDp = (int)dpFromPx(getContext(), y);
                // Integer division, for example a height of 60 gives 60 / 3 / 2 = 10.
                radius = y / 3 / 2;  //The circle's diameter is a third of the height
                if(yInDp<=maxAreaForSingleCircle+ 1) //Small view: a single circle fills the height
                    radius = y / 2;
            }
            else
            {
                int xInDp = (int)dpFromPx(getContext(), x);
                // Example: 60 px wide at density 2 is 30 dp, above the cutoff, so the radius is
                // 10. A width of 20 px is 10 dp, so the radius becomes 10 as well.
                radius = x / 3 / 2; //The circle's diameter is a third of the width
                if(xInDp<=maxAreaForSingleCircle+ 1)//Small view: a single circle fills the width
                    radius = x / 2;
            }
            Paint paint = new Paint();

            paint.setStrokeWidth(1);

            paint.setColor(Color.TRANSPARENT);
            canvas.drawPaint(paint);

            // Consecutive circles are spaced this much less than one radius apart, so they
            // overlap.
            float overlappingArea = 2.5f;
            // Distance from one circle's start to the next; with radius 10 it is 7.5.
            float circleLeft  = radius - overlappingArea;
            int count = mCategories.size();
            switch (count)
            {
                case 3:
                    // Three steps plus one overlap. With radius 10 that is 3 × 7.5 + 2.5 = 25.
                    float totalDrawableArea = count * circleLeft + (count -2)*overlappingArea;
                    if(mStyle == STYLE.VERTICAL)
                    {
                        // Style 1
                        float yPos1 = (y - totalDrawableArea)/4; //We start in the first Quarter !
                        float yPos2 = yPos1 + circleLeft;
                        float yPos3 = yPos2 + circleLeft;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(0).CatColor);
                        // Each center sits half a radius past its step start, with the fill drawn
                        // first and then the white outline over it.
                        canvas.drawCircle((x/2), yPos1+(radius/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle((x/2), yPos1+(radius/2), radius, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(1).CatColor);
                        canvas.drawCircle((x/2), yPos2+(radius/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle((x/2), yPos2+(radius/2), radius, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(2).CatColor);
                        canvas.drawCircle((x/2), yPos3+(radius/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle((x/2), yPos3+(radius/2), radius, paint);

                    }else
                    {
                        // Style 0
                        float xPos1 = (x - totalDrawableArea)/2; //We start right at the center;
                        if(mAlignment == ALIGNMENT.LEFT )
                            xPos1 = (x - totalDrawableArea)/4; //We start in the first Quarter of the view !

                        float xPos2 = xPos1 + circleLeft;
                        float xPos3 = xPos2 + circleLeft;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(0).CatColor);
                        canvas.drawCircle(xPos1+(radius/2), (y/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xPos1+(radius/2), (y/2), radius, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(1).CatColor);
                        canvas.drawCircle(xPos2+(radius/2), (y/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xPos2+(radius/2), (y/2), radius, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(2).CatColor);
                        canvas.drawCircle(xPos3+(radius/2), (y/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xPos3+(radius/2), (y/2), radius, paint);

                    }

                    break;
                case 2:
                    // Two steps plus one overlap, the same single overlap as in the three-circle
                    // case.
                    totalDrawableArea = count * circleLeft + (count -1)*overlappingArea;
                    if(mStyle == STYLE.VERTICAL)
                    {
                        // Style 1
                        float yPos1 = (y - totalDrawableArea)/4; //We start in the first Quarter !
                        float yPos2 = yPos1 + circleLeft;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(0).CatColor);
                        canvas.drawCircle((x/2), yPos1+(radius/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle((x/2), yPos1+(radius/2), radius, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(1).CatColor);
                        canvas.drawCircle((x/2), yPos2+(radius/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle((x/2), yPos2+(radius/2), radius, paint);

                    }else
                    {
                        // Style 0
                        float xPos1 = (x - totalDrawableArea)/2; //We start right at the center;
                        if(mAlignment == ALIGNMENT.LEFT )
                            xPos1 = (x - totalDrawableArea)/4; //We start in the first Quarter of the view !

                        float xPos2 = xPos1 + circleLeft;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(0).CatColor);
                        canvas.drawCircle(xPos1+(radius/2), (y/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xPos1+(radius/2), (y/2), radius, paint);

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(1).CatColor);
                        canvas.drawCircle(xPos2+(radius/2), (y/2), radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xPos2+(radius/2), (y/2), radius, paint);

                    }

                    break;
                // Reached for one category and for more than three; only the first color is drawn.
                default:
                    if (mStyle == STYLE.VERTICAL)
                    {
                        int xpos = x / 2;
                        // The single vertical circle is centered a quarter of the way down, not at
                        // the middle.
                        int ypos1 = y / 4;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(0).CatColor);
                        canvas.drawCircle(xpos, ypos1, radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xpos, ypos1, radius, paint);

                    } else
                        {
                        float xpos = x / 2; // We start right at the center
                        if (mAlignment == ALIGNMENT.LEFT)
                            xpos = x / 4; // We start in the first Quarter of the view !

                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mCategories.get(0).CatColor);
                        canvas.drawCircle(xpos, y / 2, radius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(xpos, y / 2, radius, paint);

                    }
                    break;
                }
        }

    /**
     * Byte codes for setStyle; only VERTICAL is tested, so any other value draws a row.
     */
    public interface STYLE
    {
        byte HORIZONTAL = 0;
        byte VERTICAL = 1;
    }
    /**
     * Byte codes for setAlignment; onDraw tests only LEFT, so the rest all center a row and are
     * ignored in a column.
     */
    public interface ALIGNMENT
    {
        byte LEFT = 1;
        byte CENTER = 0;
        byte RIGHT = 2;
        byte TOP = 3;
        byte BOTTOM = 4;
    }

}
