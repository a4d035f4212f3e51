/*
 * Builds a dialog that edits the settings of one floating window config, loaded by package name,
 * by package plus URL, or by group ID. showEditMenu fills a ListView with rows from createItemList
 * and shows it in the main dialog. Tapping a row goes through dispSubDialog to a sub dialog,
 * colour picker or image picker. That editor changes the shared windowConfig and then rebuilds the
 * main dialog so the rows show the new values. The OK button saves the config through MotherWindow
 * or ChildWindow, depending on its type, and restarts the notification service. An icon/background
 * mode flag decides which rows are enabled.
 */
package net.drarivel.fs2.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

import java.util.ArrayList;
import java.util.List;

import net.drarivel.fs2.R;
import net.drarivel.fs2.service.MotherWindowService;
import net.drarivel.fs2.service.NotificationService;
import net.drarivel.fs2.window.ChildWindow;
import net.drarivel.fs2.window.MotherWindow;
import net.drarivel.fs2.window.WindowConfig;

public abstract class ConfigEditBase extends Fragment {

    /**
     * Request code passed to startActivityForResult for the image picker and checked again in
     * onActivityResult.
     */
    public static final int REQUEST_GALLERY = 0;

    /**
     * createItemList adds the rows in exactly this order, and getView, isEnabled and dispSubDialog
     * all switch on the list position, so each row's position must equal its constant.
     */
    public static final int IDX_ICON = 0;
    public static final int IDX_TITLE = 1;
    public static final int IDX_TITLE_COLOR = 2;
    public static final int IDX_BG_COLOR = 3;
    public static final int IDX_SIZE = 4;
    public static final int IDX_ALPHA = 5;
    public static final int IDX_FIX = 6;
    public static final int IDX_GROUP = -1;

    /**
     * Config being edited; every sub dialog changes this object, and the only save calls in this
     * class are in the main dialog's OK handler.
     */
    protected WindowConfig windowConfig;
    /**
     * sizeNames and size are parallel resource arrays: sizeNames[i] is the label shown for
     * size[i].
     */
    private String[] sizeNames;
    private int[] size;
    /**
     * alphaNames[i] labels arrayAlphaInt[i], which holds an alpha in tenths.
     */
    private String[] alphaNames;
    private int[] arrayAlphaInt;

    private AlertDialog mainDialog;
    private AlertDialog subDialog;
    private CustomAdapter mainDialogAdapter;
    /**
     * Mirrors windowConfig's icon flag; the adapter reads it to grey out rows and the icon toggle
     * updates it.
     */
    private boolean isIconMode;
    private boolean isSubDisp;
    /**
     * Group ID at the time the menu was last built; the OK handler compares it with the current
     * group to detect a move between groups.
     */
    private int oldGroupID;
    private int selectColor;
    /**
     * Copied from windowConfig in showEditMenu; WINDOW_TYPE_MOTHER makes the OK handler save
     * through MotherWindow.
     */
    private int windowType = WindowConfig.WINDOW_TYPE_APP;
    private Context ctx;
    Globals globals;

    /**
     * ctx has to be read before the ChildWindow lookup because it is passed to the ChildWindow
     * constructor.
     */
    public void showEditMenu(String packageName) {
        ctx = getContext();

        windowConfig = new ChildWindow(ctx).findConfigByPackageName(packageName);

        showEditMenu();
    }

    public void showEditMenu(String packageName, String url) {
        ctx = getContext();

        windowConfig = new ChildWindow(ctx).findConfigByPackageNameUrl(packageName, url);

        showEditMenu();
    }

    /**
     * The MotherWindow here is only used to look up the group's config, so no service is passed.
     */
    public void showEditMenu(int groupID) {
        ctx = getContext();

        windowConfig = new MotherWindow(ctx, groupID, (MotherWindowService) null).findConfig(groupID);

        showEditMenu();
    }

    /**
     * Rebuilds the whole dialog from windowConfig, and the sub dialogs call it again after each
     * change instead of updating rows in place. windowConfig must already be set, either by an
     * overload or by a subclass. Each call resets oldGroupID and windowType from it.
     */
    public void showEditMenu() {
        ctx = getContext();

        globals = (Globals) ctx.getApplicationContext();
        sizeNames = ctx.getResources().getStringArray(R.array.config_edit_dialog_size_name_array);
        size = ctx.getResources().getIntArray(R.array.config_edit_dialog_size_array);
        alphaNames = ctx.getResources().getStringArray(R.array.config_edit_dialog_alpha_name_array);
        arrayAlphaInt = ctx.getResources().getIntArray(R.array.config_edit_dialog_alpha_int_array);
        oldGroupID = windowConfig.getGroupID();
        windowType = windowConfig.getType();

        if (windowConfig.getIconFlg() == WindowConfig.WINDOW_ICON_MODE) {
            isIconMode = true;
        } else {
            isIconMode = false;
        }

        // Dismissing the previous main dialog keeps a single editor on screen when the menu is
        // rebuilt.
        if (mainDialog != null) {
            mainDialog.dismiss();
        }

        if (windowConfig.getIconFlg() == WindowConfig.WINDOW_ICON_MODE) {
            isIconMode = true;
        } else {
            isIconMode = false;
        }

        // ==============================================================
        // メインのダイアログ設定
        mainDialogAdapter = new CustomAdapter(ctx, 0, createItemList(windowConfig));
        // Each click passes the row position to dispSubDialog; rows that isEnabled reports as
        // disabled receive no clicks, so greyed-out settings cannot be opened.
        final ListView view = new ListView(ctx);
        view.setAdapter(mainDialogAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dispSubDialog(position);
            }
        });
        mainDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                .setTitle(windowConfig.getName())
                .setIcon(windowConfig.getIcon())
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Mother windows are saved through MotherWindow; every other type is saved
                        // as a child window.
                        if (windowType == WindowConfig.WINDOW_TYPE_MOTHER) {
                            new MotherWindow(ctx, windowConfig.getGroupID(), windowConfig).save();
                        } else {
                            final ChildWindow child = new ChildWindow(ctx, windowConfig, null);
                            child.save();
                            // When the group changed, the window is removed from the old group's
                            // in-memory map and its view is taken off the window manager at once.
                            // A failure there is only logged, and the save already done stands.
                            if (windowConfig.getGroupID() != oldGroupID) {
                                globals.getChildWindowConfigs(oldGroupID).remove(Integer.valueOf(windowConfig.getKey()));
                                try {
                                    globals.getWindowManager().removeViewImmediate(globals.getChildWindowView(oldGroupID, windowConfig.getKey()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // 設定変更から通知パネルを更新
                        Intent intent = new Intent(ctx, NotificationService.class);
                        // Stopping before starting makes the service be created again rather than
                        // only receiving another start command.
                        ctx.stopService(intent);
                        ctx.startService(intent);

                    }
                })
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; edits already made to windowConfig are not
                    // saved by this class.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //検索キーとアプリ切替キーを無効にする
                        return (KeyEvent.KEYCODE_SEARCH == keyCode
                                || KeyEvent.KEYCODE_APP_SWITCH == keyCode);
                    }
                })
                .setView(view)
                .create();
        mainDialog.show();
    }

    /**
     * Builds the rows from the config's current values. The colour rows and the fix row carry
     * empty text, because getView paints the colours and shows a checkbox instead.
     */
    private List<Item> createItemList(WindowConfig windowConfig) {
        List<Item> objects = new ArrayList<Item>();

        Item appIcon = new Item();
        appIcon.setIntItem(IDX_ICON);
        appIcon.setStringItem(ctx.getString(R.string.config_edit_dialog_icon));
        appIcon.setDrawable(windowConfig.getIcon());
        objects.add(appIcon);

        Item title = new Item();
        title.setIntItem(IDX_TITLE);
        title.setStringItem(ctx.getString(R.string.config_edit_dialog_title));
        title.setValueString(windowConfig.getName());
        objects.add(title);

        Item titleColor = new Item();
        titleColor.setIntItem(IDX_TITLE_COLOR);
        titleColor.setStringItem(ctx.getString(R.string.config_edit_dialog_title_color));
        titleColor.setValueString("");
        objects.add(titleColor);

        Item bgColor = new Item();
        bgColor.setIntItem(IDX_BG_COLOR);
        bgColor.setStringItem(ctx.getString(R.string.config_edit_dialog_background));
        bgColor.setValueString("");
        objects.add(bgColor);

        Item windowSize = new Item();
        windowSize.setIntItem(IDX_SIZE);
        windowSize.setStringItem(ctx.getString(R.string.config_edit_dialog_size));
        windowSize.setValueString(getSizeName(windowConfig.getWight()));
        objects.add(windowSize);

        Item windowAlpha = new Item();
        windowAlpha.setIntItem(IDX_ALPHA);
        windowAlpha.setStringItem(ctx.getString(R.string.config_edit_dialog_alpha));
        // Alpha is shown in tenths, for example an alpha of 0.8 becomes (int)(0.8 * 10) = 8, which
        // getAlphaName looks up in arrayAlphaInt.
        windowAlpha.setValueString(getAlphaName((int)(windowConfig.getAlpha() * 10)));
        objects.add(windowAlpha);

        Item dragfix = new Item();
        dragfix.setIntItem(IDX_FIX);
        dragfix.setStringItem(ctx.getString(R.string.config_edit_dialog_fix));
        dragfix.setValueString("");
        objects.add(dragfix);

        return objects;
    }

    /**
     * The Action API object for the current ConfigEdit Page.
     *
     * @return the view Action.
     */
    public Action getIndexApiAction() {
        // Describes this page as a completed view action on a Thing named "ConfigEdit Page".
        Thing object = new Thing.Builder()
                .setName("ConfigEdit Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Adapter for the main dialog's list. It reads the outer class's windowConfig and isIconMode
     * directly, so its rows follow those values whenever notifyDataSetChanged is called.
     */
    public class CustomAdapter extends ArrayAdapter<Item> {
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int resource, List<Item> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Item item = getItem(position);

            // A fresh row is inflated on every call, so listeners set below never carry over to
            // another row through a recycled view.
            View itemView = inflater.inflate(R.layout.window_conf_menu, null);

            TextView text1 = (TextView) itemView.findViewById(R.id.string_menu);
            text1.setText(item.getStringItem());

            final TextView text2 = (TextView) itemView.findViewById(R.id.string_value);
            text2.setText(item.getValueString());

            final Switch toggle = (Switch) itemView.findViewById(R.id.toggle);
            // The toggle starts hidden and is shown only in the icon row further down.
            toggle.setVisibility(View.GONE);
            // The checked state is set before any listener is attached, so setting it here does
            // not fire the change handler.
            toggle.setChecked(isIconMode);

            final CheckBox cb = (CheckBox)itemView.findViewById(R.id.checkbox);
            // Likewise, the checkbox reflects fixFlg before its listener exists, so this does not
            // write back to the config.
            cb.setChecked(windowConfig.getFixFlg() != 0);

            // Title and colour rows are greyed in icon mode. In background mode the value text is
            // drawn in the config's text colour on its background colour, which is how the colour
            // rows preview their values.
            if (position == IDX_TITLE || position == IDX_TITLE_COLOR || position == IDX_BG_COLOR) {
                if (isIconMode) {
                    text1.setTextColor(Utils.getColor(getContext(), R.color.colorDisabledText));
                    text2.setTextColor(Utils.getColor(getContext(), R.color.colorDisabledText));
                    text2.setBackgroundColor(text1.getSolidColor());
                } else {
                    text1.setTextColor(Utils.getColor(getContext(), R.color.colorPrimary));
                    text2.setTextColor(windowConfig.getTextColor());
                    text2.setBackgroundColor(windowConfig.getBgColor());
                }
            }

            // The icon row gets the opposite treatment: enabled colours in icon mode, disabled
            // colours on white in background mode.
            if (position == IDX_ICON) {
                if (isIconMode) {
                    text1.setTextColor(Utils.getColor(getContext(), R.color.colorPrimary));
                    text2.setTextColor(Utils.getColor(getContext(), R.color.colorPrimary));
                } else {
                    text1.setTextColor(Utils.getColor(getContext(), R.color.colorDisabledText));
                    text2.setTextColor(Utils.getColor(getContext(), R.color.colorDisabledText));
                    text2.setBackgroundColor(Color.WHITE);
                }
            }

            if (position == IDX_FIX) {
                cb.setVisibility(View.VISIBLE);
                text2.setVisibility(View.GONE);
                toggle.setVisibility(View.GONE);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The label check limits the handler to the fix row; checked stores 1 and
                        // unchecked 0, matching the getFixFlg() != 0 test above.
                        if (item.getStringItem().equals(ctx.getString(R.string.config_edit_dialog_fix))) {
                            if (isChecked) {
                                windowConfig.setFixFlg(1);
                            } else {
                                windowConfig.setFixFlg(0);
                            }
                        }
                    }
                });
            }

            if (position == IDX_ICON) {
                cb.setVisibility(View.GONE);
                toggle.setVisibility(View.VISIBLE);
                text2.setVisibility(View.GONE);

                // Flipping the toggle switches the mode on both windowConfig and isIconMode, then
                // redraws the rows so their colours and clickability follow the new mode.
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            windowConfig.setIconFlg(WindowConfig.WINDOW_ICON_MODE);
                            isIconMode = true;
                        } else {
                            windowConfig.setIconFlg(WindowConfig.WINDOW_BG_MODE);
                            isIconMode = false;
                        }
                        notifyDataSetChanged();
                        mainDialog.invalidateOptionsMenu();
                    }
                });
            }

            return itemView;
        }

        /**
         * アイコンモード時はタイトル・色設定を、背景モード時はアイコン設定を非活性にする
         */
        @Override
        public boolean isEnabled(int position) {
            // Besides returning false, a disabled row is also marked in its Item.
            if (isIconMode) {
                if (position == IDX_TITLE
                        || position == IDX_TITLE_COLOR
                        || position == IDX_BG_COLOR) {
                    getItem(position).setEnable(false);
                    return false;
                }
            } else {
                if (position == IDX_ICON) {
                    getItem(position).setEnable(false);
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Row model for the main list: label, IDX constant, value text, an optional drawable and an
     * enabled flag.
     */
    public class Item {

        private String stringItem;
        private int intItem;
        private String valueString;
        private Drawable drawable;
        private boolean enable = true;

        public void setStringItem(String stringItem) {
            this.stringItem = stringItem;
        }
        public String getStringItem() {
            return stringItem;
        }
        public void setIntItem(int intItem){
            this.intItem = intItem;
        }
        public int getIntItem() {
            return intItem;
        }
        public String getValueString() {
            return valueString;
        }

        public void setValueString(String valueString) {
            this.valueString = valueString;
        }
        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * Opens the editor for the tapped row, and every editor writes straight into windowConfig. The
     * title, colour, size and alpha editors then dismiss and rebuild the main dialog so the row
     * shows the new value. The group choice does not rebuild it, and the icon result arrives later
     * in onActivityResult.
     */
    private void dispSubDialog(int position) {
        isSubDisp = true;
        switch (position){
            case IDX_GROUP:
                String[] groupNames = Utils.getGroupNames(ctx);
                Integer[] imgs = {
                        R.drawable.ic_filter_1
                        , R.drawable.ic_filter_2
                        , R.drawable.ic_filter_3
                        , R.drawable.ic_filter_4
                        , R.drawable.ic_filter_5
                        , R.drawable.ic_filter_6};
                ArrayAdapterWithIcon imgAdapter = new ArrayAdapterWithIcon(ctx, groupNames, imgs);
                subDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                        .setTitle(ctx.getString(R.string.config_edit_dialog_group))
                        .setAdapter(imgAdapter, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Adapter indices start at 0 and group IDs at 1, so the first of
                                // the six entries sets group 1.
                                windowConfig.setGroupID(which + 1);
                            }
                        })
                        .create();

                subDialog.show();
                break;
            case IDX_ICON:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back through onActivityResult with this request code.
                startActivityForResult(intent, REQUEST_GALLERY);
                break;
            case IDX_TITLE:
                final EditText editView = new EditText(ctx);
                editView.setText(windowConfig.getName());
                subDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                        .setTitle(ctx.getString(R.string.config_edit_dialog_title))
                        .setMessage(R.string.config_edit_dialog_title_message)
                        .setView(editView)
                        .setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilding after the change makes the dialog title and the title
                                // row show the new name.
                                windowConfig.setName(editView.getText().toString());
                                mainDialog.dismiss();
                                showEditMenu();
                            }
                        })
                        .setNegativeButton(R.string.alert_cancel, null)
                        .create();
                subDialog.show();
                break;
            case IDX_TITLE_COLOR:
                new ColorPickerDialog(ctx, new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(int color) {
                        // The chosen colour is stored and the menu rebuilt so the title row
                        // previews it.
                        windowConfig.setTextColor(color);
                        mainDialog.dismiss();
                        showEditMenu();
                    }
                }, windowConfig.getTextColor()
                        ,ctx.getString(R.string.config_edit_dialog_textcolor)
                        ,ctx.getString(R.string.config_edit_dialog_textcolor_meesage)
                    )
                .show();
                break;
            case IDX_BG_COLOR:
                new ColorPickerDialog(ctx, new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(int color) {
                        // Same as the text colour: the row's background preview updates after the
                        // rebuild.
                        windowConfig.setBgColor(color);
                        mainDialog.dismiss();
                        showEditMenu();
                    }
                }, windowConfig.getBgColor()
                        ,ctx.getString(R.string.config_edit_dialog_background)
                        ,ctx.getString(R.string.config_edit_dialog_backgroubd_meesage)
                ).show();
                break;
            case IDX_SIZE:
                subDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                        .setTitle(ctx.getString(R.string.config_edit_dialog_size_message))
                        .setItems(sizeNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Width and height get the same value, so a size chosen here is
                                // square; picking entry 1 sets both to size[1].
                                windowConfig.setWight(size[which]);
                                windowConfig.setHeight(size[which]);
                                mainDialog.dismiss();
                                showEditMenu();
                            }
                        })
                        .setNegativeButton(R.string.alert_cancel, null)
                        .create();
                subDialog.show();
                break;
            case IDX_ALPHA:
                subDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                        .setTitle(ctx.getString(R.string.config_edit_dialog_alpha_message))
                        .setItems(alphaNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored alpha is the tenths value divided by 10.0, so an
                                // entry of 8 gives 0.8, which createItemList turns back into 8.
                                windowConfig.setAlpha(arrayAlphaInt[which] / 10.0);
                                mainDialog.dismiss();
                                showEditMenu();
                            }
                        })
                        .setNegativeButton(R.string.alert_cancel, null)
                        .create();
                subDialog.show();
                break;
        }
    }

    /**
     * Returns the label whose size[i] equals the given value. With no match it falls back to
     * sizeNames[2], so the array needs at least three entries.
     */
    public String getSizeName(int size) {
        String sizeName = sizeNames[2];
        for (int i=0; i<this.size.length; i++) {
            if (this.size[i] == size) {
                sizeName = sizeNames[i];
                break;
            }
        }
        return sizeName;
    }

    /**
     * Same lookup for alpha in tenths, with alphaNames[5] as the fallback, so that array needs at
     * least six entries.
     */
    public String getAlphaName(int alpha) {
        String alphaName = alphaNames[5];
        for (int i=0; i<arrayAlphaInt.length; i++) {
            if (arrayAlphaInt[i] == alpha) {
                alphaName = alphaNames[i];
                break;
            }
        }
        return alphaName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Galleryから画像を選択
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                // サイズ設定の最後の値に合わせる
                int sizeMax = getResources().getIntArray(R.array.config_edit_dialog_size_array)[getResources().getIntArray(R.array.config_edit_dialog_size_array).length - 1];
                // That last size value is passed as both width and height to resize.
                Bitmap resizeBitmap = new BitmapResizer(getContext()).resize(uri, sizeMax, sizeMax);
                // The new icon lives only on windowConfig until OK saves it; the menu is rebuilt
                // to show it.
                windowConfig.setIcon(new BitmapDrawable(resizeBitmap));
                mainDialog.dismiss();
                showEditMenu();
            }catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.config_edit_dialog_icon_exception_meesage), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
