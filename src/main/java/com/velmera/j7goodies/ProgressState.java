package com.velmera.j7goodies;

/**
 * The states of a taskbar button's progress bar.
 */
public enum ProgressState {
    NONE, INDETERMINATE, NORMAL, ERROR, PAUSED
}
