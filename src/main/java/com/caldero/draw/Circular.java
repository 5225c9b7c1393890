/*
 * Draws a circular one-minute countdown: a grey ring, a green arc that shrinks clockwise from
 * twelve o'clock, the remaining whole seconds in the centre and a labelled box below. startTime
 * posts a Runnable on a Handler that recomputes the remaining milliseconds and the fraction left
 * about every 16 ms, then calls invalidate. onDraw turns that shared state into pixels. The
 * isStart and isEnd flags pick one of three looks: not started, running or ended. The
 * ResultComplete listener hears false when a run starts and true once, from onDraw, when the count
 * reaches its end.
 */
package com.caldero.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;

public class Circular extends View {

    /**
     * Fraction of maxTime still left, 1.0 at start and falling toward 0; written by the update
     * Runnable and read by onDraw.
     */
    private double progress;
    /**
     * Remaining milliseconds, maxTime minus elapsed time; goes negative once the minute has
     * passed.
     */
    private long progressMillisecond;
    private long maxTime;
    private float textOffset;
    private long startTime;
    private long currentTime;
    private Handler viewHandler = null;
    private Runnable updateView = null;
    private float radius;
    private RectF circleBounds;
    private final Paint backgroundPaint;
    private final Paint progressPaint;
    private final Paint textPaint;
    private final Paint sPaint;
    private final Paint ePaint;
    private final Paint smallTextPaint;

    /**
     * Public flags that can be changed from outside. isEnd is reset only by startTime, so once
     * it is set every later draw shows the ended look and the update Runnable stops at its next
     * run.
     */
    public Boolean isStart = false;
    public Boolean isEnd = false;
    private ResultComplete mResultComplete;

    public interface ResultComplete {
        void resultCompleted(Boolean complited);
    }

    public Circular(final Context context,ResultComplete resultComplete) {
        super(context);
        mResultComplete = resultComplete;

        circleBounds = new RectF();
        // Sizes are raw pixels: radius 300 gives a 600 px ring, 150 px centre text (radius / 2)
        // and 50 px label text (radius / 6).
        radius = 300;
        maxTime = 60000;        //60초, 1분

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(30);
        backgroundPaint.setStrokeCap(Paint.Cap.SQUARE);
        backgroundPaint.setColor(Color.parseColor("#DFDFDF"));

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(30);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
        progressPaint.setColor(Color.parseColor("#61C265"));

        textPaint = new TextPaint();
        textPaint.setTextSize(radius / 2);
        textPaint.setColor(Color.parseColor("#FC8948"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        sPaint = new Paint();
        sPaint.setColor(Color.parseColor("#FF5C00"));
        sPaint.setStyle(Paint.Style.FILL);
        sPaint.setStrokeWidth(3);

        ePaint = new Paint();
        ePaint.setColor(Color.parseColor("#2E8DE5"));
        ePaint.setStyle(Paint.Style.FILL);
        ePaint.setStrokeWidth(3);

        smallTextPaint = new TextPaint();
        smallTextPaint.setTextSize(radius / 6);
        smallTextPaint.setColor(Color.parseColor("#FFFFFF"));
        smallTextPaint.setTextAlign(Paint.Align.CENTER);

        // Baseline shift that centres the digits on y. ascent is negative, so (descent - ascent) /
        // 2 is half the text height, and subtracting descent puts the glyphs' middle at y.
        textOffset = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division happens before the float conversion, so a width of 1081 gives x = 540.
        float x = canvas.getWidth() / 2;
        float y = canvas.getHeight() / 2;

        circleBounds.set(x - radius, y - radius, x + radius, y + radius);
        canvas.drawCircle(x, y, radius, backgroundPaint);

        // Example: 30000 ms left of 60000 gives progress 0.5 and a 180 degree sweep, drawn
        // clockwise from -90, which is twelve o'clock.
        float progressSweepAngle = (float) (360.0 * progress);
        // Dividing by 100 and then by 10 truncates toward zero, so 59999 ms shows 59 and anything
        // from 999 down to -999 ms shows 0. The value only turns negative at -1000 ms or less.
        long progressSecond = ((progressMillisecond / 100) / 10);

        if(progressSecond < 0){
            isEnd = true;
        }

        if(!isEnd){
            if(isStart) {
                canvas.drawArc(circleBounds, -90, progressSweepAngle, false, progressPaint);
                String progressString = String.valueOf(progressSecond);
                canvas.drawText(progressString, x, y + textOffset, textPaint);

                // 0.108 degrees is 0.0003 of the circle, so this branch fires only on a frame
                // drawn with 18 ms or less remaining. Setting isEnd first keeps the listener from
                // being told twice.
                if(progressSecond == 0 && progressSweepAngle <= 0.108f){
                    isEnd = true;
                    String endString = " 완료 ";
                    float lineHeight = 60;
                    float lineWidth = 130;
                    canvas.drawRect(x-lineWidth, y+textOffset+lineHeight, x+lineWidth, y+textOffset+lineHeight+100, ePaint);
                    canvas.drawText(endString, x, y + textOffset + 100+30, smallTextPaint);
                    mResultComplete.resultCompleted(true);
                }
            }else{
                // Before start the ring is drawn full and the count is fixed at 60, whatever
                // maxTime holds.
                progressSweepAngle = (float) (360.0);
                canvas.drawArc(circleBounds, -90, progressSweepAngle, false, progressPaint);
                String progressString = "60";
                canvas.drawText(progressString, x, y + textOffset, textPaint);

                String endString = " 시작 ";
                float lineHeight = 60;
                float lineWidth = 130;
                // The label box is 260 px wide and 100 px tall and starts 60 px below the digits'
                // baseline; the label baseline, 130 px below, sits inside it.
                canvas.drawRect(x-lineWidth, y+textOffset+lineHeight, x+lineWidth, y+textOffset+lineHeight+100, sPaint);
                canvas.drawText(endString, x, y + textOffset + 100+30, smallTextPaint);
            }
        }else{
            // Ended look: no arc, a fixed 0, and the same ePaint box and label as the end branch
            // above.
            String progressString = "0";
            canvas.drawText(progressString, x, y + textOffset, textPaint);

            String endString = " 완료 ";
            float lineHeight = 60;
            float lineWidth = 130;
            canvas.drawRect(x-lineWidth, y+textOffset+lineHeight, x+lineWidth, y+textOffset+lineHeight+100, ePaint);
            canvas.drawText(endString, x, y + textOffset + 100+30, smallTextPaint);
        }


    }

    /**
     * Must run on a thread with a Looper, because the no-argument Handler binds to the calling
     * thread's queue. Each call resets startTime and replaces updateView with a new Runnable,
     * which restarts the minute.
     */
    public void startTime() {
        isStart = true;
        isEnd = false;
        mResultComplete.resultCompleted(false);
        currentTime = startTime = System.currentTimeMillis();
        if (viewHandler == null)
            viewHandler = new Handler();
        updateView = new Runnable() {
            @Override
            public void run() {
                if (!isEnd) {
                    currentTime = System.currentTimeMillis();
                    progressMillisecond = maxTime - (currentTime - startTime);
                    progress = (double) progressMillisecond / maxTime;

                    // The Runnable reposts itself only while time remains. Once progress reaches 0
                    // or below it requests one last draw and posts no further update.
                    invalidate();
                    if (progress > 0) {
                        viewHandler.postDelayed(updateView, 16);
                    }
                } else {
                    // Reached when stopTime or onDraw has set isEnd; any pending repost is
                    // dropped.
                    if (viewHandler != null)
                        viewHandler.removeCallbacks(updateView);
                }

            }
        };
        viewHandler.post(updateView);
    }

    /**
     * Only marks the end and cancels the pending update. It neither redraws nor calls the
     * listener, so the ended look appears at the next draw.
     */
    public void stopTime() {
        isEnd = true;
        if (viewHandler != null)
            viewHandler.removeCallbacks(updateView);
    }
}
