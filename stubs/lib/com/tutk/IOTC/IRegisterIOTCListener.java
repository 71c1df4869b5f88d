/* Replacement of the camera P2P SDK's listener: session and channel results, IOCtrl replies and
 * frames, called from the SDK's own threads. */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int codecId, byte[] frameInfo, boolean keyFrame, int frameNumber);
}
