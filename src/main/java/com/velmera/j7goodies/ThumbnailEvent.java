package com.velmera.j7goodies;

import java.util.EventObject;

/**
 * An event whose source is the Thumbnail that the shell asked.
 */
public class ThumbnailEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException on a null source; getSource gives back this
     * Thumbnail for listeners to cast.
     */
    public ThumbnailEvent(Thumbnail source) {
        super(source);
    }
}
