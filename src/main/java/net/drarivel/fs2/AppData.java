/*
 * Holds one list entry's icon, label and package name; the trailing list entry has all three null.
 */
package net.drarivel.fs2;

import android.graphics.drawable.Drawable;

class AppData {
    Drawable appIcon;
    String name;
    String packageName;

    public AppData(Drawable appIcon, String name, String packageName) {
        this.appIcon = appIcon;
        this.name = name;
        this.packageName = packageName;
    }
}
