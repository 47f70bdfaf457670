/*
 * Draws a horizontally scrolling free/busy grid. A header band shows a date strip and a half-hour
 * axis for each day, and below it sits one row per FreeBusyData entry, shaded by the status of
 * each half-hour block, with a highlighted time-slot selection drawn over everything. The
 * constructor fixes all sizes from the zoom percent, and updateFreeBusyData supplies the rows, day
 * count and start date. scrollX, moveToNextday and moveToPrevDay shift mScrollX, which offsets all
 * drawing, while setTap and setTimes set the selection read back through getStartTime and
 * getEndTime. mFBData must be set before measuring, drawing or tapping, because those call size()
 * on it.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fennolix.data.appobjects.RuntimeSettings;
import com.fennolix.nitroid.Constants;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.FreeBusyData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FreeBusyView extends View {

    private final static int BG_COLOR = Color.WHITE;
    private final static int TEXT_SIZE = 10;
    private final static int USER_HEIGHT = 40;
    private final static int USER_BG_COLOR = Color.WHITE;
    private final static int USER_BORDER_COLOR = Color.GRAY;
    private final static int USER_THICKBORDER_COLOR = Color.DKGRAY;
    private final static int BORDER_COLOR_HDR = Color.rgb(220, 220, 220);
    private final static int DAY_HEADER_COLOR = Color.rgb(69, 186, 214);
    private final static int DAY_HEADER_SEL_COLOR = Color.rgb(0, 128, 0);
    private final static int DAY_TEXT_COLOR = Color.WHITE;
    private final static int HOUR_TEXT_COLOR = Color.BLACK;
    private final static int USER_TEXT_COLOR = Color.DKGRAY;
    private final static int TIME_SELECTOR_BG_COLOR = Color.rgb(255, 202, 30);
    private final static int TIME_SELECTOR_BORDER_COLOR = Color.rgb(51, 51, 51);
    private final static int COLOR_BUSY_STATUS = Color.rgb(210, 238, 245);
    private final static int COLOR_TENTATIVE_STATUS = Color.rgb(212, 212, 212);
    private final static int COLOR_OOO_STATUS = Color.rgb(218, 184, 216);
    private final static int LEGEND_HEIGHT = 20;
    private final static int LEGEND_MARGIN = 5;

    public int mWidth = 100;

    protected int mHeight = 500;
    protected GestureDetector mGestureDetector = null;

    /**
     * Pixel offsets for label baselines and left insets, used by row labels, day labels and legend
     * entries.
     */
    protected int TEXT_BOT_OFFSET = 6;
    protected int TEXT_LEFT_OFFSET = 16;

    /**
     * Zoom-scaled legend height; measureHeight reserves it at the bottom, and the selector stops
     * above it.
     */
    int LegendHeight = 20;
    protected ArrayList<FreeBusyData> mFBData = null;

    /**
     * Sizes at 100% zoom; the constructor derives the zoomed values from them.
     */
    int BASE_HALF_HOUR_WIDTH = 24;
    int BASE_HEADER_HEIGHT = 50;
    int BASE_TIME_SLOT_HEIGHT = 48;
    int padding = 5;

    int HalfHourWidth = BASE_HALF_HOUR_WIDTH;
    /**
     * Each day has 48 half-hour cells, so at 100% zoom a day is 24 * 48 = 1152 px wide.
     */
    int DayWidth = HalfHourWidth * 48;

    int HeaderHeight = BASE_HEADER_HEIGHT;

    int nDays = 14;
    Date mStartDate = new Date();
    int zoomedTextSize = TEXT_SIZE;
    int UserHeight = USER_HEIGHT;

    /**
     * Selection bounds in epoch millis, each the start of a half-hour cell; 0 means no selection.
     * The end holds the start of the last selected cell, so getEndTime adds 30 minutes.
     */
    long mSelectedDateStart = 0;
    long mSelectedDateEnd = 0;

    Paint dayHeaderPaint = null;
    Paint dayHeaderSelPaint = null;
    Paint borderHeaderPaint = null;
    Paint HourTextPaint = null;
    Paint DayTextPaint = null;
    Paint userRowPaint = null;
    Paint userBorderPaint = null;
    Paint userBorderPaintThick = null;
    Paint UserTextPaint = null;
    Paint timeSelectorPaint = new Paint();

    /**
     * Horizontal scroll in pixels; every day and row is drawn starting at -mScrollX.
     */
    int mScrollX = 0;

    public FreeBusyView(Context context, GestureDetector gd) {

        super(context);
        mGestureDetector = gd;
        RuntimeSettings rts = RuntimeSettings.loadRuntimeSettingsIfNotLoaded(context);
        // Factor scales text, row and legend heights; any zoom under 50% resets it to 1.0, so at
        // 40% cells shrink to 9 px while text and rows keep their base sizes.
        double factor = ((double) rts.CalendarZoomPercent) / 100.0;

        if (factor < 0.5)
            factor = 1.0f;

        // Only a positive zoom changes sizes; e.g. 150% gives HalfHourWidth 36, HeaderHeight 75,
        // DayWidth 1728, text 15, UserHeight 60 and LegendHeight 30.
        if (rts.CalendarZoomPercent > 0) {
            HalfHourWidth = (int) ((BASE_HALF_HOUR_WIDTH / 100.0f) * rts.CalendarZoomPercent);
            HeaderHeight = (int) ((BASE_HEADER_HEIGHT / 100.0f) * rts.CalendarZoomPercent);

            DayWidth = HalfHourWidth * 48;

            zoomedTextSize = (int) (TEXT_SIZE * factor);
            UserHeight = (int) (USER_HEIGHT * factor);
            LegendHeight = (int) (LEGEND_HEIGHT * factor);
        }

        Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        dayHeaderPaint = new Paint();
        dayHeaderPaint.setColor(DAY_HEADER_COLOR);
        dayHeaderPaint.setStyle(Paint.Style.FILL);

        dayHeaderSelPaint = new Paint();
        dayHeaderSelPaint.setColor(DAY_HEADER_SEL_COLOR);
        dayHeaderSelPaint.setStyle(Paint.Style.FILL);

        borderHeaderPaint = new Paint();
        borderHeaderPaint.setColor(BORDER_COLOR_HDR);
        borderHeaderPaint.setStyle(Paint.Style.STROKE);
        borderHeaderPaint.setStrokeWidth(1);

        HourTextPaint = new Paint();
        HourTextPaint.setColor(HOUR_TEXT_COLOR);
        HourTextPaint.setTextAlign(Paint.Align.CENTER);
        HourTextPaint.setAntiAlias(true);

        HourTextPaint.setTextSize(zoomedTextSize);

        DayTextPaint = new Paint();
        DayTextPaint.setColor(DAY_TEXT_COLOR);
        DayTextPaint.setAntiAlias(true);

        DayTextPaint.setTextSize(zoomedTextSize);

        userRowPaint = new Paint();
        userRowPaint.setColor(USER_BG_COLOR);
        userRowPaint.setStyle(Paint.Style.FILL);

        userBorderPaint = new Paint();
        userBorderPaint.setColor(USER_BORDER_COLOR);
        userBorderPaint.setStyle(Paint.Style.STROKE);
        userBorderPaint.setStrokeWidth(1);

        // Draws the 2 px line along the top of each user row, in the header border colour.
        userBorderPaintThick = new Paint();
        userBorderPaintThick.setColor(BORDER_COLOR_HDR);
        userBorderPaintThick.setStyle(Paint.Style.STROKE);
        userBorderPaintThick.setStrokeWidth(2);

        UserTextPaint = new Paint();
        UserTextPaint.setColor(USER_TEXT_COLOR);
        UserTextPaint.setAntiAlias(true);

        UserTextPaint.setTextSize(zoomedTextSize);

        timeSelectorPaint.setStyle(Paint.Style.STROKE);
        timeSelectorPaint.setStrokeWidth(2);
        timeSelectorPaint.setColor(Color.RED);
    }

    /**
     * Hands every touch to the supplied gesture detector; without one it returns false, so the
     * event is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        return (mGestureDetector != null) ? mGestureDetector.onTouchEvent(evt) : false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

        System.out.println("***** height ms " + heightMeasureSpec + " ; height " + getHeight());
    }

    protected int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Desired width is the whole timeline, e.g. 14 days * 1152 = 16128 px; EXACTLY takes the
        // parent's size and AT_MOST clamps to it.
        result = DayWidth * nDays;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    protected int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Desired height is header plus rows plus legend margin and legend, e.g. 50 + 3 * 40 + 5 +
        // 20 = 195 px with three rows at 100% zoom.
        result = HeaderHeight + (mFBData.size() * UserHeight) + LEGEND_MARGIN + LegendHeight;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint pnt = new Paint();
        pnt.setColor(BG_COLOR);
        canvas.drawRect(0, 0, this.getWidth(), mHeight, pnt);

        Paint FBStatusPaint = new Paint();
        FBStatusPaint.setColor(Color.TRANSPARENT);
        RectF rect = new RectF();
        rect.set(0, getHeight() - 48, getWidth(), 48);
        canvas.drawRect(rect, FBStatusPaint);

        Calendar cal = Calendar.getInstance();
        cal.setTime(mStartDate);

        // Rows start right below the header and are stacked UserHeight apart.
        int nextY = HeaderHeight;
        int i;
        // draw users
        for (i = 0; i < (mFBData.size()); i++) {
            // The calendar is reset for each row because drawUser advances it by one day per
            // column.
            cal.setTime(mStartDate);
            drawUser(canvas, cal, mFBData.get(i), nextY);
            nextY += UserHeight;
        }

        // now draw days
        cal.setTime(mStartDate);
        // Days are drawn after the rows so the header and the selection outline, which reaches
        // down through the rows, paint over the row fills.
        int nextX = -mScrollX;
        for (i = 0; i < nDays; i++) {

            nextX = drawDay(canvas, cal, nextX);
            // -1000000 is the sentinel drawDay returns once a day starts past the right edge; no
            // later day can be visible.
            if (nextX == -1000000) {
                break;
            }

            cal.add(Calendar.DATE, 1);
        }
    }

    public void moveToNextday() {
        if (mStartDate != null) {
            // (DayWidth / 48) * 48 equals DayWidth because DayWidth is a multiple of 48, so each
            // call scrolls one day; it advances only while mScrollX is at most nDays day widths.
            int total = nDays * ((DayWidth / 48) * 48);
            if (mScrollX <= total) {
                scrollX(mScrollX + ((DayWidth / 48) * 48));
            }
        }
    }

    public void moveToPrevDay() {
        // Scrolls back one day, only while the view is scrolled right of the start.
        if (mStartDate != null && mScrollX > 0) {
            scrollX(mScrollX - ((DayWidth / 48) * 48));
        }
    }

    private void drawLegends(Canvas canvas, int nextY) {
        // The width is split into three equal columns, each showing a 10 px rounded swatch and the
        // name for status codes 0 to 2 from FreeBusyData.
        int wd = getWidth() / 3;
        int currX = 0;
        int i = nextY + LEGEND_MARGIN;
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);

        for (int j = 0; j < 3; j++) {
            pnt.setColor(FreeBusyData.getColorForCode(j));
            canvas.drawRoundRect(new RectF(currX, i, currX + 10, i + LegendHeight), 3, 3, pnt);
            canvas.drawText(FreeBusyData.getNameForCode(j), currX + 10 + TEXT_LEFT_OFFSET, i + LegendHeight - TEXT_BOT_OFFSET, UserTextPaint);
            currX += wd;
        }
    }

    private void drawUser(Canvas canvas, Calendar cal, FreeBusyData freeBusyData, int nextY) {
        // Starts at the same scrolled x as drawDay, so row cells line up with the header's
        // half-hour columns.
        int nextX = -mScrollX;
        int i;

        for (i = 0; i < nDays; i++) {
            nextX = drawUserDay(canvas, cal, freeBusyData, nextX, nextY);
            if (nextX == -1000000) {
                break;
            }
            cal.add(Calendar.DATE, 1);
        }
    }

    private int drawUserDay(Canvas canvas, Calendar cal, FreeBusyData freeBusyData, int nextX, int nextY) {
        int startX;
        Calendar currcal = (Calendar) cal.clone();

        // Days wholly left of the view are skipped by returning the next x, e.g. with DayWidth
        // 1152 and mScrollX 2500 the first two days return -1348 and -196, and the third is drawn
        // at -196. A day starting beyond the right edge returns the stop sentinel.
        if (nextX < 0 - DayWidth) {
            return nextX + DayWidth;
        } else if (nextX > this.getWidth()) {
            return -1000000;
        }

        // draw user row for day
        int topY = nextY + UserHeight / 2;
        int botY = nextY + UserHeight;

        canvas.drawRect(nextX, nextY + 1, nextX + DayWidth, nextY + UserHeight, userRowPaint);
        canvas.drawLine(nextX, nextY + 1, nextX + DayWidth, nextY + 1, userBorderPaintThick);

        //draw user name
        canvas.drawText(freeBusyData.getLabel(), TEXT_LEFT_OFFSET, nextY + UserHeight / 2 - UserTextPaint.getTextSize() / 2, UserTextPaint);

        startX = nextX;
        Paint pnt = new Paint();

        for (int i = 0; i < 48; i++) {
            if (startX > this.getWidth()) {
                break;
            }

            // The colour code for the half hour starting at currcal maps to a pastel fill: BLUE
            // busy, MAGENTA out of office, GRAY tentative. Any other code leaves the cell
            // unpainted.
            int code = freeBusyData.getBlockColor(currcal);

            int colorBg = Color.WHITE;
            if (code == Color.BLUE) {
                colorBg = COLOR_BUSY_STATUS;
            } else if (code == Color.MAGENTA) {
                colorBg = COLOR_OOO_STATUS;
            } else if (code == Color.GRAY) {
                colorBg = COLOR_TENTATIVE_STATUS;
            } else{
                colorBg = Color.WHITE;
            }

            if (currcal.getTimeInMillis() >= mSelectedDateStart
                    && currcal.getTimeInMillis() <= mSelectedDateEnd) {
            }

            //Don't draw if no user busy.
            if (colorBg != Color.WHITE) {
                pnt.setColor(colorBg);
                canvas.drawRect(startX, topY, startX + (DayWidth / 48), botY, pnt);
            }

            if (i % 2 == 0) {
            }

            //compute next cell width
            startX += (DayWidth / 48);

            //move to next half hour.
            currcal.add(Calendar.MINUTE, 30);
        }

        // mark borders
        userBorderPaint.setColor(Color.BLACK);
        // The outline covers only the lower-half status strip, drawn in black over the cell fills.
        canvas.drawRect(nextX, topY, nextX + DayWidth, nextY + UserHeight, userBorderPaint);

        return nextX + DayWidth;
    }

    private int drawDay(Canvas canvas, Calendar cal, int nextX) {
        int startX;
        int timeht;
        int timewd;
        Calendar currcal = (Calendar) cal.clone();

        if (nextX < 0 - DayWidth) {
            return nextX + DayWidth;
        } else if (nextX > this.getWidth()) {
            return -1000000;
        }

        // draw clock rect
        canvas.drawRect(nextX, 0, nextX + DayWidth, HeaderHeight / 2, dayHeaderPaint);

        // Draw the user's selection here with a rect.
        {
            timeht = HeaderHeight / 2;
            timewd = DayWidth / 48;
            startX = nextX;
            int padding = 10;
            float width = 0;
            float startPoint = 0;
            boolean isStartPointSet = false;

            float yCo = HeaderHeight / 2 - DayTextPaint.getTextSize() / 2;
            // When the day's start is scrolled off the left by less than 45 cells, the date is
            // pinned at the left edge. Past that, it is not drawn, so it cannot overlap the next
            // day's label. At 24 px cells the limit is -1080, so nextX = -500 pins the label at x
            // 16.
            if(nextX < 0 && nextX > 0 - (timewd * 45)){
                canvas.drawText(DateFormat.format("MMM dd yyyy", cal.getTime()).toString(), TEXT_LEFT_OFFSET, yCo, DayTextPaint);
            }else if(nextX >= 0){
                canvas.drawText(DateFormat.format("MMM dd yyyy", cal.getTime()).toString(), TEXT_LEFT_OFFSET + nextX, yCo, DayTextPaint);
            }

            // find the horizontal extent of the selected time slots
            Calendar tCalendar = (Calendar) currcal.clone();
            // Finds the first and last selected cells of this day: startPoint is the left edge of
            // the first, and width ends as the right edge of the last. E.g. at 24 px with nextX 0,
            // a 9:00 to 10:00 selection starts at 432 and ends at 504 px.
            for (int i = 0; i < 48; i++) {
                if (startX > this.getWidth()) {
                    break;
                }

                // Both bounds are inclusive, so the cell starting at mSelectedDateEnd is
                // highlighted too.
                if (tCalendar.getTimeInMillis() >= mSelectedDateStart &&
                        tCalendar.getTimeInMillis() <= mSelectedDateEnd) {
                    if (isStartPointSet == false) {
                        startPoint = startX;
                    }

                    isStartPointSet = true;
                    width = startX + (DayWidth / 48);
                }

                //compute next cell width
                startX += (DayWidth / 48);

                //move to next half hour.
                tCalendar.add(Calendar.MINUTE, 30);
            }

            if (isStartPointSet) {
                Path path = new Path();

                Paint paint = new Paint();
                paint.setColor(TIME_SELECTOR_BG_COLOR);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);

                // The selector runs from the middle of the header down to just above the legend,
                // spanning all user rows.
                float heightForTimeSlotPicker = getHeight() - LegendHeight - LEGEND_MARGIN;

                //draw up-side-down U outline.
                path.moveTo(startPoint, heightForTimeSlotPicker);
                path.lineTo(startPoint, heightForTimeSlotPicker );
                path.lineTo(startPoint, HeaderHeight / 2);
                path.lineTo(width, HeaderHeight / 2);
                path.lineTo(width, heightForTimeSlotPicker);

                //draw inner up-side-down U for the margin.
                path.moveTo(startPoint + padding, heightForTimeSlotPicker);
                path.lineTo(startPoint + padding, heightForTimeSlotPicker);
                path.lineTo(startPoint + padding, HeaderHeight / 2 + padding);
                path.lineTo(width - padding, HeaderHeight / 2 + padding);
                path.lineTo(width - padding, heightForTimeSlotPicker);
                path.moveTo(startPoint + padding, heightForTimeSlotPicker);
                path.lineTo(startPoint + padding, heightForTimeSlotPicker);
                path.lineTo(startPoint, heightForTimeSlotPicker);
                path.moveTo(width - padding, heightForTimeSlotPicker);
                path.lineTo(width - padding, heightForTimeSlotPicker);
                path.lineTo(width, heightForTimeSlotPicker);
                path.setFillType(Path.FillType.EVEN_ODD);
                canvas.drawPath(path, paint);

                paint.setColor(TIME_SELECTOR_BORDER_COLOR);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            }

            startX = nextX;
            // Every second cell from the day start gets a tick from mid-header to the header
            // bottom and a time label.
            for (int i = 0; i < 48; i++) {
                if (startX > this.getWidth()) {
                    break;
                }

                // Label only the full hours.
                if (i % 2 == 0) {
                    //draw axis
                    String timeinAMPM = DateFormat.format(Constants.getDFMT_TIME(), currcal.getTime()).toString();
                    canvas.drawLine(startX + 1, timeht, startX + 1, HeaderHeight, borderHeaderPaint);

                    if (MainApp.Instance.is24HourFormat()) {
                        // The label is centred on the boundary after the first half-hour cell,
                        // i.e. the middle of the hour's two cells.
                        float xCo = startX + (DayWidth / 48);
                        float yCo1 = HeaderHeight / 4 * 3 + HourTextPaint.getTextSize() / 2;

                        //draw clock for day
                        canvas.drawText(DateFormat.format(Constants.getDFMT_TIME(), currcal.getTime()).toString(), xCo, yCo1, HourTextPaint);
                    } else {
                        // In 12-hour mode the formatted time must contain a space; the part before
                        // it and the upper-cased part after it are drawn on two lines.
                        String[] timeinAMPMseparatedArr = timeinAMPM.split(" ");

                        float xCo = startX + (DayWidth / 48);
                        float yCo1 = HeaderHeight / 4 * 3;

                        canvas.drawText(timeinAMPMseparatedArr[0], xCo, yCo1, HourTextPaint);

                        yCo1 += HourTextPaint.getTextSize();
                        canvas.drawText(timeinAMPMseparatedArr[1].toUpperCase(), xCo, yCo1, HourTextPaint);
                    }
                }

                startX += (DayWidth / 48);

                //move to next half hour.
                currcal.add(Calendar.MINUTE, 30);
            }
        }

        return nextX + DayWidth;
    }

    public void updateFreeBusyData(ArrayList<FreeBusyData> FBdata,
                                   int mScrollX,
                                   int mScrollY,
                                   int nd,
                                   Date startDate) {
        // Replaces the rows, day count and start date, then requests a redraw; the scroll
        // arguments are not stored here.
        mFBData = FBdata;
        nDays = nd;
        mStartDate = startDate;
        invalidate();
    }

    public void scrollX(int ScrollX) {
        mScrollX = ScrollX;
        invalidate();
    }

    public boolean setTap(int x, int y) {
        boolean bres = false;
        // only taps above the bottom of the user rows select a slot
        if (y - HeaderHeight < (mFBData.size() * UserHeight)) {
            // Column index is counted from mStartDate; callers pass x with their scroll offset
            // already added.
            int col = (x) / (DayWidth / 48);

            // The tapped cell's time is mStartDate plus 30 minutes per column, e.g. x 1100 at 24
            // px cells is column 45, i.e. 22.5 hours later.
            Calendar cal = Calendar.getInstance();
            cal.setTime(mStartDate);
            cal.add(Calendar.MINUTE, col * 30);

            // Tapping the selected start or end slot clears the selection.
            if (cal.getTimeInMillis() == mSelectedDateStart ||
                    cal.getTimeInMillis() == mSelectedDateEnd) {
                mSelectedDateEnd = 0;
                mSelectedDateStart = 0;
            } else {
                // With 9:00 to 10:00 selected, a tap at 11:00 moves the end to 11:00 and a tap at
                // 9:30 shrinks the end to 9:30. A tap at 8:00 fails this test and moves the start
                // to 8:00 in the next branch.
                if (mSelectedDateEnd > 0 && (cal.getTimeInMillis() > mSelectedDateEnd || cal.getTimeInMillis() > mSelectedDateStart )) {
                    mSelectedDateEnd = cal.getTimeInMillis();
                } else if (mSelectedDateStart > 0 && (cal.getTimeInMillis() < mSelectedDateStart || cal.getTimeInMillis() < mSelectedDateEnd)) {
                    mSelectedDateStart = cal.getTimeInMillis();
                }

                // With no selection yet, the tapped cell becomes a one-cell selection. Returns
                // true when a selection is set or changed, and false when it is cleared.
                if (mSelectedDateEnd == 0 || mSelectedDateStart == 0) {
                    mSelectedDateEnd = cal.getTimeInMillis();
                    mSelectedDateStart = cal.getTimeInMillis();
                }

                bres = true;
            }
        } else {
            // Taps below the user rows clear the selection.
            mSelectedDateStart = 0;
            mSelectedDateEnd = 0;
        }

        invalidate();
        return bres;
    }

    public long getStartTime() {
        return mSelectedDateStart;
    }

    public long getEndTime() {
        // The stored end is the start of the last selected cell, so 30 minutes are added to give
        // the time where the selection ends.
        return mSelectedDateEnd + (DateUtils.HOUR_IN_MILLIS / 2);
    }

    public void setTimes(long stDatel, long stDate2) {
        // Both times are rounded down to half-hour boundaries of epoch millis, and the end is
        // stored as the start of its last cell. E.g. 10:00 to 11:00 stores 10:00 and 10:30, and
        // getEndTime then returns 11:00. No redraw is requested here.
        mSelectedDateStart = stDatel - (stDatel % (1000 * 60 * 30));
        mSelectedDateEnd = stDate2 - (stDate2 % (DateUtils.HOUR_IN_MILLIS / 2)) - (DateUtils.HOUR_IN_MILLIS / 2);
    }
}
