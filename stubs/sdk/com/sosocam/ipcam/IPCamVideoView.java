/*
 * Stand-in for the camera SDK's video view (com.sosocam.ipcam.IPCamVideoView): draws the frames
 * that IPCam hands it and turns a tap into CLICK and a swipe into MOVE_UP/DOWN/LEFT/RIGHT.
 */
package com.sosocam.ipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sosocam.ipcam.IPCamVideoView.IPCamVideoView_Listener.TOUCH_EVENT;

public class IPCamVideoView extends View {
	public interface IPCamVideoView_Listener {
		enum TOUCH_EVENT { CLICK, MOVE_UP, MOVE_DOWN, MOVE_LEFT, MOVE_RIGHT }
		void on_touch_event(IPCamVideoView view, TOUCH_EVENT event);
	}

	private IPCamVideoView_Listener listener;
	private volatile Bitmap frame;
	private final Rect bounds = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int slop;
	private float down_x, down_y;

	public IPCamVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void set_listener(IPCamVideoView_Listener listener) {
		this.listener = listener;
	}

	/** The latest frame, from any thread. */
	void set_frame(Bitmap frame) {
		this.frame = frame;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap frame = this.frame;
		if (frame == null) return;
		bounds.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(frame, null, bounds, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			down_x = event.getX();
			down_y = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			float dx = event.getX() - down_x, dy = event.getY() - down_y;
			TOUCH_EVENT e;
			if (Math.abs(dx) < slop && Math.abs(dy) < slop) e = TOUCH_EVENT.CLICK;
			else if (Math.abs(dx) > Math.abs(dy)) e = dx > 0 ? TOUCH_EVENT.MOVE_RIGHT : TOUCH_EVENT.MOVE_LEFT;
			else e = dy > 0 ? TOUCH_EVENT.MOVE_DOWN : TOUCH_EVENT.MOVE_UP;
			listener.on_touch_event(this, e);
		}
		return true;
	}
}
