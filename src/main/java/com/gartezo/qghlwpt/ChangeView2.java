/*
 * Renders a layered image that animates a zoom while checked and returns to a smaller version when
 * unchecked. init composites three large and three small org drawables, each centered, into two
 * square offscreen bitmaps. onDraw paints either the small composite, centered in the large
 * footprint, or the large one through a scaling matrix. setChecked(true) begins a Handler loop
 * that steps `scale` from 0.5 toward 0.9, rebuilding the matrix and redrawing each time.
 * setChecked(false) cancels the loop, resets `scale` and collapses the view.
 */
package com.gartezo.qghlwpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ChangeView2 extends View {
    private Canvas bigBlankCanvas, smallBlankCanvas;
    private Bitmap bigBlankBitmap, smallBlankBitmap;
    /**
     * Kept after init only for their sizes: big_org1 gives the default measured size and the zoom
     * pivot, small_org1 the position of the small composite.
     */
    private Bitmap big_org1, big_org2, big_org3, small_org1, small_org2, small_org3;
    private boolean checked;
    private int width;
    private int height;
    /**
     * Created on the constructing thread, normally the UI thread, so the posted Runnable shares
     * that thread with onDraw.
     */
    private Handler handler = new Handler();
    /**
     * Starting zoom of the large composite; setChecked(false) puts it back to 0.5 so each
     * expansion begins at half size.
     */
    private float scale = 0.5f;
    private Matrix matrix;
    /**
     * Decides which composite is drawn; set when the animation starts and cleared only by
     * unchecking.
     */
    private boolean expanded = false;

    public ChangeView2(Context context) {
        super(context);
        init();
    }

    public ChangeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        big_org1 = BitmapFactory.decodeResource(getResources(), R.drawable.big_org1);
        big_org2 = BitmapFactory.decodeResource(getResources(), R.drawable.big_org2);
        big_org3 = BitmapFactory.decodeResource(getResources(), R.drawable.big_org3);
        small_org1 = BitmapFactory.decodeResource(getResources(), R.drawable.small_org1);
        small_org2 = BitmapFactory.decodeResource(getResources(), R.drawable.small_org2);
        small_org3 = BitmapFactory.decodeResource(getResources(), R.drawable.small_org3);
        // Each offscreen bitmap is a square whose side is its first layer's width, and the layers
        // are centered on it.
        bigBlankBitmap = Bitmap.createBitmap(big_org1.getWidth(), big_org1.getWidth(), Bitmap.Config.ARGB_8888);
        smallBlankBitmap = Bitmap.createBitmap(small_org1.getWidth(), small_org1.getWidth(), Bitmap.Config.ARGB_8888);
        bigBlankCanvas = new Canvas(bigBlankBitmap);
        smallBlankCanvas = new Canvas(smallBlankBitmap);
        // Offsets are the square's centre minus half of each layer; a 160-wide square holding a
        // 100x100 layer places it at (30, 30). Order matters because layer 3 is drawn over 1 and
        // 2.
        bigBlankCanvas.drawBitmap(big_org1, big_org1.getWidth() / 2 - big_org1.getWidth() / 2, big_org1.getWidth() / 2 - big_org1.getHeight() / 2, null);
        bigBlankCanvas.drawBitmap(big_org2, big_org1.getWidth() / 2 - big_org2.getWidth() / 2, big_org1.getWidth() / 2 - big_org2.getHeight() / 2, null);
        bigBlankCanvas.drawBitmap(big_org3, big_org1.getWidth() / 2 - big_org3.getWidth() / 2, big_org1.getWidth() / 2 - big_org3.getHeight() / 2, null);
        smallBlankCanvas.drawBitmap(small_org1, small_org1.getWidth() / 2 - small_org1.getWidth() / 2, small_org1.getWidth() / 2 - small_org1.getHeight() / 2, null);
        smallBlankCanvas.drawBitmap(small_org2, small_org1.getWidth() / 2 - small_org2.getWidth() / 2, small_org1.getWidth() / 2 - small_org2.getHeight() / 2, null);
        smallBlankCanvas.drawBitmap(small_org3, small_org1.getWidth() / 2 - small_org3.getWidth() / 2, small_org1.getWidth() / 2 - small_org3.getHeight() / 2, null);
        matrix = new Matrix();
        // Scales about the square's centre, so with a 160-wide composite at 0.5 the image covers
        // 40 to 120 and stays centered while growing.
        matrix.setScale(scale, scale, big_org1.getWidth() / 2, big_org1.getWidth() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height both fall back to big_org1's width, giving a square view when the
        // parent leaves the choice open.
        width = measureHandler(widthMeasureSpec);
        height = measureHandler(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (expanded) {
            // The matrix holds whatever scale the Runnable last set, or init's 0.5 before any
            // frame has run.
            canvas.drawBitmap(bigBlankBitmap, matrix, null);
        } else {
            // Puts the small composite in the middle of the large image's area; with widths 160
            // and 60 the x offset is 80 - 30 = 50.
            canvas.drawBitmap(smallBlankBitmap, big_org1.getWidth() / 2 - small_org1.getWidth() / 2, big_org1.getHeight() / 2 - small_org1.getHeight() / 2, null);
        }
    }

    private int measureHandler(int measureSpec) {
        int w = big_org1.getWidth();
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // An exact spec wins outright, an at-most spec caps the large width (160 with a 100 limit
        // gives 100), and an unspecified spec keeps the large width.
        switch (mode) {
            case MeasureSpec.EXACTLY:
                w = size;
                break;
            case MeasureSpec.AT_MOST:
                w = Math.min(w, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return w;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            startAnimation();
        } else {
            // Clearing queued frames before resetting keeps a late Runnable from re-enlarging the
            // collapsed view.
            handler.removeCallbacks(runnable);
            scale = 0.5f;
            expanded = false;
            postInvalidate();
        }
    }

    public void startAnimation() {
        expanded = true;
        // There is a 30 ms delay before the first step, and each later step is reposted 10 ms
        // apart.
        handler.postDelayed(runnable, 30);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Growing by 0.01 from 0.5 stops close to 0.9 after around 40 steps, about 0.4 s;
            // float rounding may leave it just under or over 0.9.
            if (scale < 0.9f) {
                scale += 0.01f;
                matrix.reset();
                // The scale is set absolutely from `scale` rather than multiplied onto the
                // previous matrix.
                matrix.setScale(scale, scale, big_org1.getWidth() / 2, big_org1.getWidth() / 2);
                handler.postDelayed(this, 10);
                postInvalidate();
                // Called on every step so the enlarging image stays drawn above sibling views.
                bringToFront();
            } else {
                // `expanded` is left true here, so the fully grown frame remains until the view is
                // unchecked.
                handler.removeCallbacks(this);
            }
        }
    };
}
