/*
 * A button view that styles itself when the superclass asks it to inflate. It sets a selector
 * background, centres its content and inflates the transparent button layout into itself. Changes
 * of inner type are ignored.
 */
package de.qualatra.base.brigitte.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.qualatra.android.generic.ui.view.AbstractButton;
import de.qualatra.base.brigitte.R;

public class BrigitteButton extends AbstractButton {

	public BrigitteButton(Context context) {
		super(context);
	}

	public BrigitteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public BrigitteButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	public BrigitteButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected ViewGroup inflate(Context context, AttributeSet attrs) {
		setBackgroundResource(R.drawable.btn_background_selector);
		setGravity(Gravity.CENTER);
      LayoutInflater li = LayoutInflater.from(context);
      // Because attachToRoot is true, the inflater returns the root, which is this button itself
      // cast to ViewGroup, not the inflated layout's top view.
      return (ViewGroup) li.inflate(R.layout.button_transparent, this, true);
	}

	@Override
	public void setInnerType(InnerType type) {
		// no-op		
	}
}
