/*
 * Holds the icon, name, class name, package name and URL of one entry, all set once through the
 * constructor.
 */
package net.drarivel.fs2;

import android.graphics.drawable.Drawable;

class UrlData {

    public UrlData(Drawable appIcon, String name, String className, String packageName, String url){
        this.appIcon = appIcon;
        this.name = name;
        this.className = className;
        this.packageName = packageName;
        this.url = url;
    }

    Drawable appIcon;
    String name;
    String className;
    String packageName;
    String url;
}
