package com.velmera.j7goodies;

/**
 * Automatic renders the thumbnail's component when the shell asks for an image; Manual asks the
 * thumbnail's listeners instead.
 */
public enum RenderingPolicy {
    /**
     * With Manual, a request sends no image by itself; a listener has to call the send methods.
     */
    Automatic, Manual
}
