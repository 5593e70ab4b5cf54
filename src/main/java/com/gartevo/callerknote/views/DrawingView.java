package com.gartevo.callerknote.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gartevo.callerknote.R;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import java.util.ArrayList;

public class DrawingView extends View {
	//drawing path
	private Path drawPath;
	//drawing and canvas paint
	private Paint drawPaint, canvasPaint;
	//initial color
	private int paintColor = 0xFF000000;
	private int shadowColor = Color.GRAY; // shadow color

	// canvas
	private Canvas drawCanvas;

	// canvas bitmap
	private Bitmap canvasBitmap;

	private ArrayList<Canvas> drawingsArray = new ArrayList<Canvas>(1);

	private ArrayList<MotionEvent> eventList = new ArrayList<MotionEvent>(200);
	private ArrayList<Bitmap> eventListCan = new ArrayList<Bitmap>(2);
	private boolean imageResetFlag = true;
	// brush size
	private float brushSize;

	private boolean ERASER = false;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The framework then saves this view's state, provided the view has an id.
		setSaveEnabled(true);
		// size of the brush
		brushSize = getResources().getInteger(R.integer.small_size);
		setupDrawing();
	}

	// getting the initial settings
	private void setupDrawing() {
		// drawing path
		drawPath = new Path();
		// The paint must exist before setBrushSize, which sets its stroke width.
		drawPaint = new Paint();
		// set painting color
		drawPaint.setColor(paintColor);
		// set a gray shadow around the stroke
		drawPaint.setShadowLayer(0.5f, 1f, 1f, Color.GRAY);
		// set anti alias
		drawPaint.setAntiAlias(true);
		// set brush size
		setBrushSize(brushSize);
		// draw stroke
		drawPaint.setStyle(Paint.Style.STROKE);
		// set stroke property to round
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		// set stroke property to round
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		// get canvas paint
		canvasPaint = new Paint(Paint.DITHER_FLAG);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// initialize the canvas bitmap and draw canvas at the size of the view
		canvasBitmap = Bitmap
				.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The canvas draws into canvasBitmap, so committed strokes survive each redraw.
		drawCanvas = new Canvas(canvasBitmap);
	}

	public boolean getImageResetFlag() {
		return imageResetFlag;
	}

	public void setImageResetFlag(boolean imageReset) {
		imageResetFlag = imageReset;
	}

	// set changing paint color
	public void setPaintColor(int newColor) {
		invalidate();
		// The eraser's white is not kept, so leaving eraser mode brings back the last color set.
		if (!ERASER) {
			paintColor = newColor;
		}
		drawPaint.setColor(newColor);

	}

	public void setBrushSize(float newSize) {
		// The size is taken in dp and turned into pixels, e.g. 5 dp at density 2.0 gives a 10 px
		// stroke.
		float pixelAmount = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, newSize, getResources()
						.getDisplayMetrics());
		brushSize = pixelAmount;
		drawPaint.setStrokeWidth(brushSize);
	}

	// state of the eraser
	public boolean isERASER() {
		return ERASER;
	}

	public void setERASER(boolean e) {
		ERASER = e;
		if (ERASER) {
			setPaintColor(Color.WHITE);
			setShadowLayer(Color.WHITE);
		} else {
			setPaintColor(paintColor);
			setShadowLayer(shadowColor);
		}
	}

	// reset default canvas
	public void reset(float newSize) {
		// clear the drawing
		if (drawCanvas != null) {
			// CLEAR mode wipes every pixel to fully transparent.
			drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		}
		setImageResetFlag(true);
		invalidate();
		// default brush size
		setBrushSize(newSize);
		// default brush
		setERASER(false);
	}

	public void reset(float newSize, Bitmap mBitmap) {
		setImageResetFlag(true);
		if (drawCanvas == null) {
			drawCanvas = new Canvas(mBitmap);
		}
		Matrix m = new Matrix();
		drawCanvas.drawBitmap(mBitmap, m, new Paint());
		invalidate();
		// default brush size
		setBrushSize(newSize);
		// default brush
		setERASER(false);
	}

	// set the shadow color of the brush
	public void setShadowLayer(int color) {
		// Any call here sets the shadow radius to 0.7, not the 0.5 set up in setupDrawing.
		if (!ERASER) {
			shadowColor = color;
		}
		drawPaint.setShadowLayer(0.7f, 1f, 1f, color);
	}

	// override the onDraw event
	@Override
	protected void onDraw(Canvas canvas) {
		// draw view
		canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
		canvas.drawPath(drawPath, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A copy of every event is kept, since the framework recycles the event it hands in, so
		// onRestoreInstanceState can replay the strokes; returning true keeps MOVE and UP events
		// coming after DOWN.
		eventList.add(MotionEvent.obtain(event));

		touchHandler(event);
		return true;

	}

	public boolean touchHandler(MotionEvent event) {
		// detect user touch
		float touchX = event.getX();
		float touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath.moveTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			drawPath.lineTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
			// A finished stroke is baked into the bitmap and the path emptied, so onDraw shows the
			// bitmap plus only the stroke in progress.
			drawCanvas.drawPath(drawPath, drawPaint);
			drawPath.reset();
			setImageResetFlag(false);
			break;
		default:
			return false;
		}
		invalidate();
		return false;
	}

	private static final String EXTRA_STATE = "instance_state";
	private static final String EXTRA_EVENT_LIST = "event_list";
	private static final String EXTRA_EVENT_LIST2 = "event_list2";

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle b = null;

		try {

			b = new Bundle();
			b.putParcelable(EXTRA_STATE, super.onSaveInstanceState());
			b.putParcelableArrayList(EXTRA_EVENT_LIST, eventList);
			b.putInt("h", canvasBitmap.getHeight());
			b.putInt("w", canvasBitmap.getWidth());
			// Only the latest canvas and bitmap are kept, so repeated saves do not pile up bitmaps.
			drawingsArray.clear();
			drawingsArray.add(drawCanvas);
			eventListCan.clear();
			eventListCan.add(canvasBitmap);
			b.putParcelableArrayList(EXTRA_EVENT_LIST2, eventListCan);
		} catch (Exception e) {
			// Any failure while saving, such as no bitmap before the first layout, returns null
			// instead of throwing.
			b = null;
		}
		return b;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		if (state instanceof Bundle) {
			Bundle b = (Bundle) state;
			super.onRestoreInstanceState(b.getParcelable(EXTRA_STATE));
			eventList = b.getParcelableArrayList(EXTRA_EVENT_LIST);
			eventListCan = b.getParcelableArrayList(EXTRA_EVENT_LIST2);
			// The list holds only the last saved bitmap, and the replayed events are drawn on top of
			// it.
			canvasBitmap = eventListCan.get(0);
			if (eventList == null) {
				eventList = new ArrayList<MotionEvent>(100);

			}

			if (drawCanvas == null) {
				drawCanvas = new Canvas(canvasBitmap);
				
				drawCanvas.drawBitmap(canvasBitmap, 0, 0, null);
				
			}

			// replay the saved touch events
			for (MotionEvent e : eventList) {
				touchHandler(e);
			}
		} else {
			super.onRestoreInstanceState(state);
		}

	}

	public boolean setBitmap(Bitmap b) {
		try {
			Bitmap tmpBitmap = Bitmap.createBitmap(b);
			Bitmap mBitmap = tmpBitmap.copy(Bitmap.Config.ARGB_8888, true);
			final Matrix matrix = new Matrix();
			// The image is turned 90 degrees and then stretched over the whole canvas.
			matrix.postRotate(90);
			MyEnvironmentTools.scaleBitmapAndKeepRation(mBitmap,
					drawCanvas.getHeight(), drawCanvas.getWidth());
			Bitmap adapted = Bitmap.createBitmap(mBitmap,
					0,
					0,
					mBitmap.getWidth(),
					mBitmap.getHeight(),
			        matrix,
					true);
			Rect dst = new Rect(0, 0, drawCanvas.getWidth(),
					drawCanvas.getHeight());
			drawCanvas.drawBitmap(adapted, null, dst, canvasPaint);
			invalidate();
			return true;
		} catch (Exception e) {
			// This includes the case where no canvas exists yet because the view has not been laid
			// out.
			return false;
		}

	}
}
