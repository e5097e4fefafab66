/*
 * Holds a camera id and a time string as two package-private fields, with no behaviour of its own.
 */
package com.solbevex.uccam;

class JpushJson {
	
	String cameraid;
	String time;
	
}
