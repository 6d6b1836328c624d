package com.book.trueway.chinatw.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A signature pad: draws the strokes of the finger. getBitmap() stays null until something has
 * been drawn, so callers can tell an empty pad.
 */
public class SignView extends View {

    private Paint paint;
    private Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX, lastY;

    public SignView(Context context) {
        super(context);
        initPaint();
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) {
                    if (getWidth() <= 0 || getHeight() <= 0) {
                        return false;
                    }
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    bitmapCanvas = new Canvas(bitmap);
                }
                path.reset();
                path.moveTo(x, y);
                // A tap without moving leaves a dot.
                bitmapCanvas.drawPoint(x, y, paint);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                bitmapCanvas.drawPath(path, paint);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * The drawn signature, or null while nothing has been drawn.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Wipes the pad; getBitmap() is null again afterwards.
     */
    public void clear() {
        bitmap = null;
        bitmapCanvas = null;
        path.reset();
        invalidate();
    }

    /**
     * Writes the signature as a PNG into the activity's cache folder and returns the file's path,
     * or "" when there is nothing drawn or the file cannot be written.
     */
    public String saveBitmap(Activity activity) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(activity.getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
