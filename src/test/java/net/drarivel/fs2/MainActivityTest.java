/*
 * Checks the main screen as it first comes up: its tab strip, the resident switch and the action
 * bar.
 */
package net.drarivel.fs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.Switch;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreeTabsAndTheSwitchOff() {
        // setup() takes the activity through create, start and resume, so its views and action bar
        // exist before any lookup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // getText returns a CharSequence, so each tab label is turned into a String before the
        // comparison.
        assertEquals("Apps", tabs.getTabAt(0).getText().toString());
        assertEquals("URLs", tabs.getTabAt(1).getText().toString());
        assertEquals("Shortcuts", tabs.getTabAt(2).getText().toString());
        Switch residentSwitch = activity.findViewById(R.id.resident_switch);
        assertFalse(residentSwitch.isChecked());
        assertNotNull(activity.getSupportActionBar());
    }
}
