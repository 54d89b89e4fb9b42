/*
 * Wraps a native progress-bar handle, obtained from TaskbarButton.getProgressBar, and forwards
 * reads and writes of minimum, maximum, value and state to Bridge together with this object. Every
 * accessor checks the handle first: once it is 0, getters return 0 or ProgressState.NONE and
 * setters do nothing. release, run from finalize, zeroes the handle and asks Bridge to delete the
 * native object only when the owned flag is set.
 */
package com.velmera.j7goodies;

public class TaskbarProgressBar {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private long handle;
    private boolean owned = false;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    TaskbarProgressBar(long id, boolean owned) {
        handle = id;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * Synchronized so concurrent calls see the handle cleared once; owned is cleared before the
     * delete call, so a second release never deletes again.
     */
    private synchronized void release() {
        if (handle == 0) {
            //already released
        } else {
            if (owned) { //delete only when created here
                owned = false;
                Bridge.getInstance().delete_TaskbarProgressBar(handle);
            }

            handle = 0;
        }
    }

    public long getMaximum() {
        if (handle == 0) {
            return 0;
        }

        return Bridge.getInstance().TaskbarProgressBar_maximum(handle, this);
    }

    public long getMinimum() {
        if (handle == 0) {
            return 0;
        }

        return Bridge.getInstance().TaskbarProgressBar_minimum(handle, this);
    }

    public long getValue() {
        if (handle == 0) {
            return 0;
        }

        return Bridge.getInstance().TaskbarProgressBar_value(handle, this);
    }

    public ProgressState getProgressState() {
        if (handle == 0) {
            return ProgressState.NONE;
        }

        // The native state is an integer code; the switch maps 0, 1, 2, 4 and 8 to NONE,
        // INDETERMINATE, NORMAL, ERROR and PAUSED, and any other code falls through to NONE.
        int result = Bridge.getInstance().TaskbarProgressBar_state(handle, this);

        switch (result) {
            case 0:
                return ProgressState.NONE;

            case 1:
                return ProgressState.INDETERMINATE;

            case 2:
                return ProgressState.NORMAL;

            case 4:
                return ProgressState.ERROR;

            case 8:
                return ProgressState.PAUSED;
        }

        return ProgressState.NONE;
    }

    public void setProgressState(ProgressState state) {
        // Check if the object is valid
        if (handle != 0) {
            int value;

            // Inverse of the mapping in getProgressState, so a state written here reads back as
            // the same constant; for example PAUSED is sent as 8, and 8 maps back to PAUSED.
            switch (state) {
                case NONE:
                    value = 0;
                    break;

                case INDETERMINATE:
                    value = 1;
                    break;

                case NORMAL:
                    value = 2;
                    break;

                case PAUSED:
                    value = 8;
                    break;

                case ERROR:
                    value = 4;
                    break;

                default:
                    value = 0;
                    break;
            }

            Bridge.getInstance().TaskbarProgressBar_setState(handle, this, value);
        }
    }

    /**
     * No range check is made here; the value goes to Bridge as given.
     */
    public void setMaximum(long value) {
        if (handle != 0) {
            Bridge.getInstance().TaskbarProgressBar_setMaximum(handle, this, value);
        }
    }

    public void setMinimum(long value) {
        if (handle != 0) {
            Bridge.getInstance().TaskbarProgressBar_setMinimum(handle, this, value);
        }
    }

    public void setValue(long value) {
        if (handle != 0) {
            Bridge.getInstance().TaskbarProgressBar_setValue(handle, this, value);
        }
    }
}
