/*
 * A check box drawn as an ImageView. setChecked stores the state and swaps the image. The click
 * listener toggles the state before calling the callback, so the callback reads the new state
 * through isChecked.
 */
package com.solbevex.uccam.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solbevex.uccam.R;

/**
 * A check box drawn as select_on / select_off. A tap toggles it, then calls the callback.
 */
public class MyCheckBox extends ImageView {

	public interface ICoallBack {
		void onClickButton();
	}

	private boolean m_checked;
	private ICoallBack m_callback;

	public MyCheckBox(Context context) {
		this(context, null);
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets the unchecked image from the start.
		setChecked(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!m_checked);
				if (m_callback != null) {
					m_callback.onClickButton();
				}
			}
		});
	}

	/**
	 * Calling this directly does not fire the callback.
	 */
	public void setChecked(boolean checked) {
		m_checked = checked;
		setImageResource(checked ? R.drawable.select_on : R.drawable.select_off);
	}

	public boolean isChecked() {
		return m_checked;
	}

	public void setonClick(ICoallBack callback) {
		m_callback = callback;
	}
}
