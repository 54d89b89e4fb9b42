package com.velmera.j7goodies;

import de.schlichtherle.util.ObfuscatedString;
import net.sf.image4j.codec.ico.ICOEncoder;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Taskbar thumbnail toolbar for one native window handle. Actions are sent to the native bridge as
 * an ActionDescription array, and the toolbar listens on each action so later changes reach the
 * native buttons.
 */
public class ThumbnailToolBar implements PropertyChangeListener {
	
	/**
	 * Marker type: an action of this class is sent as a separator instead of a button, so its own
	 * action does nothing.
	 */
	static class SeparatorAction extends AbstractAction {
		private SeparatorAction() {}

		@Override
        public void actionPerformed(ActionEvent e) { /* NOOP */}
	}
	static class ActionDescription {
		public boolean separator;
		public String toolTip;
		public String iconPath;
		public Action action;
		public boolean enabled;
		public boolean visible;
		public boolean border;
		public boolean interactive;
		public File iconFile;
	}
	
	private long handle; 
	private ArrayList<Action> actions = new ArrayList<>();
	private ActionDescription[] descriptions;
	private boolean created = false;
	private HashMap<Action,Boolean> visibleMap = new HashMap<>();
	private HashMap<Action,Boolean> interactiveMap = new HashMap<>();
	private HashMap<Action,Boolean> borderMap = new HashMap<>();
	
	ThumbnailToolBar(long handle) {
		this.handle = handle;
	}
	
	/**
	 * Add an action to the ThumbnailToolBar. Once the toolbar is shown or created
	 * no more actions can be added!
	 * @param action
	 * @throws 	IllegalStateException if the toolbar is already created/shown or
	 * 			when more then 7 actions would be added
	 */
	public void addAction(Action action) {
		if(action==null) throw new IllegalArgumentException("action is null");
		if(created) throw new IllegalStateException("Thumbnail Toolbar already created");
		// The limit of 7 counts separators too, since addSeparator goes through addAction.
		if(actions.size()>=7) throw new IllegalStateException("Thumbnail Toolbar cannot have more then 7 actions");
		actions.add(action);
		// Registering here lets changes to tooltip, icon or enabled state refresh the toolbar once
		// it is created.
		action.addPropertyChangeListener(this);
	}
	
	/**
	 * Add a separator between two buttons in the toolbar.
	 */
	public void addSeparator() {
		addAction(new SeparatorAction());
	}
	
	/**
	 * @return A list of all actions added to this toolbar
	 */
	public List<Action> getActions() {
		// This is the live list, not a copy.
		return actions;
	}
	
	/**
	 * @return Returns the size of the icons in the toolbar.
	 */
	public static int getIconSize() {
		return Bridge.getInstance().ThumbnailToolBar_iconSize();
	}
	
	/**
	 * Sets whether the button has a border.
	 * @param action 	The action of which the associated button needs to updated.
	 * @param border	true to show a border for this button
	 */
	public void setButtonHasBorder(Action action, boolean border) {
		
		// Stores only when the value differs from the effective one, so setting true on an unset
		// action stores nothing. Before show(), refresh does nothing, but the stored value is used
		// at creation.
		if(border != hasButtonBorder(action)) {
			borderMap.put(action, border);
			refresh();
		}
	}
	
	/**
	 * Set if the button should be interactive or not.
	 * @param action	The action of which the associated button needs to updated.
	 * @param enabled	true to make the button interactive
	 */
	public void setButtonInteractive(Action action, boolean enabled) {
		
		if(enabled != isButtonInteractive(action)) {
			interactiveMap.put(action, enabled);
			refresh();
		}
	}
	
	/**
	 * Set if the button should be visible or not.
	 * @param action	The action of which the associated button needs to updated.
	 * @param visible	true to show the button
	 */
	public void setButtonVisible(Action action, boolean visible) {
		
		if(visible != isButtonVisible(action)) {
			visibleMap.put(action, visible);
			refresh();
		}
	}

	/**
	 * @param action The action of the associated button.
	 * @return true if the button is interactive (the default)
	 */
	public boolean isButtonInteractive(Action action) {
		
		Boolean set;
		// No entry means the default, true.
		return (set=interactiveMap.get(action))==null ? true : set;
	}
	
	/**
	 * @param action The action of the associated button.
	 * @return true if the button is visible (the default)
	 */
	public boolean isButtonVisible(Action action) {
		
		Boolean set;
		return (set=visibleMap.get(action))==null ? true : set;
	}
	
	/**
	 * @param action The action of the associated button.
	 * @return true if the button has a border (the default)
	 */
	public boolean hasButtonBorder(Action action) {
		
		Boolean set;
		return (set=borderMap.get(action))==null ? true : set;
	}
	
	/**
	 * Show the toolbar in the taskbar. Calls after the first one have no effect.
	 */
	public void show() {
		if(!created) updateToolBar(true);
	}
	
	// Fills the button descriptions and either creates or updates the native toolbar
	private void updateToolBar(boolean create) {
		// Updates reuse the description objects made at creation, so the array keeps the length
		// and order it had when shown.
		ActionDescription[] local = descriptions;
		if(create) local = new ActionDescription[actions.size()]; 
		
		int index=0;
		for(Action action:actions) {

			ActionDescription description = local[index];
			
			if(create) {
				description = new ActionDescription(); 
				local[index] = description;
			}
			// A separator description only sets this flag; the other fields keep their defaults.
			if(action instanceof SeparatorAction) {
				description.separator = true;
			}
			else {
				description.separator = false;
				description.action = action; 
				description.enabled = action.isEnabled();
				description.visible = isButtonVisible(action);
				description.interactive = isButtonInteractive(action);
				description.border = hasButtonBorder(action);
				description.toolTip = (String)action.getValue(Action.SHORT_DESCRIPTION);
				try {
					// Each icon is written to a new temporary file, and the native side receives
					// its absolute path.
					description.iconFile = File.createTempFile(new ObfuscatedString(new long[]{1969015148904886307L,
							-8001033743184960816L}).toString(),
							new ObfuscatedString(new long[]{-8957736635356033182L, 7722462906566922456L}).toString());
					description.iconPath = description.iconFile.getAbsolutePath();
					ICOEncoder.write(toImage((Icon)action.getValue(Action.SMALL_ICON)), description.iconFile);
				} catch (IOException e) {
					// The button is still sent, in its place, with no icon.
					description.iconPath = null;
					Logger.getLogger(ThumbnailToolBar.class.getName()).log(Level.SEVERE, null, e);
				}
			}
			index++;
		}

		if(create) {
			Bridge.getInstance().ThumbnailToolBar_create(handle, this, local);
			created=true;
			descriptions = local;
		}
		else {
			Bridge.getInstance().ThumbnailToolBar_update(handle, local);
		}
		// The temporary icon files are deleted once the native call returns, so they must have
		// been read by then.
		for(ActionDescription ad:local) {
			if(ad.iconFile!=null) ad.iconFile.delete();
		}
	}
	
	static BufferedImage toImage(Icon icon) {
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);  
        Graphics g = img.getGraphics();  
        icon.paintIcon(null, g, 0,0);
        return img;
	}
	
	/**
	 * @return true if the toolbar is currently visible
	 */
	public boolean isVisible() {
		return Bridge.getInstance().ThumbnailToolBar_isVisible(handle);
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		// Only tooltip, icon and the "enabled" property, which AbstractAction fires from
		// setEnabled, reach the native buttons; other changes are ignored.
		if(property.equals(Action.SHORT_DESCRIPTION) || property.equals(Action.SMALL_ICON) || property.equals("enabled")) {
			refresh();
			return;
		}
	}
	
	private void refresh() {
		// Before show(), changes stay in the maps and are picked up when the toolbar is created.
		if(!created) return;
		updateToolBar(false);
	}
						
	/**
	 * Runs the action later on the AWT event thread, with this toolbar as source and the action's
	 * NAME as the command.
	 */
	private void callAction(final Action action) {
		EventQueue.invokeLater(new Runnable() {
			@Override
            public void run() {
				String name = (String) action.getValue(Action.NAME);
				ActionEvent event = new ActionEvent(ThumbnailToolBar.this,ActionEvent.ACTION_PERFORMED, name);
				action.actionPerformed(event);				
			}
		});
	}
}
