/*
 * Holder pairing an app's display name and icon with a package name and a class name; every field
 * is public and mutable.
 */
package net.drarivel.fs2.common;

import android.graphics.drawable.Drawable;

public class IntentData {
    public String name;
    public Drawable appIcon;
    public String packageName;
    public String className;

    public IntentData(Drawable appIcon, String name, String packageName, String className) {
        this.appIcon = appIcon;
        this.name = name;
        this.packageName = packageName;
        this.className = className;
    }
}
