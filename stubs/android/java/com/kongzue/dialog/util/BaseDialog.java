// Stand-in for the Kongzue DialogV3 library's BaseDialog (not served here): the dialog type that
// button listeners receive.
package com.kongzue.dialog.util;

public abstract class BaseDialog {
}
