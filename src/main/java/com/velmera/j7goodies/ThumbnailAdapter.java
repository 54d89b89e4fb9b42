/*
 * Gives each ThumbnailListener callback an empty body, so a subclass overrides only the requests
 * it handles and ignores the rest.
 */
package com.velmera.j7goodies;

/**
 * Empty implementations of every ThumbnailListener method.
 */
public abstract class ThumbnailAdapter implements ThumbnailListener {

    public void iconicThumbnailRequested(ThumbnailEvent e, int width, int height) {
    }

    public void livePreviewRequested(ThumbnailEvent e) {
    }

    public void thumbnailActivated(ThumbnailEvent e) {
    }

    public void closeRequested(ThumbnailEvent e) {
    }
}
