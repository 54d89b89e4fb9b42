/*
 * Static entry points that read or set the process-wide application ID through the shared Bridge
 * instance.
 */
package com.velmera.j7goodies;

public class AppUserModelId {

    public static String getCurrentProcessId() {
        return Bridge.getInstance().AppUserModel_currentProcessId();
    }


    public static boolean setCurrentProcessId( String appId ) {
        return Bridge.getInstance().AppUserModel_setCurrentProcessId( appId );
    }

}
