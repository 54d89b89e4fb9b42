package com.velmera.j7goodies;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Allows you to set the window application properties of a running
 * window (using its <i>HWND</i>) directly. 
 */
public class WindowProperties {
	
	/**
	 * Native window handle, looked up once in the constructor.
	 */
	private long handle;
	private String appUserModelId = null;
	private String relaunchDisplayName = null;
	private String relaunchCommand = null;
	
	/**
	 * Constructor for the {@linkplain WindowProperties} class.
	 * @param window the window whose properties are set
	 */
	public WindowProperties(Component window) {
		handle = Bridge.getInstance().getWindowHandle(window);		
	}
	
	/**
	 * @param appUserModelId the application user model id, applied by {@link #save()}
	 */
	public void setAppUserModelID(String appUserModelId) {
		this.appUserModelId = appUserModelId;
	}
	
	/**
	 * @param relaunchCommand the relaunch command
	 * @return True on success, false on failure.
	 */
	public boolean setRelaunchCommand(String relaunchCommand) {
		// Applied at once, but also recorded so save() can check that command and display name
		// were set together.
		this.relaunchCommand = relaunchCommand;
		return Bridge.getInstance().WindowStore_setRelaunchCommand(handle, relaunchCommand);
	}
	
	/**
	 * @param relaunchDisplayName the relaunch display name
	 * @return True on success, false on failure.
	 */
	public boolean setRelaunchDisplayName(String relaunchDisplayName) {
		this.relaunchDisplayName = relaunchDisplayName;
		return Bridge.getInstance().WindowStore_setRelaunchDisplayName(handle, relaunchDisplayName);
	}
	
	/**
	 * @param relaunchIconPath the path of the relaunch icon
	 * @return True on success, false on failure.
	 */
	public boolean setRelaunchIcon(String relaunchIconPath) {
		return Bridge.getInstance().WindowStore_setRelaunchIcon(handle, relaunchIconPath);
	}
	
	/**
	 * @param preventPinning true to prevent pinning of the window
	 * @return True on success, false on failure.
	 */
	public boolean setPreventPinning(boolean preventPinning) {
		return Bridge.getInstance().WindowStore_setPreventPinning(handle, preventPinning);
	}

	/**
	 * Applies only the app user model id; the other properties take effect in their setters.
	 * Throws if the id is unset or if exactly one of relaunch command and display name is set.
	 */
	public boolean save() {
		if(appUserModelId==null) throw new IllegalStateException("AppUserModelID is not set");
		if((relaunchCommand==null&&relaunchDisplayName!=null) || (relaunchCommand!=null&&relaunchDisplayName==null)) throw new IllegalStateException("RelaunchCommand and RelaunchDisplayName must always be set together");
		return Bridge.getInstance().WindowStore_setAppUserModelID(handle, appUserModelId);
	}

	static class DirectoryFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// Accepts only directories.
			return file.isDirectory();
		}
	}

	static class ShortcutFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// Accepts names ending in .lnk, in any letter case.
			return name.toLowerCase().endsWith(".lnk");
		}
	}
}
