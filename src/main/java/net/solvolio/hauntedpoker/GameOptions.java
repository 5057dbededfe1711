/*
 * Holds the game's option flags; muting and FPS display can change after construction, while the
 * high-FPS flag stays as built.
 */
package net.solvolio.hauntedpoker;

public class GameOptions {
	private DisplayInfo displayInfo;
	private boolean highFPS;
	private boolean showFPS;
	private boolean muteSound;
	
	public GameOptions (DisplayInfo displayInfo, boolean highFPS, boolean showFPS, boolean muteSound) {
		this.displayInfo = displayInfo;
		this.highFPS = highFPS;
		this.showFPS = showFPS;
		this.muteSound = muteSound;
	}
	
	/**
	 * No setter exists, so this keeps the constructor's value.
	 */
	public boolean highFPS () {
		return highFPS;
	}
	
	public boolean muteSound () {
		return muteSound;
	}
	
	public void setMuteSound (boolean muteSound) {
		this.muteSound = muteSound;
	}
	
	public void setShowFPS (boolean showFPS) {
		this.showFPS = showFPS;
	}
	
	public boolean showFPS () {
		return showFPS;
	}
}
