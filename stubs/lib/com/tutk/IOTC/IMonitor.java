/* Replacement of the camera P2P SDK's video view interface. */
package com.tutk.IOTC;

public interface IMonitor {
	void setMaxZoom(float zoom);

	void cleanFrameQueue();

	void enableDither(boolean dither);

	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMediaCodecListener(MediaCodecListener listener);
}
