/*
 * Stand-in for the spinner-wheel library that StatementsFragment uses (no registry serves it):
 * a small working wheel written from the app's calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/** The wheel that layouts hold: items run top to bottom. */
public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
