/*
 * Robolectric tests that call Utils, GroupSelectDiarog and the ShortcutListFragment factory
 * directly against the Globals database. Extra groups are made by inserting type 0 base rows whose
 * id equals their group id. The tests then check group names and icons, child and hidden counts,
 * and the start and startup flags. They also cover bulk size updates, the pressed-state selector
 * drawable, Parcel marshalling of intents, the group picker dialog and the index action.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import com.google.android.gms.appindexing.Action;

import net.drarivel.fs2.common.GroupSelectDiarog;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Helpers that nothing in the app calls yet, called directly. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Globals globals = Host.app();

    private static byte[] png() {
        // Encodes a blank 4 by 4 bitmap through Utils, giving the tests icon bytes to store.
        return Utils.drawable2bytes(new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    private void addGroups(int count) {
        SQLiteDatabase db = globals.getSqliteDB();
        // Ids start at 2 because the first open of the database already made the base row with id
        // 1.
        for (int id = 2; id < 2 + count; id++) {
            db.execSQL("insert into windows (id, type, name, group_id) values (?, 0, ?, ?)", new Object[]{id, "group" + id, id});
        }
    }

    @Test
    public void groupNamesAndIconsComeFromTheBaseRows() {
        addGroups(1);
        String[] names = Utils.getGroupNames(globals);
        // Six slots, one per group id from 1 to 6, with null where no base row exists.
        assertArrayEquals(new String[]{"BaseIcon", "group2", null, null, null, null}, names);
        assertEquals("group2", Utils.getGroupName(globals, 2));

        // The base row is in icon mode with no icon yet; group 2 is in background mode.
        assertNull(Utils.getGroupIcon(globals, 1));
        globals.getSqliteDB().execSQL("update windows set icon = ? where type = 0", new Object[]{png()});
        // Once icon bytes exist, group 1's icon-mode base row yields them as a drawable 4 pixels
        // wide.
        assertEquals(4, Utils.getGroupIcon(globals, 1).getIntrinsicWidth());
        assertNull(Utils.getGroupIcon(globals, 2));

        assertNotNull(Utils.getDefaultMotherIcon(globals, 1));
        // Default icons exist for groups 1 through 6, but not for group 7.
        assertNotNull(Utils.getDefaultMotherIcon(globals, 6));
        assertNull(Utils.getDefaultMotherIcon(globals, 7));
    }

    @Test
    public void countsFlagsAndSizes() {
        Host.insertAppWindow("com.example.one");
        Host.insertAppWindow("com.example.two");
        globals.getSqliteDB().execSQL("update windows set disp_flg = 0 where packagename = 'com.example.two'");
        assertEquals(2, Utils.getChildCount(globals));
        // Only the app row set to disp_flg 0 counts as hidden in group 1; the base row and the
        // first app are shown.
        assertEquals(1, Utils.getNoDispIconCount(globals, 1));
        // Key 1 is the base row's id; nothing has id 99.
        assertTrue(Utils.isExistsKey(globals, 1));
        assertFalse(Utils.isExistsKey(globals, 99));

        assertFalse(Utils.isStart(globals));
        Utils.setStart(globals, true);
        assertTrue(Utils.isStart(globals));
        // Starts true, from the configs row made on the first open of the database.
        assertTrue(Utils.isStartupReceiver(globals));
        Utils.setStartupReceiver(globals, false);
        assertFalse(Utils.isStartupReceiver(globals));

        Utils.updateAllWindowSizes(globals, 96);
        Cursor c = globals.getSqliteDB().rawQuery("select count(*) from windows where width = 96 and height = 96", null);
        c.moveToFirst();
        // All three rows, the base row and both app rows, now hold 96 by 96.
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectorFadesThePressedImageAndIntentsSurviveMarshalling() {
        Drawable image = new BitmapDrawable(globals.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        StateListDrawable selector = Utils.createSelectorDrawable(image);
        selector.setState(new int[]{android.R.attr.state_pressed});
        // In the pressed state the image is drawn at alpha 10 of 255; other states draw it fully
        // opaque.
        assertEquals(10, selector.getCurrent().getAlpha());
        selector.setState(new int[]{});
        assertEquals(255, selector.getCurrent().getAlpha());

        Intent intent = new Intent("com.example.CALL").setClassName("com.example", "com.example.Call").putExtra("n", 3);
        Intent back = Utils.unmarshall(Utils.marshall(intent), Intent.CREATOR);
        // The round trip keeps the intent's URI form and its extra, and null bytes come back as
        // null.
        assertEquals(intent.toUri(0), back.toUri(0));
        assertEquals(3, back.getIntExtra("n", 0));
        assertNull(Utils.unmarshall(null, Intent.CREATOR));
    }

    @Test
    public void groupSelectDialogListsSixGroupsAndHandsOnThePick() {
        addGroups(5);
        GroupSelectDiarog.ListItem[] items = GroupSelectDiarog.getItems(globals);
        // The base icon plus the five added groups make six items; the last one carries group6's
        // name and an icon.
        assertEquals(6, items.length);
        assertEquals("group6", items[5].text);
        assertNotNull(items[5].icon);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final int[] picked = {-1};
        GroupSelectDiarog.show(activity, new GroupSelectDiarog.Listener() {
            @Override
            public void onClickItem(int i) {
                picked[0] = i;
            }
        }, "Group", items);
        ListView list = Host.latestDialog().getListView();
        // The listener receives the clicked item's position, here 3.
        shadowOf(list).performItemClick(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, picked[0]);
    }

    @Test
    public void indexApiActionAndTheUrlPageFactory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This factory takes a URL and keeps it under ARG_URL; the fragment is added with no
        // container view.
        ShortcutListFragment page = ShortcutListFragment.newInstance("http://127.0.0.1/");
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        assertEquals("http://127.0.0.1/", page.getArguments().getString(ShortcutListFragment.ARG_URL));

        Action action = page.getIndexApiAction();
        assertEquals(Action.TYPE_VIEW, action.type);
        assertEquals(Action.STATUS_TYPE_COMPLETED, action.actionStatus);
        assertEquals("ConfigEdit Page", action.object.name);
        assertEquals("http://[ENTER-YOUR-URL-HERE]", action.object.url.toString());
    }
}
