/*
 * Wraps a native destination list. The public constructor creates the list through the bridge, the
 * add methods append entries to it, and JumpList reads its handle through handleOf. The native
 * list is deleted at most once, when finalization calls release.
 */
package com.velmera.j7goodies;

public class DestinationList {

    private DestinationList( long handle, boolean owned ) {
        this.handle = handle;
    }

    /**
     * A null list maps to handle 0, and JumpList passes that value to the native append calls.
     */
    protected static long handleOf( DestinationList dl ) {
        return dl == null ? 0 : dl.handle;
    }

    protected void finalize() {
        release();
    }


    /**
     * Synchronized, and guarded by the handle and owned checks, so the native delete runs at most
     * once; after that, handle stays 0.
     */
    private synchronized void release() {
        if ( handle != 0 ) {
            if ( owned ) {
                owned = false;
                Bridge.getInstance().delete_DestinationList( handle );
            }
            handle = 0;
        }
    }


    public DestinationList() {
        this( Bridge.getInstance().new_DestinationList(), true );

    }

    public void addTask(
            String path,
            String args,
            String iconPath,
            String userTitle,
            int index,
            String description ) {
        Bridge.getInstance().DestinationList_addTask( handle, path, args,
                iconPath, userTitle, index, description );
    }

    public void addFile( String filePath ) {
        Bridge.getInstance().DestinationList_addFile( handle, filePath );
    }

    public void addShortcut( Shortcut item ) {
        Bridge.getInstance().DestinationList_addShortcut( handle, item );
    }

    public void addSeparator() {
        Bridge.getInstance().DestinationList_addSeparator( handle );
    }


    private long handle;
    private boolean owned = true;
}
