/*
 * Checks what the first open of the database creates. The windows table gets one base-icon row: id
 * 1, type 0 (the mother type), group 1, shown, icon_flg 1 and the name BaseIcon. The configs table
 * gets a single row with id 0, os_boot_flg 1 and is_start 0.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.drarivel.fs2.common.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void firstOpenMakesTheBaseIconRowAndTheConfigsRow() {
        Globals globals = Host.app();
        SQLiteDatabase db = globals.getSqliteDB();
        Cursor base = db.rawQuery("select id, type, group_id, disp_flg, icon_flg, name from windows", null);
        assertEquals(1, base.getCount());
        base.moveToFirst();
        assertEquals(1, base.getInt(0));
        assertEquals(0, base.getInt(1));
        assertEquals(1, base.getInt(2));
        assertEquals(1, base.getInt(3));
        assertEquals(1, base.getInt(4));
        assertEquals("BaseIcon", base.getString(5));
        base.close();
        Cursor configs = db.rawQuery("select id, os_boot_flg, is_start from configs", null);
        configs.moveToFirst();
        assertEquals(1, configs.getCount());
        // is_start 0 matches Utils.isStart returning false before the switch is first turned on,
        // as HelpersTest also expects.
        assertEquals(0, configs.getInt(0));
        assertEquals(1, configs.getInt(1));
        assertEquals(0, configs.getInt(2));
        configs.close();
        // The shared handle is closed here on purpose, which the reopen check below depends on.
        db.close();
        // Globals opens it again after a caller closed it.
        assertEquals(true, globals.getSqliteDB().isOpen());
    }
}
