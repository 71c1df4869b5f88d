/* Replacement of the camera P2P SDK's video view: a SurfaceView that draws the latest frame of
 * the attached camera channel, fitted to the view, and passes taps to its MonitorClickListener.
 * Frames are shown whole (no pinch zoom) and decoded from JPEG (no hardware decoder to report). */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Monitor extends SurfaceView implements IMonitor, SurfaceHolder.Callback {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Camera camera;
	int channel;
	private Bitmap last;
	private boolean ready;
	private MonitorClickListener clickListener;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setClickable(true);
	}

	public void setMaxZoom(float zoom) {
	}

	public void cleanFrameQueue() {
		last = null;
	}

	public void enableDither(boolean dither) {
		paint.setDither(dither);
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		this.camera = camera;
		channel = avChannel;
		camera.monitors.add(this);
	}

	public void deattachCamera() {
		if (camera != null)
			camera.monitors.remove(this);
		camera = null;
	}

	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	public void setMediaCodecListener(MediaCodecListener listener) {
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (clickListener != null)
			clickListener.OnClick();
		return handled;
	}

	/** Called from the camera's session thread with each frame of the attached channel. */
	synchronized void show(Bitmap bmp) {
		last = bmp;
		Canvas c = ready ? getHolder().lockCanvas() : null;
		if (c != null) {
			c.drawBitmap(bmp, null, new Rect(0, 0, c.getWidth(), c.getHeight()), paint);
			getHolder().unlockCanvasAndPost(c);
		}
	}

	public synchronized void surfaceCreated(SurfaceHolder holder) {
		ready = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (last != null)
			show(last);
	}

	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		ready = false;
	}
}
