package com.velmera.j7goodies;

import de.schlichtherle.util.ObfuscatedString;
import net.sf.image4j.codec.ico.ICOEncoder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * This class represents the taskbar button.
 */
public class TaskbarButton {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private long handle;
    private boolean owned;

    private Container parent;
    private TaskbarProgressBar progressBar;
    private ThumbnailToolBar toolBar;
    private Thumbnail thumbnail;
    private TabbedThumbnails thumbnails;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public TaskbarButton(Container container) {
        parent = null;
        progressBar = null;
        toolBar = null;
        thumbnail = null;
        thumbnails = null;

        if (container == null) {
            throw new IllegalArgumentException("parent is null");
        } else {

            // The window handle is looked up for the outermost container, so a nested component
            // always maps to its top-level window.
            Container root = container;

            while (root.getParent() != null) {
                root = root.getParent();
            }

            long hwnd = Bridge.getInstance().getWindowHandle(root);

            // A zero handle is treated as failure, so a constructed button never starts with a
            // zero handle.
            if (hwnd == 0) {
                throw new RuntimeException("Cannot get window HWND");
            } else {
                parent = root;
                handle = Bridge.getInstance().new_TaskbarButton(hwnd);
                // Marks the native button as created here, so release() deletes it exactly once.
                owned = true;
            }
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void dispose() {
        // After release() the handle is zero and getTabbedThumbnails() may return null, so this
        // guard also makes a second dispose() do nothing.
        if (handle == 0) {
            return;
        }

        // Remove all tabs
        TabbedThumbnails thumbs = getTabbedThumbnails();

        if (thumbs.count() > 0) {
            // Components are collected first and removed afterwards, because removing by index
            // while counting would shift the remaining tabs and skip some.
            List<Component> tabs = new ArrayList<Component>();

            for (int i = 0; i < thumbs.count(); i++) {
                tabs.add(thumbs.getThumbnail(i).getComponent());
            }

            for (Component tab : tabs) {
                thumbs.removeTab(tab);
            }
        }

        release();
    }

    @Override
    protected void finalize() {
        // This is a fallback to dispose(); release() checks the handle, so running it after
        // dispose() does nothing.
        release();
    }

    /**
     * Gets the top-level container for this taskbar button.
     *
     * @return The container.
     */
    public Container getParent() {
        return parent;
    }

    /**
     * Tests if the taskbar features are supported by the system.
     *
     * @return true if the taskbar features are available, otherwise false.
     */
    public static boolean isSupported() {
        // Any exception from the support check is reported as unsupported, so callers can probe
        // without catching.
        try {
            return Bridge.getInstance().TaskbarButton_isSupported();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Sets whether the window of this taskbar button is treated as a fullscreen window.
     *
     * @param enabled true to enable, otherwise false.
     */
    public void setFullscreenWindow(boolean enabled) {
        Bridge.getInstance().TaskbarButton_setFullscreenWindow(handle, this, enabled);
    }

    /**
     * Sets the overlay icon for this taskbar button.
     *
     * @see #clearOverlayIcon()
     *
     * @param icon The icon.
     */
    public void setOverlayIcon(ImageIcon icon) {
        setOverlayIcon(icon.getImage());
    }

    /**
     * Sets the overlay icon for this taskbar button.
     *
     * @see #clearOverlayIcon()
     *
     * @param icon The image.
     */
    public void setOverlayIcon(Image icon) {
        // Convert the image to a buffered image
        BufferedImage buffered = new BufferedImage(icon.getWidth(null), icon.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        // The image must already be loaded, since getWidth(null) and getHeight(null) return -1
        // otherwise. Drawing into the TYPE_INT_ARGB buffer turns any Image into a BufferedImage
        // that keeps alpha.
        Graphics g = buffered.getGraphics();
        g.drawImage(icon, 0, 0, null);

        setOverlayIcon(buffered);
    }

    /**
     * Sets the overlay icon for this taskbar button.
     *
     * @see #clearOverlayIcon()
     *
     * @param buffered The image.
     */
    public void setOverlayIcon(BufferedImage buffered) {
        // Check if the object is valid
        if (handle == 0) {
            // After dispose() the call is ignored.
            return;
        }

        // The icon is passed on as a file path, so it is written to a temporary file first. An
        // IOException is logged, not thrown.
        try {
            // Create a temp file
            File f = File.createTempFile(new ObfuscatedString(new long[]{8337424639110594136L, 1948964950145326772L}).toString(),
                    new ObfuscatedString(new long[]{6872605240516674488L, -3028505223643784872L}).toString());

            try {
                // Save the icon to the file
                ICOEncoder.write(buffered, f);

                // Set the icon from the file
                Bridge.getInstance().TaskbarButton_setOverlayIconFile(handle, this, f.getAbsolutePath());
            } finally {
                // Delete temp file
                f.delete();
            }
        } catch (IOException ex) {
            Logger.getLogger(TaskbarButton.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Clears the overlay icon.
     *
     * @see #setOverlayIcon(javax.swing.ImageIcon)
     * @see #setOverlayIcon(java.awt.Image)
     * @see #setOverlayIcon(java.awt.image.BufferedImage)
     */
    public void clearOverlayIcon() {
        // Check if the object is valid
        if (handle == 0) {
            return;
        }

        // Clear the icon
        Bridge.getInstance().TaskbarButton_clearOverlayIcon(handle, this);
    }

    /**
     * Gets the progress bar associated with this taskbar button.
     *
     * @return A TaskbarProgressBar object.
     */
    public TaskbarProgressBar getProgressBar() {
        if (progressBar == null) {
            // Only a non-zero handle is cached. A zero result leaves the field null, so the next
            // call asks again.
            long pbHandle = Bridge.getInstance().TaskbarButton_progressBar(handle, this);

            progressBar = (pbHandle == 0) ? null : new TaskbarProgressBar(pbHandle, false);
        }

        return progressBar;
    }

    public TabbedThumbnails getTabbedThumbnails() {
        if (thumbnails == null && handle != 0) {
            long tbHandle = Bridge.getInstance().TaskbarButton_tabbedThumbnails(handle);

            // Created once and then cached. Returns null when the button is released before the
            // first call.
            thumbnails = new TabbedThumbnails(tbHandle);
        }

        return thumbnails;
    }

    public Thumbnail getThumbnail() {
        if (thumbnail == null && handle != 0) {
            // The thumbnail is bound to the top-level container, not to the component given to the
            // constructor.
            thumbnail = new Thumbnail(getParent());

            long thumbnailHandle = Bridge.getInstance().TaskbarButton_thumbnail(handle);

            // The handle is set after construction because the constructor takes only the
            // component.
            thumbnail.setHandle(thumbnailHandle);
        }
        return thumbnail;
    }

    public ThumbnailToolBar getThumbnailToolBar() {
        if (toolBar == null && handle != 0) {
            long tbHandle = Bridge.getInstance().TaskbarButton_thumbnailToolBar(handle);

            toolBar = new ThumbnailToolBar(tbHandle);
        }

        return toolBar;
    }

    private synchronized void release() {
        if (handle == 0) {
            //already released
        } else {
            // A handle not created here is only forgotten, never deleted. owned is cleared before
            // the delete so it cannot run twice.
            if (owned) { //delete only when created here
                owned = false;
                Bridge.getInstance().delete_TaskbarButton(handle);
            }

            handle = 0;
        }
    }
}
