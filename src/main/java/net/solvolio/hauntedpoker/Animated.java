package net.solvolio.hauntedpoker;

/**
 * Objects whose state is advanced by calling update, e.g. per frame.
 */
public interface Animated {
	public void update (); // update object
}
