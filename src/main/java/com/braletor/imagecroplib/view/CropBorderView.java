/*
 * Draws a crop overlay across the whole view. In rectangle mode it shows a frame with a
 * rule-of-thirds grid, white corner brackets and a translucent dark mask outside the frame. In
 * circle mode it shows the dark mask with a round hole and a white outline. Geometry is computed
 * once, in the first onDraw, when the view has a size: initRect centers and clamps the crop
 * rectangle, then initPoint and initSmallRect derive grid and bracket positions from it. All draw
 * methods share one Paint, so each sets the style, color, path effect and xfermode it needs.
 */
package com.braletor.imagecroplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CropBorderView extends View {
    //裁剪框的宽度
    private int mWidth = 800;
    //裁剪框的高度
    private int mHeight = 800;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Offset from the view's top edge to the crop rectangle, set by initRect and reused by
     * initPoint.
     */
    private float mMarginTop;
    private float mMarginLeft;
    private Paint mPaint;
    /**
     * Crop rectangle in view pixels; it stays all zeros until the first draw fills it.
     */
    private RectF mCutRect;
    /**
     * Endpoints of the four grid lines, at one and two thirds along each edge of the crop
     * rectangle.
     */
    private PointF mTopPoint;
    private PointF mTopPoint2;
    private PointF mBottomPoint;
    private PointF mBottomPoint2;
    private PointF mRightPoint;
    private PointF mRightPoint2;
    private PointF mLeftPoint;
    private PointF mLeftPoint2;
    /**
     * Corner brackets; each corner is one horizontal bar and one vertical bar, about 2dp thick,
     * just outside the crop edge.
     */
    private RectF mTopRect;
    private RectF mTopLeftRect;
    private RectF mTopRect2;
    private RectF mTopRightRect;
    private RectF mBottomRect;
    private RectF mBottomLeftRect;
    private RectF mBottomRect2;
    private RectF mBottomRightRect;
    /**
     * Once set, geometry is never recomputed, so size changes after the first draw are not
     * applied.
     */
    private boolean isInitPoint = false;
    /**
     * Circle radius in pixels, used only in circle mode.
     */
    private int mRadius = 500;
    private boolean isShowDashCircle = false;
    public CropBorderView(Context context) {
        this(context,null);
    }

    public CropBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mCutRect = new RectF();
        mTopRect = new RectF();
        mTopLeftRect = new RectF();
        mTopRect2 = new RectF();
        mTopRightRect = new RectF();
        mBottomRect = new RectF();
        mBottomLeftRect = new RectF();
        mBottomRect2 = new RectF();
        mBottomRightRect = new RectF();
        mTopPoint = new PointF();
        mTopPoint2 = new PointF();
        mBottomPoint = new PointF();
        mBottomPoint2 = new PointF();
        mRightPoint = new PointF();
        mRightPoint2 = new PointF();
        mLeftPoint = new PointF();
        mLeftPoint2 = new PointF();
        //打开图像缓存
        setDrawingCacheEnabled(true);
    }

    /**
     * Width, height and radius are in pixels; the radius matters only when showCircleMask is true.
     */
    public CropBorderView(Context context, int mWidth, int mHeight, int radius, boolean showCircleMask) {
        this(context,null);
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        mRadius = radius;
        isShowDashCircle = showCircleMask;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth and getHeight are zero before layout, so geometry waits for the first draw;
        // initRect must run first because the other two read mCutRect and mMarginTop.
        if (!isInitPoint) {
            initRect();
            initPoint();
            initSmallRect();
            isInitPoint = true;
        }
        if (!isShowDashCircle) {
            // Grid and outline go down before the mask, and brackets after it, so the brackets
            // stay fully white on top of the dimming.
            drawLine(canvas);
            drawRectMask(canvas);
            drawSmallRect(canvas);
        }
        if(isShowDashCircle){
            drawDashadCircle(canvas);
        }
    }

    private void initRect() {
        // A size at least as wide as the view shrinks to the view minus 10 px, leaving 5 px per
        // side: view 720, mWidth 800 gives 710.
        if (mWidth >= getWidth()) {
            mWidth = getWidth()-10;
        }

        if (mHeight >= getHeight()) {
            mHeight = getHeight()-10;
        }

        // The radius is clamped only if circle mode is on at the first draw: view 720 and radius
        // 500 give 350.
        if (isShowDashCircle && mRadius > getWidth()/2) {
            mRadius = getWidth()/2 - 10;
        }

        // Integer division runs before the float store, so an odd gap truncates: (721 - 710) / 2
        // gives 5.
        mMarginTop = (getHeight() - mHeight) / 2;
        mMarginLeft = (getWidth() - mWidth) / 2;
        mCutRect.left = mMarginLeft;
        mCutRect.right = mMarginLeft + mWidth;
        mCutRect.top = mMarginTop;
        mCutRect.bottom = mMarginTop + mHeight;
    }

    private void initSmallRect() {
        // dip2pxFloat adds 0.5, so at density 2 the top bar spans left - 4.5 to left + 40.5 and
        // sits 4.5 px above the top edge.
        mTopRect.left = mCutRect.left - dip2pxFloat(getContext(),2);
        mTopRect.top = mCutRect.top - dip2pxFloat(getContext(),2);
        mTopRect.right = mCutRect.left + dip2pxFloat(getContext(),20);
        mTopRect.bottom = mCutRect.top;

        mTopLeftRect.left = mTopRect.left;
        mTopLeftRect.top = mTopRect.top;
        mTopLeftRect.right = mTopLeftRect.left + dip2pxFloat(getContext(),2);
        mTopLeftRect.bottom = mTopRect.top + dip2pxFloat(getContext(),20);

        mTopRect2.left = mCutRect.right - dip2pxFloat(getContext(),18);
        mTopRect2.top = mCutRect.top - dip2pxFloat(getContext(),2);
        mTopRect2.right = mCutRect.right + dip2pxFloat(getContext(),2);
        mTopRect2.bottom = mCutRect.top;

        // This adds back the 18dp just subtracted, so the right vertical bar starts exactly at the
        // crop's right edge.
        mTopRightRect.left = mTopRect2.left + dip2pxFloat(getContext(),18);
        mTopRightRect.top = mTopRect2.top;
        mTopRightRect.right = mTopRightRect.left + dip2pxFloat(getContext(),2);
        mTopRightRect.bottom = mTopRect2.top + dip2pxFloat(getContext(),20);

        mBottomRect.left = mCutRect.left - dip2pxFloat(getContext(),2);
        mBottomRect.top = mCutRect.bottom;
        mBottomRect.right = mCutRect.left + dip2pxFloat(getContext(),20);
        mBottomRect.bottom = mCutRect.bottom + dip2pxFloat(getContext(),2);

        mBottomLeftRect.left = mBottomRect.left;
        // mBottomRect.bottom minus 2dp is the crop bottom, so this bar runs from 18dp above the
        // bottom edge down to it.
        mBottomLeftRect.top = mBottomRect.top - dip2pxFloat(getContext(),18);
        mBottomLeftRect.right = mBottomRect.left + dip2pxFloat(getContext(),2);
        mBottomLeftRect.bottom = mBottomRect.bottom - dip2pxFloat(getContext(),2);

        mBottomRect2.left = mCutRect.right - dip2pxFloat(getContext(),18);
        mBottomRect2.top = mCutRect.bottom;
        mBottomRect2.right = mCutRect.right + dip2pxFloat(getContext(),2);
        mBottomRect2.bottom = mCutRect.bottom + dip2pxFloat(getContext(),2);

        mBottomRightRect.left = mCutRect.right;
        mBottomRightRect.top = mCutRect.bottom - dip2pxFloat(getContext(),18);
        mBottomRightRect.right = mCutRect.right + dip2pxFloat(getContext(),2);
        mBottomRightRect.bottom = mCutRect.bottom;
    }

    private void initPoint() {
        // Width 800 and left 140 give grid x values of about 406.67 and 673.33.
        mTopPoint.x = mCutRect.left + mWidth * 1 / 3.0f;
        mTopPoint.y = mCutRect.top;
        mTopPoint2.x = mCutRect.left + mWidth * 2 / 3.0f;
        mTopPoint2.y = mCutRect.top;

        mLeftPoint.x = mCutRect.left;
        // bottom minus mMarginTop equals mHeight, so this is one third down the crop rectangle.
        mLeftPoint.y = mMarginTop + (mCutRect.bottom - mMarginTop) * 1 / 3.0f;
        mLeftPoint2.x = mCutRect.left;
        mLeftPoint2.y = mMarginTop + (mCutRect.bottom - mMarginTop) * 2 / 3.0f;

        mBottomPoint.x = mCutRect.left + mWidth * 1 / 3.0f;
        mBottomPoint.y = mCutRect.bottom;
        mBottomPoint2.x = mCutRect.left + mWidth * 2 / 3.0f;
        mBottomPoint2.y = mCutRect.bottom;

        mRightPoint.x = mCutRect.right;
        mRightPoint.y = mMarginTop + (mCutRect.bottom - mMarginTop) * 1 / 3.0f;
        mRightPoint2.x = mCutRect.right;
        mRightPoint2.y = mMarginTop + (mCutRect.bottom - mMarginTop) * 2 / 3.0f;
    }

    private void drawSmallRect(Canvas canvas) {
        // The path effect is cleared because the Paint is shared with the other draw methods.
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mTopRect, mPaint);
        canvas.drawRect(mTopLeftRect, mPaint);
        canvas.drawRect(mTopRect2, mPaint);
        canvas.drawRect(mTopRightRect, mPaint);
        canvas.drawRect(mBottomRect, mPaint);
        canvas.drawRect(mBottomLeftRect, mPaint);
        canvas.drawRect(mBottomRect2, mPaint);
        canvas.drawRect(mBottomRightRect, mPaint);
    }

    //绘制中间的圈 裁剪框为圆形
    private void drawDashadCircle(Canvas canvas) {
        // The mask goes on an offscreen layer so DST_OUT erases only the mask, and the content
        // beneath shows through the hole.
        int layerId = canvas.saveLayer(0, 0,
                getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        // Alpha 153 of 255 darkens the outside to 60 percent.
        mPaint.setAlpha(153);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        //中心圆
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dip2pxFloat(getContext(), 1f));
        // The stroke is centered on the circle, and the fill that follows erases its inner half,
        // so only the outer half of the outline stays.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mPaint);
        // 设置Xfermode为DST_OUT模式，与之前目标视图叠加为DST_OUT显示替代的图形
        mPaint.setXfermode(new
                PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mPaint);
        canvas.restoreToCount(layerId);
        // The xfermode is cleared so later draws with the shared Paint composite normally.
        mPaint.setXfermode(null);
    }

    private void drawLine(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setPathEffect(null);
        // drawLine ignores the fill style and uses this stroke width.
        mPaint.setStrokeWidth(dip2pxFloat(getContext(), 1f));
        canvas.drawLine(mTopPoint.x, mTopPoint.y, mBottomPoint.x, mBottomPoint.y, mPaint);
        canvas.drawLine(mTopPoint2.x, mTopPoint2.y, mBottomPoint2.x, mBottomPoint2.y, mPaint);
        canvas.drawLine(mLeftPoint.x, mLeftPoint.y, mRightPoint.x, mRightPoint.y, mPaint);
        canvas.drawLine(mLeftPoint2.x, mLeftPoint2.y, mRightPoint2.x, mRightPoint2.y, mPaint);
    }

    private void drawRectMask(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dip2pxFloat(getContext(), 1f));
        // The outline is drawn straight onto the canvas, outside the layer, so DST_OUT cannot
        // erase it; its outer half ends up under the mask.
        canvas.drawRect(mCutRect, mPaint);

        int layerId = canvas.saveLayer(0, 0,
                getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(153);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // 设置Xfermode为DST_OUT模式，与之前目标视图叠加为DST_OUT显示替代的图形
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Under DST_OUT only source alpha counts; setColor restores full alpha, so the crop area
        // is cleared completely.
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        canvas.drawRect(mCutRect, mPaint);
        canvas.restoreToCount(layerId);
        mPaint.setXfermode(null);
    }

    /**
     * Pixels; it takes effect only if called before the first draw, and it requests no redraw.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Rounds by adding 0.5 before truncating: 1dp at density 2.75 gives 3.25, then 3.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Keeps the 0.5 offset without truncating, so 2dp at density 2 gives 4.5, not 4.
     */
    public static float dip2pxFloat(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

    /**
     * Read on every draw, so the mode switches at the next redraw, but geometry and the radius
     * clamp stay as set on the first draw.
     */
    public void setShowDashCircle(boolean showDashCircle) {
        isShowDashCircle = showDashCircle;
    }

    /**
     * Returns the view's own instance, so callers see, and could change, the rectangle the overlay
     * draws.
     */
    public RectF getCutRectF() {
        return mCutRect;
    }
}
