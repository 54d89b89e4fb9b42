/*
 * Declares the native methods that the package's wrapper classes call, and loads the native
 * library they need when the class initializes. The static initializer copies a bundled resource
 * into a temporary file and loads it; if that throws UnsatisfiedLinkError, it tries a second name.
 * The path of the copied file is kept in libraryPath so deleteLibrary can remove it later. Removal
 * is attempted through deleteOnExit, a shutdown hook and finalize. Callers reach the natives only
 * through getInstance.
 */
package com.velmera.j7goodies;

import de.schlichtherle.util.ObfuscatedString;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Bridge {

    native String AppUserModel_currentProcessId();
    native boolean AppUserModel_setCurrentProcessId( String appId );

    /**
     * Each takes a long native handle together with the Java wrapper object it belongs to.
     */
    native int     TaskbarProgressBar_state( long bar, TaskbarProgressBar j );
    native void    TaskbarProgressBar_setState( long bar, TaskbarProgressBar j, int newState );
    native long    TaskbarProgressBar_minimum( long bar, TaskbarProgressBar j );
    native long    TaskbarProgressBar_maximum( long bar, TaskbarProgressBar j );
    native long    TaskbarProgressBar_value( long bar, TaskbarProgressBar j );
    native void    TaskbarProgressBar_setMinimum( long bar, TaskbarProgressBar j, long minimum );
    native void    TaskbarProgressBar_setMaximum( long bar, TaskbarProgressBar j, long maximum );
    native void    TaskbarProgressBar_setValue( long bar, TaskbarProgressBar j, long value );
    native void    delete_TaskbarProgressBar( long bar );

    native long    new_TaskbarButton( long window );
    native void    delete_TaskbarButton( long handle );
    native void    TaskbarButton_setFullscreenWindow( long handle, TaskbarButton j, boolean fullscreen );
    native long    TaskbarButton_progressBar( long handle, TaskbarButton j );
    native boolean TaskbarButton_isSupported();
    native void    TaskbarButton_setOverlayIconFile( long handle, TaskbarButton j, String fileName );
    native void    TaskbarButton_clearOverlayIcon( long handle, TaskbarButton j );
    native long    TaskbarButton_thumbnailToolBar( long handle );
    native long    TaskbarButton_thumbnail( long handle );
    native long    TaskbarButton_tabbedThumbnails( long handle );

    native boolean ThumbnailToolBar_isVisible( long bar );
    native int     ThumbnailToolBar_iconSize();
    native void    ThumbnailToolBar_create( long bar, Object toolBar, Object[] buttons );
    native void    ThumbnailToolBar_update( long bar, Object[] buttons );

    native void    Thumbnail_setTitle( long handle, String title );
    native void    Thumbnail_setTooltip( long handle, String tooltip );
    native void    Thumbnail_setIconFile( long handle, String fileName );
    native void    Thumbnail_setClip( long handle, int left, int top, int right, int bottom );

    native void    Thumbnail_sendLivePreviewFile( long handle, String fileName,
                                                  int offsetX, int offsetY );
    native void    Thumbnail_sendIconicThumbnailFile( long handle, String fileName );
    native void    Thumbnail_invalidate( long handle );
    native void    Thumbnail_markAsActive( long handle );

    native long    TabbedThumbnails_addTab( long handle, Object component,
                                            Object thumbnail );
    native void    TabbedThumbnails_removeTab( long handle, Object component );


    native boolean WindowStore_setAppUserModelID( long window, String appId );
    native boolean WindowStore_setRelaunchCommand( long window, String cmd );
    native boolean WindowStore_setRelaunchDisplayName( long window, String name );
    native boolean WindowStore_setRelaunchIcon( long window, String fileName );
    native boolean WindowStore_setPreventPinning( long window, boolean prevent );

    /**
     * The handles returned by new_DestinationList and new_JumpList are what
     * DestinationList.release and JumpList.release pass back to the matching delete_ methods.
     */
    native long    new_DestinationList();
    native void    delete_DestinationList( long handle );
    native void    DestinationList_addTask( long handle, String path, String args,
                                            String iconPath, String userTitle,
                                            int index, String description );
    native void    DestinationList_addFile( long handle, String filePath );
    native void    DestinationList_addShortcut( long handle, Shortcut item );
    native void    DestinationList_addSeparator( long handle );

    native long    new_JumpList();
    native void    delete_JumpList( long handle );
    native void    JumpList_appendTasks( long l_handle, long dl_handle );
    native void    JumpList_appendCustomCategory( long l_handle, String title,
                                                  long dl_handle );
    native void    JumpList_appendFrequentCategory( long handle );
    native void    JumpList_appendRecentCategory( long handle );
    native void    JumpList_setAppId( long l_handle, String  appId );
    native void    JumpList_reportFileUsage( long l_handle, String filePath );
    native void    JumpList_reportLinkUsage( long l_handle, Shortcut shortcut );
    native void    JumpList_removeTasksAndCustomCategories( long handle );
    native void    JumpList_removeFrequentAndRecentDestinations( long handle );
    native boolean JumpList_removeDestination( long handle, String path );
    native boolean JumpList_removeDestinationLink( long handle, Shortcut shortcut );
    /**
     * These return Object; JumpList.toList casts a non-null result to ArrayList and turns null
     * into an empty list.
     */
    native Object  JumpList_frequentDestinations( long handle );
    native Object  JumpList_recentDestinations( long handle );
    native Object  JumpList_userRemovedDestinations( long handle );
    native void    JumpList_save( long handle );
    native void    JumpList_abort( long handle );
    native void    JumpList_removeAll( long handle );


    native long    getWindowHandle( Component window );


    private Bridge() {}

    /**
     * Synchronized so that concurrent first calls cannot create two instances. By the time this
     * static method runs, the static initializer has already loaded the library.
     */
    static synchronized Bridge getInstance() {
        if ( instance == null )
            instance = new Bridge();
        return instance;
    }

    /**
     * Runs only while the singleton field is still set: it clears the field, then tries
     * deleteLibrary. A failed delete is ignored here and left to the shutdown hook and
     * deleteOnExit.
     */
    public void finalize() throws Throwable {
        super.finalize();
        if ( instance != null ) {
            instance = null;
            deleteLibrary();
        }
    }

    // Shutdown hook: if the extracted library cannot be deleted in this VM,
    // starts a helper VM running this class's main to delete it.
    static class DeleteLibraryThread extends Thread {
        public DeleteLibraryThread( File file ) {
            this.file = file;
        }

        public void run() {
            // These four texts are built at run time from long arrays and, together with two
            // system property lookups, form the helper command below.
            String javaHomeProperty = new ObfuscatedString(new long[]{-703107934012633634L, 5251995997020098344L, 2682356312623208803L}).toString();
            String javaLauncher = new ObfuscatedString(new long[]{-8541083083078282091L, -2369576455082680790L, 3939486659808624946L}).toString();
            String classPathOption = new ObfuscatedString(new long[]{8418171346996693537L, -6210689355697906284L}).toString();
            String classPathProperty = new ObfuscatedString(new long[]{-8827009503988980497L, 936937712050819359L, -2347347855251944313L}).toString();
            // The helper process is started only when deleteLibrary returns false.
            if ( !Bridge.deleteLibrary() )
                try {
                    // The command elements, in order, are: a property value with javaLauncher
                    // appended, classPathOption, the value of the property named by
                    // classPathProperty, this nested class's name, and the file's absolute path,
                    // which is the one argument main expects.
                    Runtime.getRuntime().exec( new String[]{
                        System.getProperty( javaHomeProperty ) + javaLauncher, classPathOption,
                        System.getProperty( classPathProperty ),
                        getClass().getName(), file.getAbsolutePath()
                    } );
                } catch ( IOException e ) {
                    // If the helper cannot be started, the error is only printed and the file may
                    // remain.
                    e.printStackTrace();
                }
        }

        public static void main( String args[] ) {
            // Any argument count other than one skips deletion and exits at once.
            if ( args.length == 1 ) {
                File file = new File( args[0] );
                if ( file.exists() ) {
                    // Retries every 10 ms until 5000 ms have passed, which is about 500 attempts.
                    // The loop also stops once the file no longer exists, even if this process's
                    // own delete failed.
                    long start = System.currentTimeMillis();
                    do {
                        if ( file.delete() || !file.exists() )
                            break;
                        try {
                            Thread.sleep( 10L );
                        } catch ( InterruptedException e ) {
                        }
                    } while ( System.currentTimeMillis() - start <= 5000L );
                }
            }
            System.exit( 0 );
        }

        private final File file;
    }

    /**
     * Copies the resource found through Bridge.class under resourceFolder plus libName into a new
     * temporary file, then loads that file. A missing resource raises UnsatisfiedLinkError
     * formatted with missingFormat, and that error is what lets the static initializer fall back
     * to its second name.
     */
    private static void load( String libName ) {
        String resourceFolder = new ObfuscatedString(new long[]{-6779128587309427325L, -8555176462542264053L}).toString();
        String missingFormat = new ObfuscatedString(new long[]{4443811168455946918L, -8689639315749985223L, -3266980642684757640L, -7841289965160532304L, 5344955342712896414L}).toString();

        InputStream in = Bridge.class.getResourceAsStream( resourceFolder + libName );
        if ( in == null )
            throw new UnsatisfiedLinkError( String.format( missingFormat, libName ) );
        File file = null;
        try {
            String prefix = new ObfuscatedString(new long[]{4451576402691454066L, 4663591081765361072L}).toString();
            String suffix = new ObfuscatedString(new long[]{5889586528528465448L, -5251235069452968330L}).toString();
            file = File.createTempFile( prefix, suffix );
            // Cleanup is registered before any bytes are written, so a partial file left by a
            // failed copy is also scheduled for removal.
            file.deleteOnExit();
            // The hook's own file is used only for the helper command; its in-process delete goes
            // through deleteLibrary and therefore acts on whatever libraryPath holds when the hook
            // runs.
            Runtime.getRuntime().addShutdownHook( new DeleteLibraryThread( file ) );
            // Copies in 4096-byte chunks until read returns a negative count, which marks the end
            // of the stream.
            byte buffer[] = new byte[4096];
            BufferedOutputStream out = null;
            try {
                out =
                    new BufferedOutputStream( new FileOutputStream( file ) );

                int count;
                while ( ( count = in.read( buffer ) ) >= 0 )
                    out.write( buffer, 0, count );

            } finally {
                // The output is closed in finally, so the file is also closed when a write throws.
                if ( out != null )
                    out.close();
            }
            
            // The assignment is evaluated before System.load runs, so the path is recorded even if
            // loading then throws, and a later load overwrites it.
            System.load( libraryPath = file.toString() );
        } catch ( IOException e ) {
            String message;
            // file is still null only if createTempFile itself threw; otherwise the message ends
            // with the temporary file's path.
            if ( file == null )
                message = new ObfuscatedString( new long[]{1092945379464779330L, 6260358930969180246L,
                                          1740940707110799264L, 999002166406961002L,
                                          -6453524442760050828L} ).toString();
            else
                message = new ObfuscatedString( new long[]{-1422361908233767012L, 5555076386599238578L,
                                          1027456346565529922L, -4856076244184491650L} ).toString() + file;
            // Rethrown as UnsatisfiedLinkError so that the static initializer's fallback treats
            // I/O failures the same way as a missing resource.
            throw new UnsatisfiedLinkError( message );
        } finally {
            try {
                // Closes the resource stream on every path after the null check; a failure to
                // close is ignored.
                in.close();
            } catch ( IOException e ) {
            }
        }
    }

    /**
     * Returns true when no path is recorded or the delete succeeded, and clears libraryPath so
     * repeat calls do nothing. Returns false and keeps the path when File.delete fails.
     */
    private static boolean deleteLibrary() {
        if ( libraryPath == null )
            return true;
        File file = new File( libraryPath );
        if ( file.delete() ) {
            libraryPath = null;
            return true;
        }
        return false;
    }

    /**
     * Set by load. Null means either no library has been copied or it has already been deleted.
     */
    private static String libraryPath;

    static {
        // If the second load also throws, the UnsatisfiedLinkError escapes the initializer; Bridge
        // then fails to initialize and later uses of the class throw NoClassDefFoundError.
        try {
            // try the first library...
            //
            load( new ObfuscatedString( new long[]{ 2754171690818817168L, 6143945434553543276L,
                                             -8720226482329039970L, -7331323361395915513L} ).toString() );

        } catch ( UnsatisfiedLinkError e ) {
            // ...and fall back to the second one
            //
            load( new ObfuscatedString( new long[]{5933793183546809492L, -3946089346148934163L,
                                            4914709244489952963L, -3674691841400863960L} ).toString() );
        }
    }

    /**
     * Created lazily by getInstance and set back to null by finalize.
     */
    private static Bridge instance = null;

}
