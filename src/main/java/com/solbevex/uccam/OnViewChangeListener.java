package com.solbevex.uccam;

/**
*
*  OnViewChangeListener への事件監視接口
*
*/
public interface OnViewChangeListener {
	/**
	 * Callback for a view change. left is an int passed through as the caller gives it.
	 */
	public void OnViewChange(int left);
}
