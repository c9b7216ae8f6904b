/*
 * A digit picker for the options screens: it shows its value between a "+" and a "-" button, and
 * each of these steps the value within its range and tells the listener the old and new value.
 */
package com.welvedex.PerfectStart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final TextView text;
	private int start;
	private int end;
	private int current;
	private OnChangedListener listener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(stepButton(context, "+", 1));
		addView(text);
		addView(stepButton(context, "-", -1));
	}

	private Button stepButton(Context context, String sign, final int step) {
		Button button = new Button(context);
		button.setText(sign);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int old = current;
				if (old + step >= start && old + step <= end) {
					setCurrent(old + step);
					if (listener != null)
						listener.onChanged(NumberPicker.this, old, current);
				}
			}
		});
		return button;
	}

	/**
	 * Sets the range and puts the value at its start.
	 */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(start);
	}

	public void setCurrent(int current) {
		this.current = current;
		text.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
