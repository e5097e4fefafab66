/*
 * Stand-in for the camera SDK's record of a camera found on the network.
 */
package com.sosocam.rcipcam;

public class DISCOVERED_CAMERA_INFO {
	public String camera_id;
	/** True when the camera is already in the camera list. */
	public boolean used;
}
