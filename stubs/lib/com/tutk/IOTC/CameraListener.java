/* Replacement of the camera P2P SDK's snapshot listener. */
package com.tutk.IOTC;

public interface CameraListener {
	void OnSnapshotComplete();
}
