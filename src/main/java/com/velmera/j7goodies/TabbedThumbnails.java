/*
 * Keeps the Java side of a native set of tabbed thumbnails: each added component gets a Thumbnail
 * whose native handle comes from the bridge, and the thumbnails are kept in the order they were
 * added. The first successful add installs a Swing RepaintManager wrapper that passes every call
 * to the previous manager. When a repainted or invalidated component has a tab, the wrapper queues
 * its thumbnail and posts a single event that invalidates all queued thumbnails on the event
 * queue. Activation and close events from every thumbnail go through one internal listener, which
 * passes them to all registered listeners.
 */
package com.velmera.j7goodies;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InvocationEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

public class TabbedThumbnails {

    /**
     * Package-private, so instances are created within the package and receive an existing native
     * handle.
     */
    TabbedThumbnails( long handle ) {
        this.handle = handle;
        internalListener = new InternalThumbnailListener();
        listeners = new ArrayList<>();
    }

    /**
     * Components are matched by identity, so adding the same component again returns the existing
     * Thumbnail and makes no native call.
     */
    public Thumbnail addTab( Component c ) {
        Thumbnail thumbnail = getThumbnail( c );
        if ( thumbnail != null )
            return thumbnail; // already added

        thumbnail = new Thumbnail( c );
        long thumbnailHandle = Bridge.getInstance().TabbedThumbnails_addTab( handle,
                c, thumbnail );
        // Only a nonzero handle counts as success, and the thumbnail is registered and listened to
        // only then, so a failed add changes no Java state.
        if ( thumbnailHandle != 0 ) {
            thumbnail.setHandle( thumbnailHandle );
            thumbnail.addThumbnailListener( internalListener );
            thumbnails.add( thumbnail );

            // if 'removeTab' was called, the repaint manager
            // might still be installed,
            // in this case no need to replace the repaint manager
            if ( repaintManager == null ) {
                // Wraps whichever manager is current at this point, so the earlier repaint manager
                // keeps doing the real painting underneath.
                repaintManager = new ThumbnailRepaintManager( RepaintManager.currentManager( c ) );
                RepaintManager.setCurrentManager( repaintManager );
            }
        } else
            throw new RuntimeException( "Cannot add tab (C++ side)" );
        return thumbnail;
    }

    /**
     * Components without a tab are ignored. The Java entries are removed before the native call is
     * made.
     */
    public void removeTab( Component c ) {
        Thumbnail thumbnail = getThumbnail( c );
        if ( thumbnail != null ) {
            thumbnails.remove( thumbnail );
            thumbnail.removeThumbnailListener( internalListener );
            Bridge.getInstance().TabbedThumbnails_removeTab( handle, c );
        }
    }

    public int count() {
        return thumbnails.size();
    }

    /**
     * Linear identity search; the repaint manager calls it for every dirty-region or invalidation
     * report.
     */
    public Thumbnail getThumbnail( Component c ) {
        for ( Iterator<Thumbnail> i = thumbnails.iterator(); i.hasNext(); ) {
            Thumbnail t = i.next();
            if ( t.getComponent() == c )
                return t;
        }
        return null;
    }

    /**
     * Indexes follow addition order with removed tabs closed up: after adding A, B and C and
     * removing B, index 1 is C.
     */
    public Thumbnail getThumbnail( int index ) {
        if ( index < 0 || index >= thumbnails.size() )
            throw new IndexOutOfBoundsException();
        return thumbnails.get( index );
    }

    /**
     * Listeners are kept in a plain ArrayList, so duplicates are allowed and a listener added
     * twice is notified twice per event.
     */
    public void addThumbnailListener( ThumbnailListener listener ) {
        if ( listener == null )
            throw new IllegalArgumentException( "null listener" );

        listeners.add( listener );
    }

    public void removeThumbnailListener( ThumbnailListener listener ) {
        if ( listener == null )
            throw new IllegalArgumentException( "null listener" );

        listeners.remove( listener );
    }

    // Forwards everything to the previous repaint manager and, for
    // components that have a tab, schedules a thumbnail invalidation.
    class ThumbnailRepaintManager extends RepaintManager {


        /**
         * Takes the pending list under the lock and invalidates outside it. A thumbnail reported
         * several times before this runs is invalidated once per report.
         */
        public void invalidateThumbnails() {
            List<Thumbnail> t;
            synchronized ( this ) {
                if ( pendingThumbnails == null )
                    return;
                t = pendingThumbnails;
                pendingThumbnails = null;
            }

            for ( int i = 0, s = t.size(); i < s; i++ )
                t.get( i ).invalidate();
        }

        /**
         * Null means the component has no tab, and nothing is queued.
         */
        private synchronized void addPending( Thumbnail thumbnail ) {
            if ( thumbnail == null )
                return;

            if ( pendingThumbnails == null )
                pendingThumbnails = new ArrayList<>();

            pendingThumbnails.add( thumbnail );

            // Only the first add since the last run posts an event; markPending stays true until
            // run clears it, so a burst of repaints produces one InvocationEvent.
            if ( invalidateRunnable.markPending() )
                Toolkit.getDefaultToolkit().getSystemEventQueue()
                .postEvent( new InvocationEvent( this, invalidateRunnable ) );
        }


        ThumbnailRepaintManager( RepaintManager delegate ) {
            this.delegate = delegate;
            invalidateRunnable = new InvalidateThumbnailRunnable();
        }

        /**
         * Each of these notifying overrides calls the delegate first, then queues the component's
         * thumbnail if it has one.
         */
        public void addDirtyRegion( JComponent c, int x, int y, int w, int h ) {
            delegate.addDirtyRegion( c, x, y, w, h );
            addPending( owner.getThumbnail( c ) );
        }

        public void addDirtyRegion( Applet p, int x, int y, int w, int h ) {
            delegate.addDirtyRegion( p, x, y, w, h );
            addPending( owner.getThumbnail( p ) );
        }

        public void addDirtyRegion( Window w, int x, int y, int width, int height ) {
            delegate.addDirtyRegion( w, x, y, width, height );
            addPending( owner.getThumbnail( w ) );
        }

        public void addInvalidComponent( JComponent jc ) {
            delegate.addInvalidComponent( jc );
            addPending( owner.getThumbnail( jc ) );
        }

        public void markCompletelyDirty( JComponent jc ) {
            delegate.markCompletelyDirty( jc );
            addPending( owner.getThumbnail( jc ) );
        }



        /**
         * The remaining overrides only forward, so painting and buffering stay with the previous
         * manager.
         */
        public Rectangle getDirtyRegion( JComponent c ) {
            return delegate.getDirtyRegion( c );
        }

        public Dimension getDoubleBufferMaximumSize() {
            return delegate.getDoubleBufferMaximumSize();
        }

        public Image getOffscreenBuffer( Component c, int proposedWidth,
                                         int proposedHeight ) {
            return delegate.getOffscreenBuffer( c, proposedWidth, proposedHeight );
        }

        public Image getVolatileOffscreenBuffer( Component c, int proposedWidth,
                int proposedHeight ) {
            return delegate.getVolatileOffscreenBuffer( c, proposedWidth, proposedHeight );
        }

        public boolean isCompletelyDirty( JComponent jc ) {
            return delegate.isCompletelyDirty( jc );
        }

        public boolean isDoubleBufferingEnabled() {
            return delegate.isDoubleBufferingEnabled();
        }

        public void markCompletelyClean( JComponent jc ) {
            delegate.markCompletelyClean( jc );
        }

        public void paintDirtyRegions() {
            delegate.paintDirtyRegions();
        }

        public void removeInvalidComponent( JComponent jc ) {
            delegate.removeInvalidComponent( jc );
        }

        public void setDoubleBufferingEnabled( boolean doubleBufferingEnabled ) {
            delegate.setDoubleBufferingEnabled( doubleBufferingEnabled );
        }

        public void setDoubleBufferMaximumSize( Dimension d ) {
            delegate.setDoubleBufferMaximumSize( d );
        }

        public void validateInvalidComponents() {
            delegate.validateInvalidComponents();
        }

        private RepaintManager delegate;
        private InvalidateThumbnailRunnable invalidateRunnable;
        private List<Thumbnail> pendingThumbnails;

        class InvalidateThumbnailRunnable implements Runnable {
            public void run() {
                // pending is cleared before invalidating, so a repaint that arrives during
                // invalidation posts a new event instead of being dropped.
                synchronized ( this ) {
                    pending = false;
                }
                ThumbnailRepaintManager.this.invalidateThumbnails();
            }

            public synchronized boolean markPending() {
                if ( !pending ) {
                    pending = true;
                    return true;
                } else {
                    return false;
                }
            }

            private boolean pending;
        }
        /**
         * The enclosing TabbedThumbnails, whose thumbnail list the notifying overrides search.
         */
        private TabbedThumbnails owner = TabbedThumbnails.this;
    }

    class InternalThumbnailListener extends ThumbnailAdapter {

        /**
         * Both callbacks deliver to the registered listeners in registration order.
         */
        public void thumbnailActivated( ThumbnailEvent e ) {
            for ( Iterator<ThumbnailListener> i = owner.listeners.iterator(); i.hasNext(); ) {
                ThumbnailListener l = i.next();
                l.thumbnailActivated( e );
            }
        }

        public void closeRequested( ThumbnailEvent e ) {
            for ( Iterator<ThumbnailListener> i = owner.listeners.iterator(); i.hasNext(); ) {
                ThumbnailListener l = i.next();
                l.closeRequested( e );
            }
        }

        private TabbedThumbnails owner = TabbedThumbnails.this;
    }

    /**
     * The native handle sent with every add and remove; it does not change after construction.
     */
    private long handle;
    // Copied on each change, so a repaint on another thread can scan it while a tab is added or removed.
    private CopyOnWriteArrayList<Thumbnail> thumbnails = new CopyOnWriteArrayList<>();
    /**
     * Null until the first successful addTab; it is never reset here.
     */
    private ThumbnailRepaintManager repaintManager;
    private InternalThumbnailListener internalListener;
    private ArrayList<ThumbnailListener> listeners;

}
