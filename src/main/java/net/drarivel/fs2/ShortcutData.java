package net.drarivel.fs2;

import android.graphics.drawable.Drawable;

/**
 * One row of the shortcut list: the same fields as UrlData, the URL holding the shortcut's intent
 * as a URI.
 */
class ShortcutData extends UrlData {

    public ShortcutData(Drawable appIcon, String name, String className, String packageName, String url) {
        super(appIcon, name, className, packageName, url);
    }
}
