/*
 * Represents one taskbar thumbnail backed by a native handle that is set after construction
 * through setHandle, as TaskbarButton.getThumbnail does. Setters for clip, icon, title and tool
 * tip push values to Bridge; icons and rendered images go through a temporary file that is deleted
 * once the native call returns. Native code calls the private request methods, which move work
 * onto the AWT event thread and either render the component themselves or, under the Manual
 * rendering policy, hand the request to registered listeners, who then call sendIconicThumbnail or
 * sendLivePreview.
 */
package com.velmera.j7goodies;

import de.schlichtherle.util.ObfuscatedString;
import net.sf.image4j.codec.ico.ICOEncoder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class Thumbnail {

    /**
     * Zero until setHandle is called; the methods here pass it to Bridge as it stands.
     */
    private long handle;
    private Component component;
    private Icon icon;
    private String title;
    private String toolTip;
    private List<ThumbnailListener> listeners;
    private RenderingPolicy renderingPolicy;

    /**
     * Package-private; the component is the one painted for previews, and its location supplies
     * the default live-preview offset. The policy starts as Automatic.
     */
    Thumbnail(Component com) {
        handle = 0;
        component = com;

        renderingPolicy = RenderingPolicy.Automatic;
        listeners = new ArrayList<ThumbnailListener>();
    }

    final void setHandle(long handle) {
        this.handle = handle;
    }

    /**
     * Marks this tab as most visible.
     */
    public void markAsActive() {
        Bridge.getInstance().Thumbnail_markAsActive(handle);
    }

    public void invalidate() {
        Bridge.getInstance().Thumbnail_invalidate(handle);
    }

    /**
     * Sets the portion of the thumbnail that corresponds to a specific component.
     */
    public void setClip(Component com) {
        // The location is relative to the enclosing JRootPane, so the clip is expressed in
        // root-pane coordinates.
        Point loc = ThumbnailHelper.getComponentLocation(com);
        Dimension dim = com.getSize();

        setClip(new Rectangle(loc, dim));
    }

    /**
     * Sets the portion of the thumbnail that corresponds to a specific region.
     */
    public void setClip(Rectangle rect) {
        if (rect == null) {
            rect = new Rectangle(0, 0, 0, 0);
        }

        // Converts x, y, width, height to left, top, right, bottom edges: a rectangle at (10, 20)
        // sized 100 by 50 is sent as 10, 20, 110, 70. A null rectangle is sent as all zeros.
        Bridge.getInstance().Thumbnail_setClip(handle, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        // The icon is stored before the null check, so passing null updates getIcon but sends
        // nothing to Bridge.
        this.icon = icon;

        if (icon == null) {
            return;
        }

        try {
            File f = File.createTempFile(
                    new ObfuscatedString(new long[]{8699237115045652572L, -6739126318251648099L}).toString(),
                    new ObfuscatedString(new long[]{-8957736635356033182L, 7722462906566922456L}).toString());
            try {
                // The icon is rasterized and written in ICO form because Bridge takes the icon as
                // a file path; the finally block deletes the file whether the write or the native
                // call succeeds or throws.
                BufferedImage buff = ThumbnailToolBar.toImage(icon);

                ICOEncoder.write(buff, f);

                Bridge.getInstance().Thumbnail_setIconFile(handle, f.getAbsolutePath());
            } finally {
                f.delete();
            }
        } catch (IOException ex) {
            Logger.getLogger(Thumbnail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;

        Bridge.getInstance().Thumbnail_setTitle(handle, title);
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;

        Bridge.getInstance().Thumbnail_setTooltip(handle, toolTip);
    }

    public Component getComponent() {
        return component;
    }

    public RenderingPolicy getRenderingPolicy() {
        return renderingPolicy;
    }

    public void setRenderingPolicy(RenderingPolicy renderingPolicy) {
        this.renderingPolicy = renderingPolicy;
    }

    public void addThumbnailListener(ThumbnailListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("null listener");
        }

        // Duplicate registrations are ignored, so each listener is notified at most once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeThumbnailListener(ThumbnailListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("null listener");
        }

        listeners.remove(listener);
    }

    public void sendIconicThumbnail(RenderedImage img) {
        try {
            String pref = new ObfuscatedString(new long[]{4593200065213117493L, -3780459975973313703L}).toString();
            String suff = new ObfuscatedString(new long[]{2162415592769282273L, -4829165597153442073L}).toString();
            String form = new ObfuscatedString(new long[]{-8104645321082243395L, 767332705037454897L}).toString();

            File tmpfile = File.createTempFile(pref, suff);
            String fname = tmpfile.getAbsolutePath();

            try {
                // An IOException from creating or writing the file is logged at SEVERE, and the
                // image is then not sent.
                ImageIO.write(img, form, tmpfile);

                Bridge.getInstance().Thumbnail_sendIconicThumbnailFile(handle, fname);
            } finally {
                tmpfile.delete();
            }
        } catch (IOException ex) {
            Logger.getLogger(Thumbnail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void sendIconicThumbnailScale(RenderedImage img, int maxWidth, int maxHeight) {
        BufferedImage buffered = null;

        // Other RenderedImage kinds are copied into a BufferedImage with a compatible raster, the
        // same color model and the source properties, because getScaledImage takes only a
        // BufferedImage.
        if (img instanceof BufferedImage) {
            buffered = (BufferedImage) img;
        } else {
            ColorModel cm = img.getColorModel();
            WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
            boolean alphaPremultiplied = cm.isAlphaPremultiplied();
            Hashtable properties = new Hashtable();
            String[] keys = img.getPropertyNames();

            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    properties.put(keys[i], img.getProperty(keys[i]));
                }
            }

            buffered = new BufferedImage(cm, raster, alphaPremultiplied, properties);

            img.copyData(raster);
        }

        // The target size keeps the source aspect ratio within maxWidth by maxHeight, using the
        // same fitting rule as ThumbnailHelper.computeThumbnailDimension.
        Dimension size = ThumbnailHelper.computeThumbnailDimension(img, maxWidth, maxHeight);

        sendIconicThumbnail(ThumbnailHelper.getScaledImage(buffered, size.width, size.height));
    }

    public void sendLivePreview(RenderedImage img) {
        // Without an explicit offset, the preview is placed at the component's position inside its
        // root pane.
        Point loc = ThumbnailHelper.getComponentLocation(component);

        sendLivePreview(img, loc.x, loc.y);
    }

    public void sendLivePreview(RenderedImage img, int offsetX, int offsetY) {
        try {
            String pref = new ObfuscatedString(new long[]{1031892389609335225L, -7526607898714949841L}).toString();
            String suff = new ObfuscatedString(new long[]{2162415592769282273L, -4829165597153442073L}).toString();
            String form = new ObfuscatedString(new long[]{-8104645321082243395L, 767332705037454897L}).toString();

            File tmpfile = File.createTempFile(pref, suff);
            String fname = tmpfile.getAbsolutePath();

            try {
                ImageIO.write(img, form, tmpfile);

                Bridge.getInstance().Thumbnail_sendLivePreviewFile(handle, fname, offsetX, offsetY);
            } finally {
                tmpfile.delete();
            }
        } catch (IOException ex) {
            Logger.getLogger(Thumbnail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Called from native code
    private void iconicThumbnailRequested(final int width, final int height) {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Under Manual policy, listeners get the requested width and height and must
                // render and send the image themselves; otherwise the component is painted, scaled
                // to fit and sent here.
                if (renderingPolicy == RenderingPolicy.Manual) {
                    ThumbnailEvent event = new ThumbnailEvent(Thumbnail.this);

                    for (ThumbnailListener listener : listeners) {
                        listener.iconicThumbnailRequested(event, width, height);
                    }

                    return;
                }

                BufferedImage img = ThumbnailHelper.renderComponentThumbnail(component, width, height);

                sendIconicThumbnail(img);
            }
        });
    }

    // Called from native code
    private void livePreviewRequested() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (renderingPolicy == RenderingPolicy.Manual) {
                    ThumbnailEvent event = new ThumbnailEvent(Thumbnail.this);

                    for (ThumbnailListener listener : listeners) {
                        listener.livePreviewRequested(event);
                    }

                    return;
                }

                // Automatic live preview paints the component at its full current size, with no
                // scaling.
                BufferedImage img = ThumbnailHelper.renderComponent(component);

                sendLivePreview(img);
            }
        });
    }

    /**
     * Runs on the event thread, so listeners receive activation on the same thread as the other
     * callbacks.
     */
    private void activated() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ThumbnailEvent event = new ThumbnailEvent(Thumbnail.this);

                for (ThumbnailListener listener : listeners) {
                    listener.thumbnailActivated(event);
                }
            }
        });
    }

    private void closeRequested() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ThumbnailEvent event = new ThumbnailEvent(Thumbnail.this);

                // Iterates over an array copy so a listener may remove itself or others while
                // being notified.
                for (ThumbnailListener listener : listeners.toArray(new ThumbnailListener[0])) {
                    listener.closeRequested(event);
                }
            }
        });
    }
}
