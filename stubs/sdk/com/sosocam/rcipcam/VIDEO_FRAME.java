/*
 * Stand-in for the camera SDK's raw video frame type; named by listener signatures only.
 */
package com.sosocam.rcipcam;

public class VIDEO_FRAME {
}
