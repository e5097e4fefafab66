package com.solbevex.uccam;

/**
*
*  OnViewChangeListener への事件監視接口
*
*/
public interface OnViewChangeListener {
	/**
	 * Callback for a view change. position is the index of the page now shown.
	 */
	public void OnViewChange(int position);
}
