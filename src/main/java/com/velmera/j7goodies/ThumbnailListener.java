package com.velmera.j7goodies;

import java.util.EventListener;

/**
 * Receives what the shell asks of a thumbnail, on the event dispatch thread.
 */
public interface ThumbnailListener extends EventListener {

    /**
     * width and height are the most the shell will show, for example 200x200 in TaskbarTest.
     */
    void iconicThumbnailRequested(ThumbnailEvent e, int width, int height);

    void livePreviewRequested(ThumbnailEvent e);

    void thumbnailActivated(ThumbnailEvent e);

    void closeRequested(ThumbnailEvent e);
}
