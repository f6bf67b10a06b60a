/*
 * Stand-in for the spinner-wheel library that StatementsFragment uses (no registry serves it):
 * a small working wheel written from the app's calls.
 */
package antistatic.spinnerwheel;

/** Told when an item of the wheel is tapped. */
public interface OnWheelClickedListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
