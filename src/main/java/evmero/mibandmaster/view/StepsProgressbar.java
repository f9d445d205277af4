package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainActivity;

/**
 * The day's progress toward the step goal on the home screen: a rounded track with the reached
 * part filled in the steps colour.
 */
public class StepsProgressbar extends View {
	public Paint trackPaint;
	public Paint progressPaint;
	public RectF bounds = new RectF();

	/**
	 * Reached part of the goal, 0 to 1.
	 */
	public float progress;

	public StepsProgressbar(Context context) {
		super(context);
		initPaints();
	}
	public StepsProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public void initPaints() {
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(MainActivity.moduleStepsDark);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(MainActivity.moduleSteps);
	}

	/**
	 * Values past the goal fill the whole bar.
	 */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 2f;
		bounds.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(bounds, radius, radius, trackPaint);
		if (progress > 0) {
			bounds.set(0, 0, Math.max(getHeight(), getWidth() * progress), getHeight());
			canvas.drawRoundRect(bounds, radius, radius, progressPaint);
		}
	}
}
