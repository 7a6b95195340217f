/*
 * A view that draws white stripes on black into a bitmap the size of the view, and shows that
 * bitmap in place of its image once it exists. The stripe width comes from XML attributes or from
 * setStripeWidth, in px, µm or mm, and is turned into pixels with the display metrics.
 * setOrientation chooses horizontal or vertical stripes. A change of width, orientation, size or
 * attachment rebuilds the bitmap through updateBg, which does nothing until the view and the
 * stripe width are both positive. Detaching recycles the bitmap.
 */
package com.syrarix.fingerprint_factorytest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.syrarix.fingerprint_factorytest.R;

public class StripeIcon extends AppCompatImageView {
    private static final String TAG = "StripeIcon";

    /**
     * setOrientation stores VERTICAL only for 1 and turns every other value into HORIZONTAL.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Units for setStripeWidth; they only decide how the width is turned into pixels, and drawing
     * uses only that pixel result.
     */
    public static final int UNIT_PX = 0;
    public static final int UNIT_UM = 1;
    public static final int UNIT_MM = 2;

    /**
     * Stripe period in pixels: each white stripe takes half of it and the black gap the other
     * half. While it is zero nothing is drawn.
     */
    private float mStripeWidth = 0;
    private int mUnit = 0;

    private int mOrientation = 0;
    private Paint mPaint  = new Paint();

    /**
     * Owned by this view: it is recycled before it is replaced and again on detach.
     */
    private Bitmap mBitmap = null;

    /**
     * This constructor reads no attributes, so the stripe width stays 0 and nothing is drawn until
     * setStripeWidth is called.
     */
    public StripeIcon(@NonNull Context context) {
        super(context);
        init();
    }

    public StripeIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Missing attributes default to 0, which gives px, no stripes and horizontal. These setters
     * run before the first layout, when getWidth() is 0, so updateBg returns early here.
     */
    public StripeIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StripeIcon);
        int stripe_width = typedArray.getInteger(R.styleable.StripeIcon_stripe_width, 0);
        int unit = typedArray.getInteger(R.styleable.StripeIcon_unit, 0);
        int orientation = typedArray.getInteger(R.styleable.StripeIcon_orientation, 0);

        setStripeWidth(stripe_width, unit);
        setOrientation(orientation);

        typedArray.recycle();
        init();
    }

    private void init() {
        //stripes are drawn in white
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * A unit outside the three constants is logged and the method returns, which keeps the old
     * width and unit. Example: 330 with UNIT_UM is 0.33 mm, and applyDimension gives 0.33 × xdpi /
     * 25.4, so about 5.2 px at xdpi 400.
     */
    public void setStripeWidth(int stripeWidth, int unit) {
        switch (unit) {
            case UNIT_PX:
                mUnit = unit;
                mStripeWidth = stripeWidth;
                break;
            case UNIT_MM:
                mUnit = unit;
                mStripeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, stripeWidth, getResources().getDisplayMetrics());
                break;
            case UNIT_UM:
                mUnit = unit;
                // The float division keeps widths under 1000 µm from being cut to 0 mm.
                mStripeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, stripeWidth/1000f, getResources().getDisplayMetrics());
                break;
            default:
                Log.e(TAG, "set stripe width unit error:" + unit);
                return;
        }

        Log.d(TAG, "set stripe width:" + mStripeWidth);
        updateBg();
    }

    public void setOrientation(int orientation) {
        if (orientation == VERTICAL) {
            mOrientation = VERTICAL;
        } else {
            mOrientation = HORIZONTAL;
        }

        updateBg();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is rebuilt only when the size really changed.
        if (w != oldw || h != oldh) {
            updateBg(w,h);
        }
    }

    private void updateBg() {
        updateBg(getWidth(), getHeight());
    }

    /**
     * If the width, height or stripe width is not positive, the old bitmap is kept as it is. The
     * caller must be on a thread that may call invalidate.
     */
    private void updateBg(int viewWidth, int viewHeight) {
        Log.d(TAG, "size changed:" + viewWidth + " " + viewHeight + " stripe w:" +mStripeWidth + " ori:" + mOrientation);
        if (viewWidth <= 0 || viewHeight <= 0 || mStripeWidth <= 0) {
            return;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        // RGB_565 has no alpha, so the background is solid black.
        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBitmap);
        //draw black background
        canvas.drawColor(Color.BLACK);

        int startOffset;
        float rect_left, rect_top;
        if (mOrientation == HORIZONTAL) {
            // Example: height 100 and period 10 give 10 stripes and half = 5; the start offset is
            // (int)47.5 % 5 = 2, so the stripe tops are 2, 12, …, 92 and the last ends at 97. The
            // offset is always below half, so the last stripe never runs past the height.
            int count = (int)(viewHeight / mStripeWidth);
            // Math.max(1, …) prevents a modulo by zero when the period is under 2 px.
            startOffset = (int)((viewHeight - mStripeWidth / 2) / 2) % Math.max(1, (int)(mStripeWidth / 2));
            rect_top = startOffset;
            rect_left = 0;

            RectF rect = new RectF(rect_left, rect_top, viewWidth, rect_top + mStripeWidth / 2);
            for (int i = 0; i < count; i++) {
                //draw horizontal stripe
                canvas.drawRect(rect, mPaint);

                // The rectangle moves by one full period, stripe plus gap.
                rect.offset(0, mStripeWidth);
            }
        } else {
            // Same layout as the horizontal case, laid along the width.
            int count = (int)(viewWidth / mStripeWidth);
            startOffset = (int)((viewWidth - mStripeWidth / 2) / 2) % Math.max(1, (int)(mStripeWidth / 2));
            rect_left = startOffset;
            rect_top = 0;

            RectF rect = new RectF(rect_left, rect_top, rect_left + mStripeWidth / 2, viewHeight);
            for (int i = 0; i < count; i++) {
                //draw vertical stripe
                canvas.drawRect(rect, mPaint);

                rect.offset(mStripeWidth, 0);
            }
        }
        // The new bitmap shows only once the view draws again.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bitmap yet, or a recycled one, the normal image drawing is used.
        if (mStripeWidth > 0 && mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the bitmap that the last detach recycled; before the first layout this does
        // nothing.
        updateBg();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this, onDraw skips the recycled bitmap until onAttachedToWindow rebuilds it.
        if(mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }
}
