/*
 * Swipe gesture thresholds, plus the SharedPreferences file name and the key for the hint flag
 * kept in it.
 */
package net.drarivel.fs2.common;

public class Consts {
    public static final int SWIPE_MIN_DISTANCE = 50;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;

    // SharedPreferencesファイル名
    public static String SPF_NAME = "SAVEDATA";
    // ヒントフラグキー名
    public static String HINT_KEY_NAME = "IS_HINT";
}
