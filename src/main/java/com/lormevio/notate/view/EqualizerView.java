/*
 * Draws a scrolling bar graph of float levels on a SurfaceView, one thin bar per value, with older
 * bars moving left. Callers feed values through putData; a DrawThread started in surfaceCreated
 * and joined in surfaceDestroyed pulls them and renders roughly every 30 ms. Two surface-sized
 * bitmaps alternate: each frame copies the previous one shifted left into the other, adds a bar at
 * the right and posts it. mLock guards the bitmaps between the UI thread and the draw thread,
 * while mData has its own lock.
 */
package com.lormevio.notate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valmelix.logger.Logger;
import com.sytevel.richtexteditor.util.DeviceDataUtil;
import com.lormevio.notate.R;

import java.util.LinkedList;

import timber.log.Timber;

public class EqualizerView extends SurfaceView implements SurfaceHolder.Callback {

    private Bitmap   mBitmaptoDraw;

    private Bitmap   mHelpBitmap;

    /**
     * Pending levels: push adds at the head and poll takes from the head, so the newest unread
     * value is drawn next.
     */
    private LinkedList<Float> mData;

    private DrawThread mDrawThread;

    /**
     * Held by surfaceChanged and by each frame of the draw thread, so a resize and a frame do not
     * interleave on the bitmaps.
     */
    private Object mLock = new Object();

    private int    mBackGroundColor;

    public EqualizerView(Context context) {
        super(context);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        mBackGroundColor = getResources().getColor(R.color.notateapptheme_color);
        mData = new LinkedList<>();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mDrawThread = new DrawThread(holder);
        mDrawThread.setRunning(true);
        mDrawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Rebuilds both bitmaps at the new size; only the visible one is filled, since the next
        // frame paints over the helper before using it.
        synchronized (mLock) {
            if(mBitmaptoDraw != null && !mBitmaptoDraw.isRecycled()) {
                mBitmaptoDraw.recycle();
            }
            mBitmaptoDraw = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            mBitmaptoDraw.eraseColor(mBackGroundColor);
            if(mHelpBitmap != null && !mHelpBitmap.isRecycled()) {
                mHelpBitmap.recycle();
            }
            mHelpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mDrawThread.setRunning(false);

        // Loops until join succeeds so drawing has finished before the surface goes away; an
        // interrupt is only logged and the wait retried.
        boolean shouldRetry = true;
        while(shouldRetry) {
            try {
                mDrawThread.join();
                shouldRetry = false;
            } catch (InterruptedException e) {
                Timber.e(e);
            }
        }
    }

    public void putData(float data) {
        synchronized (mData) {
            mData.push(data);
        }
    }

    class DrawThread extends Thread {

        private static final int MAX_STEP = 4;
        private static final int STEP = 2;
        private       int mStep;
        private int mNegativeStep;

        private boolean mRunFlag = false;

        private final SurfaceHolder mSurfaceHolder;

        private Bitmap mDrawable;
        private int mMaxStep;
        private int    mCurrentStep = 0;
        private float mValue = 0;

        private int mCanvasWidth;
        private int mWidthStep;
        private int mCanvasHeight;
        private int mCenter;

        public DrawThread(SurfaceHolder surfaceHolder) {
            mSurfaceHolder = surfaceHolder;
            // The bar image is decoded once per thread and scaled for each bar.
            mDrawable = BitmapFactory.decodeResource(EqualizerView.this.getResources(), R.drawable.equalizer_view_bg);
            // The value refresh in run() reads a new value once mCurrentStep, which grows by
            // mStep, reaches mMaxStep.
            mMaxStep = (int) DeviceDataUtil.calculateDpiToPx(getContext(), MAX_STEP);
            mStep = (int) DeviceDataUtil.calculateDpiToPx(getContext(), STEP);
            mNegativeStep = -1 * mStep;
        }

        public void setRunning(boolean run) {
            mRunFlag = run;
        }

        @Override
        public void run() {

            Canvas c = null;
            // The first pass sizes the stored dimensions and both bitmaps to the real canvas and
            // paints the background before the loop starts.
            synchronized (mLock) {
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    resetData(c.getWidth(), c.getHeight());
                    mWidthStep =  mCanvasWidth - mStep;
                    if(mBitmaptoDraw != null && !mBitmaptoDraw.isRecycled()) {
                        mBitmaptoDraw.recycle();
                    }
                    mBitmaptoDraw = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.RGB_565);
                    if(mHelpBitmap != null && !mHelpBitmap.isRecycled()) {
                        mHelpBitmap.recycle();
                    }
                    mHelpBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.RGB_565);
                    mBitmaptoDraw.eraseColor(mBackGroundColor);
                    c.drawColor(mBackGroundColor);
                } finally {
                    if (c != null)
                        mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }

            while (mRunFlag) {
                synchronized (mLock) {
                    c = null;
                    try {
                        drawEqualizer(mValue);
                        // With mStep 4 and mMaxStep 8: the first frame raises mCurrentStep to 4
                        // and draws no bar; the second raises it to 8, draws a bar for mValue,
                        // then fetches the next value and resets, so each value spans two frames.
                        if(mCurrentStep >= mMaxStep) {
                            mValue = getValue();
                            mCurrentStep = 0;
                        }
                        c = mSurfaceHolder.lockCanvas(null);
                        redraw(c);
                    } finally {
                        if (c != null)
                            mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    Logger.printStackTrace(e);
                }
            }
        }

        private void redraw(Canvas c) {
            if(c == null)
                return;
            int width = c.getWidth();
            int height = c.getHeight();
            // Aligns the bitmap's right edge with the canvas; when the widths match the offset is
            // 0.
            c.drawBitmap(mBitmaptoDraw, mBitmaptoDraw.getWidth() - width, 0, null);

            // Only the stored sizes change here; the bitmaps keep their size until surfaceChanged
            // rebuilds them.
            if(width != mCanvasWidth)
                resetData(width, height);
        }

        private float getValue() {
            float value = 0;
            try {
                synchronized (mData) {
                    // On an empty queue poll returns null and unboxing it throws
                    // NullPointerException, which is caught so the value stays 0.
                    value = mData.poll();
                }
            } catch (NullPointerException exception) {
            }
            return value;
        }
        private void drawEqualizer(float value) {
            swapBitmaps();
            Canvas canvas = new Canvas(mBitmaptoDraw);
            mCurrentStep += mStep;
            canvas.drawColor(mBackGroundColor);
            // Pastes the previous frame shifted left by mStep (x is -mStep when both widths
            // match), scrolling the graph and dropping the leftmost column.
            canvas.drawBitmap(mHelpBitmap, mCanvasWidth - mBitmaptoDraw.getWidth() + mNegativeStep,  0, null);

            if(mCurrentStep > mStep) {
                // Bar height is the value times the canvas height, at least 1 px, centred on
                // mCenter: with height 100 and value 0.5 it runs from 25 to 75.
                float val = Math.max(1, value * mCanvasHeight);
                float height = mCenter - (val / 2);
                // Scaled to 10 px wide and drawn at mWidthStep, mStep from the right edge, then
                // recycled because a new one is made for each bar.
                Bitmap b = Bitmap.createScaledBitmap(mDrawable, 10,(int) val, false);
                canvas.drawBitmap(b, mWidthStep, height, null);
                b.recycle();
            }
        }

        private void swapBitmaps() {
            Bitmap tempBitmap = mHelpBitmap;
            mHelpBitmap = mBitmaptoDraw;
            mBitmaptoDraw = tempBitmap;
        }

        public void resetData(int width, int height) {
            mCanvasHeight = height;
            mCenter = mCanvasHeight / 2;

            mCanvasWidth = width;
            mWidthStep = mCanvasWidth - mStep;
        }
    }
}
