/*
 * Draws a circular progress indicator: a filled background disc, a stroked arc starting at twelve
 * o'clock that sweeps progressAngle degrees, and optionally the value as centred text. setProgress
 * converts a progress value into an angle out of targetAngle and animates progressAngle there,
 * redrawing on each frame. The colour, stroke-width and text-colour setters trigger a redraw,
 * while the other setters take effect at the next draw. One shared Paint has its style, colour and
 * width reset before each shape.
 */
package com.solvevia.playerads.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBar extends View {
    
    public int viewWidth = 20, viewHeight = 20;
    /**
     * Starts at a full 360 degrees, so before any setProgress the arc is complete and the text
     * shows maxProgress.
     */
    public float progressAngle = 360;
    public float targetAngle = 360;
    public int progressWidth = 5;
    public int animationDuration = 2000;
    public int maxProgress = 100;
    public boolean showText = true;
    public boolean roundCap = true;
    public int progressColor = Color.parseColor("#f4a742");
    /**
     * Colour int for the background disc; 0 is fully transparent, so by default no disc is
     * visible.
     */
    public int backgroundProgress = 0;
    public int textColor = Color.BLACK;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    public CircularProgressBar(Context context) {
        this(context, null, 0);
    }
    
    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overwritten from the real size on each draw, so setViewWidth and setViewHeight only last
        // until the next onDraw.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Square of side min(width, height) at the top-left, inset by half the stroke so the arc
        // stays inside: 100x80 with stroke 5 gives 2.5 to 77.5 on both axes.
        RectF bounds = new RectF((float) (progressWidth / 2.0), (float) ( progressWidth  / 2.0), (float) (Math.min(viewWidth, viewHeight) - progressWidth  / 2.0), (float) (Math.min(viewWidth, viewHeight)
                - progressWidth / 2.0));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundProgress);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        canvas.drawOval(bounds, paint);
        
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(bounds, -90, progressAngle, false, paint);

        if (this.showText){
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(0);
            paint.setColor(this.textColor);
            int xPos = (viewWidth / 2);
            // Ascent is negative and descent positive, so subtracting their average puts the
            // text's vertical middle at the view centre.
            int yPos = (int) ((viewHeight / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
            // Maps the angle back to a value: 180 degrees with max 100 and target 360 shows 50.
            canvas.drawText(((int) (progressAngle*maxProgress/targetAngle)) + "", xPos, yPos, paint);
        }

    }
    
    public void setProgress(int progress) {

        // Animates from the current angle, so a new call continues from wherever the arc is;
        // progress 25 of 100 gives 360/100*25 = 90 degrees.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(progressAngle, targetAngle / maxProgress * progress);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(this.animationDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                progressAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }
    
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        invalidate();
    }
    
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public int getBackgroundProgress() {
		return backgroundProgress;
	}

	public void setBackgroundProgress(int backgroundProgress) {
		this.backgroundProgress = backgroundProgress;
	}
}
