// Stand-in for the Kongzue DialogV3 library's DialogSettings (not served here): the global settings
// the app changes for every dialog shown afterwards.
package com.kongzue.dialog.util;

public class DialogSettings {

    /** Whether dialogs shown from now on can be cancelled with back or a touch outside. */
    public static boolean cancelable = true;
}
