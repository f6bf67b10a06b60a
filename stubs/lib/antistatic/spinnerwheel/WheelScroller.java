/*
 * Stand-in for the spinner-wheel library that StatementsFragment uses (no registry serves it):
 * a small working wheel written from the app's calls.
 */
package antistatic.spinnerwheel;

/**
 * Turns a drag into whole item steps: the distance moved since the last step, divided by the item
 * size. A touch that never went past the slop is a tap.
 */
public class WheelScroller {

	private final int slop;
	private float downPos;
	private float lastPos;
	private boolean dragging;

	public WheelScroller(int slop) {
		this.slop = slop;
	}

	public void start(float pos) {
		downPos = pos;
		lastPos = pos;
		dragging = false;
	}

	/** The items to move by: positive when the finger went back (up or left), so later items show. */
	public int drag(float pos, int itemSize) {
		if (Math.abs(pos - downPos) > slop) {
			dragging = true;
		}
		if (!dragging || itemSize <= 0) {
			return 0;
		}
		int steps = (int) ((lastPos - pos) / itemSize);
		lastPos -= steps * itemSize;
		return steps;
	}

	/** The part of a step dragged so far, in pixels, for drawing the items on the move. */
	public float offset(float pos) {
		return dragging ? pos - lastPos : 0;
	}

	public boolean isTap() {
		return !dragging;
	}
}
