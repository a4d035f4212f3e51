/*
 * Holds one window's stored settings plus runtime objects (icon, launch intent, layout params),
 * with a getter and setter for each field. The integer constants are the values kept in the type
 * and icon-mode fields. The tests read type 0 from the base row and compare icon_flg against the
 * mode constants. initForInsert gives a fresh object the defaults of a new row.
 */
package net.drarivel.fs2.window;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import net.drarivel.fs2.service.MotherService1;

/**
 * One row of the windows table, as MotherWindow, ChildWindow and the list fragments read and
 * write it.
 */
public class WindowConfig {
    /**
     * Values of type: the tests find 0 on each group's base row, and 1 on a registered app's
     * window.
     */
    public static final int WINDOW_TYPE_MOTHER = 0;
    public static final int WINDOW_TYPE_APP = 1;
    public static final int WINDOW_TYPE_URL = 2;
    public static final int WINDOW_TYPE_SHORTCUT = 3;

    /**
     * Values of iconFlg. Because 0 is also Java's default, a new row that never sets it starts in
     * background mode.
     */
    public static final int WINDOW_BG_MODE = 0;
    public static final int WINDOW_ICON_MODE = 1;

    private int key;
    private int type;
    private int x;
    private int y;
    /**
     * Window width. The tests read 172 for a new app row and 256 after the Largest size is picked.
     */
    private int wight;
    private int height;
    private int fixFlg;
    private int iconFlg;
    private int dispFlg;
    private int groupID;
    private int bgColor;
    private int textColor;
    /**
     * Opacity as a fraction: the edit menu shows 0.8 as 80%, and picking 30% stores 0.3.
     */
    private double alpha;
    private String name;
    private String url;
    private String packageName;
    private String className;
    private Drawable icon;
    private Intent myIntent;
    private WindowManager.LayoutParams params;

    /**
     * Fills what a new row needs and its inserting callers leave unset: the schema's defaults,
     * the base row's colours, group 1 and shown.
     */
    public void initForInsert() {
        // Leaves key, type, x, y, fixFlg, iconFlg, icon, myIntent and params untouched, so a
        // caller can set type or position before or after this call.
        name = "";
        url = "";
        packageName = "";
        className = "";
        wight = 172;
        height = 172;
        alpha = 0.8;
        bgColor = Color.BLACK;
        textColor = Color.WHITE;
        // The tests find group 1 on a newly registered app.
        groupID = MotherService1.ID;
        // 1 means shown; HelpersTest counts a row set to 0 as hidden.
        dispFlg = 1;
    }

    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWight() { return wight; }
    public void setWight(int wight) { this.wight = wight; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getFixFlg() { return fixFlg; }
    public void setFixFlg(int fixFlg) { this.fixFlg = fixFlg; }
    public int getIconFlg() { return iconFlg; }
    public void setIconFlg(int iconFlg) { this.iconFlg = iconFlg; }
    public int getDispFlg() { return dispFlg; }
    public void setDispFlg(int dispFlg) { this.dispFlg = dispFlg; }
    public int getGroupID() { return groupID; }
    public void setGroupID(int groupID) { this.groupID = groupID; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public double getAlpha() { return alpha; }
    public void setAlpha(double alpha) { this.alpha = alpha; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public Intent getMyIntent() { return myIntent; }
    public void setMyIntent(Intent myIntent) { this.myIntent = myIntent; }
    public WindowManager.LayoutParams getParams() { return params; }
    public void setParams(WindowManager.LayoutParams params) { this.params = params; }
}
