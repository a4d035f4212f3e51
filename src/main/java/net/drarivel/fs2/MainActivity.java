/*
 * Builds the main screen: a switch that stores the resident flag and starts or stops the service,
 * and a three-page ViewPager with linked tabs. Each page fragment receives its position plus one
 * as a section number. The options menu later matches that number against the current page to find
 * the fragment that should open the base-icon edit menu. Text shared in through ACTION_SEND is
 * parked in Globals, and the pager is moved to the URL page.
 */
package net.drarivel.fs2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.drarivel.fs2.common.ConfigEditBase;
import net.drarivel.fs2.common.Globals;
import net.drarivel.fs2.common.Utils;
import net.drarivel.fs2.service.MotherService1;

/**
 * Main screen: the resident switch and three tabs (apps, URLs, shortcuts).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Page index of the URL list, used both by getItem and to jump there when text is shared in.
     */
    private static final int TAB_URL = 1;

    private Switch residentSwitch;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        residentSwitch = (Switch) findViewById(R.id.resident_switch);
        // Set before the listener, so restoring the saved state starts nothing.
        residentSwitch.setChecked(Utils.isStart(this));
        // CompoundButton calls this only when the checked state actually changes. So setSwitchOn
        // and setSwitchOff below also store the flag and start or stop the service whenever they
        // flip the switch.
        residentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setStart(MainActivity.this, isChecked);
                if (isChecked) {
                    Utils.startService(MainActivity.this);
                } else {
                    Utils.stopService(MainActivity.this);
                }
            }
        });

        // A URL shared in from another app; UrlListFragment.onStart opens the dialog with it.
        Intent intent = getIntent();
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Both the send action and a non-null text are needed; a share without EXTRA_TEXT opens on
        // the default first page.
        boolean isShared = Intent.ACTION_SEND.equals(intent.getAction()) && sharedText != null;
        if (isShared) {
            ((Globals) getApplication()).setExtUrl(sharedText);
        }

        viewPager = (ViewPager) findViewById(R.id.container);
        // With this behaviour only the page on screen reaches the resumed state; the neighbouring
        // pages stay merely started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 gets section 1 and page 1 gets section 2; any other position gets the
                // shortcut list with section 3, and getCount keeps positions within 0 to 2.
                switch (position) {
                    case 0:
                        return AppListFragment.newInstance(position + 1);
                    case TAB_URL:
                        return UrlListFragment.newInstance(position + 1);
                    default:
                        return ShortcutListFragment.newInstance(position + 1);
                }
            }

            @Override
            public int getCount() {
                // Must agree with the three titles below and the cases of getItem, since
                // getPageTitle indexes its array directly by position.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int[] titles = {R.string.tab_apps, R.string.tab_urls, R.string.tab_shortcuts};
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Needs the adapter set above; the tab strip follows the jump because setupWithViewPager
        // already linked it.
        if (isShared) {
            viewPager.setCurrentItem(TAB_URL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_base_icon) {
            // The shown tab opens the edit menu on the group's base icon.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // The fragment manager's list is in no set order, so the shown page is found by
                // section number: on page 1, the URL list, the wanted number is 2.
                if (fragment.getArguments().getInt(AppListFragment.ARG_SECTION_NUMBER) == viewPager.getCurrentItem() + 1) {
                    ((ConfigEditBase) fragment).showEditMenu(MotherService1.ID);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * AppListTest reads this after registering and deleting apps to see whether the service was
     * turned on or off.
     */
    public boolean isSwitchChecked() {
        return residentSwitch.isChecked();
    }

    /**
     * Goes through the listener, so a real change also saves the flag and starts the service;
     * calling it while already on does nothing.
     */
    public void setSwitchOn() {
        residentSwitch.setChecked(true);
    }

    public void setSwitchOff() {
        residentSwitch.setChecked(false);
    }
}
