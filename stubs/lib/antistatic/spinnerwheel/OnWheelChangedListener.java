/*
 * Stand-in for the spinner-wheel library that StatementsFragment uses (no registry serves it):
 * a small working wheel written from the app's calls.
 */
package antistatic.spinnerwheel;

/** Told whenever the wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
