/*
 * Stand-in for the camera SDK's infrared frame type; named by listener signatures only.
 */
package com.sosocam.rcipcam;

public class IR_FRAME {
}
