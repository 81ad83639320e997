/*
 * Draws a filled disc centred in the view, with a ring arc around it whose sweep follows progress
 * out of max, starting at the top and running clockwise. Sizes and colours come from XML
 * attributes in the constructor, and the paints are then built from those values. setProgress
 * stores the value and schedules a redraw, which onDraw uses on its next pass.
 */
package cc.raltanix.backtopast.view.progressbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cc.raltanix.backtopast.R;

public class CircleProgressBar extends View {

	private Paint fillPaint;
	private Paint strokePaint;
	private Paint textPaint;

	private float strokeWidth;		// 圆环宽度
	private float circleRadius;	// 中间圆半径
	private float arcRadius;	// 圆弧半径
	private int centerX;
	private int centerY;
	private float textHeight;
	private int fillColor;
	private int strokeColor;

	private int max = 100;
	private int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read first, because initPaints copies the colours, stroke width and
		// radius into the paints.
		readAttributes(context, attrs);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);


		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setARGB(255, 255, 255, 255);
		// Text size is half the disc radius, so the default radius of 50 gives a size of 25.
		textPaint.setTextSize(circleRadius/2);

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Line height is descent minus ascent (ascent is negative), rounded up to a whole pixel.
		textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		Resources.Theme theme = context.getTheme();
		TypedArray array =  theme.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);

		circleRadius = array.getDimension(R.styleable.CircleProgressBar_radius, 50);
		strokeWidth = array.getDimension(R.styleable.CircleProgressBar_strokeWidth, 10);
		fillColor = array.getColor(R.styleable.CircleProgressBar_fillColor, 0xffffffff);
		strokeColor = array.getColor(R.styleable.CircleProgressBar_strokeColor, 0xffddffff);
		array.recycle();

		// A stroke is centred on its path, so moving the arc out by half the stroke width places
		// the ring just outside the disc. The defaults of 50 and 10 give 55, so the ring covers 50
		// to 60.
		arcRadius = circleRadius + strokeWidth/2.f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre is recomputed on every draw, so the shapes stay centred after a size change.
		centerX = getWidth()/2;
		centerY = getHeight()/2;

		canvas.drawCircle(centerX, centerY, circleRadius, fillPaint);

		// At zero or negative progress only the disc is drawn.
		if (progress > 0) {
			RectF oval = new RectF();
			oval.left = (centerX - arcRadius);	// 左上角x
			oval.top = (centerY - arcRadius);		// 左上角y
			oval.right = arcRadius*2 + (centerX - arcRadius);	// 右下角x
			oval.bottom = arcRadius*2 + (centerY - arcRadius);		// 右下角y

			// An angle of -90 starts at 12 o'clock. Progress 25 with max 100 sweeps 360*0.25 = 90
			// degrees, a quarter ring.
			canvas.drawArc(oval, -90, 360f*((float)progress/max), false, strokePaint);
		}
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate only queues a redraw, so this may be called from any thread.
		postInvalidate();
	}
	
}
