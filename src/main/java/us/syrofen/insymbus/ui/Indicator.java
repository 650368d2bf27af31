/*
 * A progress dialog holding only a spinner, shown at once by static show overloads that fill in
 * default arguments. Every call builds and shows a new dialog and records it in a static field.
 * The caller dismisses it through the returned reference.
 */
package us.syrofen.insymbus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import us.syrofen.insymbus.R;

public class Indicator extends Dialog {
	
	/**
	 * Holds only the most recently shown dialog; a dialog from an earlier call is not dismissed
	 * when a new one replaces this field.
	 */
	private static Indicator mIndicator;
	
	public static Indicator show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, false);
	}

	public static Indicator show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static Indicator show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static Indicator show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		
		mIndicator = new Indicator(context);
		mIndicator.setTitle(title);
		mIndicator.setCancelable(cancelable);
		// A null listener means nothing is notified on cancel.
		mIndicator.setOnCancelListener(cancelListener);
		// The spinner is the only content and keeps its natural size.
		mIndicator.addContentView(new ProgressBar(context),
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mIndicator.show();

		return mIndicator;
	}

	public Indicator(Context context) {
		// Uses the IndicatorDialog style resource for the dialog's look.
		super(context, R.style.IndicatorDialog);
	}
}
