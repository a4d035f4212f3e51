/*
 * Holds process-wide state as the Application object. It keeps a SQLite database that is reopened
 * when needed, one top-level View per mother id, the shared WindowManager and its LayoutParams,
 * and an external URL string. It also keeps two-level maps of child window configs and views. Both
 * outer maps are keyed by group id and start with one empty inner map for each of the six
 * MotherService IDs, so callers reach a child entry by group id, then child id.
 */
package net.drarivel.fs2.common;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.drarivel.fs2.service.MotherService1;
import net.drarivel.fs2.service.MotherService2;
import net.drarivel.fs2.service.MotherService3;
import net.drarivel.fs2.service.MotherService4;
import net.drarivel.fs2.service.MotherService5;
import net.drarivel.fs2.service.MotherService6;
import net.drarivel.fs2.window.WindowConfig;

public class Globals extends MultiDexApplication {
    private SQLiteDatabase sqliteDB;
    /**
     * Keyed by mother id. Because this is a ConcurrentHashMap, passing a null View to
     * setMotherWindowView throws NullPointerException rather than removing the entry.
     */
    private Map<Integer, View> motherWindowView = new ConcurrentHashMap<>();

    private WindowManager.LayoutParams params;
    private WindowManager windowManager;

    private static int OPTIONS_SPAN = 4;
    private boolean stop;

    /**
     * The outer key is a group id and the inner key is a child id. Both levels are concurrent
     * maps, so null keys or values are rejected with NullPointerException.
     */
    private Map<Integer, Map<Integer, WindowConfig>> groupWindowsConfigs = new ConcurrentHashMap<>();
    private Map<Integer, Map<Integer, View>> groupWindowsViews = new ConcurrentHashMap<>();

    private String extUrl = "";

    public Globals() {
        // Every group id used later must be registered here. The accessors below call get(groupId)
        // on the outer map and use the result without a null check, so an unknown id throws
        // NullPointerException.
        groupWindowsConfigs.put(MotherService1.ID, new ConcurrentHashMap<Integer, WindowConfig>());
        groupWindowsConfigs.put(MotherService2.ID, new ConcurrentHashMap<Integer, WindowConfig>());
        groupWindowsConfigs.put(MotherService3.ID, new ConcurrentHashMap<Integer, WindowConfig>());
        groupWindowsConfigs.put(MotherService4.ID, new ConcurrentHashMap<Integer, WindowConfig>());
        groupWindowsConfigs.put(MotherService5.ID, new ConcurrentHashMap<Integer, WindowConfig>());
        groupWindowsConfigs.put(MotherService6.ID, new ConcurrentHashMap<Integer, WindowConfig>());

        groupWindowsViews.put(MotherService1.ID, new ConcurrentHashMap<Integer, View>());
        groupWindowsViews.put(MotherService2.ID, new ConcurrentHashMap<Integer, View>());
        groupWindowsViews.put(MotherService3.ID, new ConcurrentHashMap<Integer, View>());
        groupWindowsViews.put(MotherService4.ID, new ConcurrentHashMap<Integer, View>());
        groupWindowsViews.put(MotherService5.ID, new ConcurrentHashMap<Integer, View>());
        groupWindowsViews.put(MotherService6.ID, new ConcurrentHashMap<Integer, View>());
    }

    public SQLiteDatabase getSqliteDB() {
        // Opens a new writable handle when the cached one is missing or closed, for example after
        // a caller closes it or setSqliteDB stores a closed one.
        if(this.sqliteDB == null || !sqliteDB.isOpen()){
            DBOpenHelper dbo = new DBOpenHelper(this);
            this.sqliteDB = dbo.getWritableDatabase();
        }
        return sqliteDB;
    }

    public void setSqliteDB(SQLiteDatabase sqliteDB) {
        this.sqliteDB = sqliteDB;
    }
    public View getMotherWindowLayout(int motherId) {
        return motherWindowView.get(motherId);
    }
    public void setMotherWindowView(int id, View mv) {
        motherWindowView.put(id, mv);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return params;
    }

    public void setLayoutParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void clearChildWindowConfigs(int groupId) {
        groupWindowsConfigs.get(groupId).clear();
    }
    public void putChildWindowConfig(int groupId, int childId, WindowConfig config) {
        groupWindowsConfigs.get(groupId).put(childId, config);
    }
    public WindowConfig getChildWindowConfig(int groupId, int childId) {
        return groupWindowsConfigs.get(groupId).get(childId);
    }
    /**
     * Returns the live inner map, not a copy, so a caller's changes show up in the other
     * accessors.
     */
    public Map<Integer, WindowConfig> getChildWindowConfigs(int groupId) {
        return groupWindowsConfigs.get(groupId);
    }

    public void putChildWindowView(int groupId, int childId, View v) {
        groupWindowsViews.get(groupId).put(childId, v);
    }
    public View getChildWindowView(int groupId, int childId) {
        return groupWindowsViews.get(groupId).get(childId);
    }

    public String getExtUrl() {
        return extUrl;
    }

    public void setExtUrl(String extUrl) {
        this.extUrl = extUrl;
    }
}
