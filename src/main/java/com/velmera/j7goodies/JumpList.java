/*
 * Wraps a native jump list that the public constructor creates and finalization deletes once. Each
 * method forwards its arguments, together with the handle, to the matching Bridge native, so any
 * effect of save or abort happens only on the native side. Task and custom categories take a
 * DestinationList, whose handle is read through DestinationList.handleOf.
 */
package com.velmera.j7goodies;

import java.util.ArrayList;

public class JumpList {

    private JumpList( long handle, boolean own ) {
        this.handle = handle;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }


    /**
     * Calls the native delete only while handle is nonzero and owned is true, then sets handle to
     * 0, so later calls do nothing.
     */
    private synchronized void release() {
        if ( handle != 0 ) {
            if ( owned ) {
                owned = false;
                Bridge.getInstance().delete_JumpList( handle );
            }
            handle = 0;
        }
    }


    public JumpList() {
        this( Bridge.getInstance().new_JumpList(), true );
    }


    public void save() {
        Bridge.getInstance().JumpList_save( handle );
    }

    public void abort() {
        Bridge.getInstance().JumpList_abort( handle );
    }

    public void removeAll() {
        Bridge.getInstance().JumpList_removeAll( handle );
    }


    /**
     * A null list is sent as handle 0.
     */
    public void appendTasks( DestinationList dl ) {
        Bridge.getInstance().JumpList_appendTasks( handle,
                                                   DestinationList.handleOf( dl ) );
    }

    public void appendCustomCategory( String title, DestinationList dl ) {
        Bridge.getInstance().JumpList_appendCustomCategory( handle, title,
                                                            DestinationList.handleOf( dl ) );
    }

    public void appendFrequentCategory() {
        Bridge.getInstance().JumpList_appendFrequentCategory( handle );
    }

    public void appendRecentCategory() {
        Bridge.getInstance().JumpList_appendRecentCategory( handle );
    }


    /**
     * Each getter returns the native ArrayList itself when it is non-null, or a new empty list
     * when the native call returns null.
     */
    public ArrayList getRecentDestinations() {
        Object dest = Bridge.getInstance().JumpList_recentDestinations( handle );
        return toList( dest );
    }

    public ArrayList getFrequentDestinations() {
        Object dest = Bridge.getInstance().JumpList_frequentDestinations( handle );
        return toList( dest );
    }

    public ArrayList getUserRemovedDestinations() {
        Object dest =
            Bridge.getInstance().JumpList_userRemovedDestinations( handle );
        return toList( dest );
    }


    private static ArrayList toList( Object dest ) {
        // Throws ClassCastException if the native side returns a non-null value that is not an
        // ArrayList.
        return dest == null ? new ArrayList() : ( ArrayList )dest;
    }


    public boolean removeDestination( String path ) {
        return Bridge.getInstance().JumpList_removeDestination( handle, path );
    }

    /**
     * The Shortcut overload goes to JumpList_removeDestinationLink rather than
     * JumpList_removeDestination; the boolean comes straight from the native call.
     */
    public boolean removeDestination( Shortcut item ) {
        return Bridge.getInstance().JumpList_removeDestinationLink( handle, item );
    }


    public void removeFrequentAndRecentDestinations() {
        Bridge.getInstance().JumpList_removeFrequentAndRecentDestinations( handle );
    }

    public void removeTasksAndCustomCategories() {
        Bridge.getInstance().JumpList_removeTasksAndCustomCategories( handle );
    }

    public void reportFileUsage( String path ) {
        Bridge.getInstance().JumpList_reportFileUsage( handle, path );
    }

    /**
     * Although it shares the name reportFileUsage, a Shortcut is reported through
     * JumpList_reportLinkUsage.
     */
    public void reportFileUsage( Shortcut dest ) {
        Bridge.getInstance().JumpList_reportLinkUsage( handle, dest );
    }

    public void setAppUserModelId( String appId ) {
        Bridge.getInstance().JumpList_setAppId( handle, appId );
    }


    private long handle;
    private boolean owned = true;
}
