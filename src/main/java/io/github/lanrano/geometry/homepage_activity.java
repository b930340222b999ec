/*
 * Keeps the drawings index in static state shared across the package: files_info has one file_info
 * per drawing, and filename_map maps each name to its position. Every change follows the same
 * order: change files_info, write it with commit_files_info_change, then call load_list, which
 * sorts, rebuilds the map and hands the list to the adapter. onResume reloads the index from
 * storage first, so what other screens saved replaces what is in memory. Multi-select state is
 * each entry's is_selected plus is_multi_selecting, and cancel_multi_select clears both.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.lanrano.geometry.geometry_objects.geometry_object;
import io.github.lanrano.geometry.views.header_view;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of drawings: pinned first, then the most recently modified. It opens, creates,
 * imports, renames, deletes, copies and pins them. The index of drawings is the static files_info,
 * stored as JSON in files/files_info.
 */
public class homepage_activity extends AppCompatActivity {
    /**
     * Gson maps these fields by name, so a renamed field reads back as its default from indexes
     * stored before the rename.
     */
    static class file_info {
        String name;
        long create_time;
        long modify_time;
        long visit_time;
        /**
         * 0 is not pinned. A pin takes one more than the highest level, so the latest pinned file
         * comes first.
         */
        int pin_level;
        /**
         * New entries get geometry_file.FILE_VERSION. Entries read by Gson keep whatever number
         * was stored.
         */
        int file_version;
        /**
         * Only marks the row in multi-select mode; transient, so the index never stores it.
         */
        transient boolean is_selected;

        /**
         * A fresh entry uses one timestamp for creation, modification and visit, and is not
         * pinned.
         */
        file_info(String name) {
            this(name, 0, 0, 0, 0);
            create_time = modify_time = visit_time = System.currentTimeMillis();
        }

        file_info(String name, long create_time, long modify_time, long visit_time, int pin_level) {
            this.name = name;
            this.create_time = create_time;
            this.modify_time = modify_time;
            this.visit_time = visit_time;
            this.pin_level = pin_level;
            file_version = geometry_file.FILE_VERSION;
        }
    }

    /**
     * check_files_info replaces this list object, which is why load_list hands it to the adapter
     * again.
     */
    static List<file_info> files_info = new ArrayList<>();
    /**
     * File name to position in files_info. Callers rebuild it with refresh_filename_map after they
     * change files_info.
     */
    static Map<String, Integer> filename_map = new HashMap<>();

    /**
     * Loads the stored index into files_info and the name map. A missing index is an empty list.
     */
    static void check_files_info(Activity activity) {
        // Gson returns null for empty input, which the next line turns into an empty list.
        List<file_info> stored = new Gson().fromJson(file_operations.get_files_info(activity),
                new TypeToken<List<file_info>>(){}.getType());
        files_info = stored == null ? new ArrayList<>() : stored;
        refresh_filename_map();
    }

    static void commit_files_info_change(Activity activity) {
        // Writes the whole list, in its current order, as the stored index.
        file_operations.set_files_info(activity, new Gson().toJson(files_info));
    }

    /**
     * With duplicate names the later position wins, since each put overwrites.
     */
    static void refresh_filename_map() {
        filename_map.clear();
        for (int i = 0; i < files_info.size(); i++)
            filename_map.put(files_info.get(i).name, i);
    }

    /**
     * -1 means no drawing has that name.
     */
    static int get_index_by_filename(String filename) {
        Integer index = filename_map.get(filename);
        return index == null ? -1 : index;
    }

    static List<String> generate_filename_list() {
        List<String> names = new ArrayList<>();
        for (file_info info : files_info)
            names.add(info.name);
        return names;
    }

    /**
     * Returns name itself when it is free, otherwise name(1), name(2), ... with the first number
     * not taken.
     */
    static String get_available_name(String name, List<String> taken) {
        String result = name;
        // For example, taken {a, a(1)} gives a(2). Numbers are appended to the whole name, so a
        // free name for a(1) is a(1)(1).
        for (int i = 1; taken.contains(result); i++)
            result = name + "(" + i + ")";
        return result;
    }

    /**
     * Decodes a Base64-encoded image, as version-1 files kept their picture. Gives null when the
     * bytes are no image.
     */
    static Bitmap stringToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, before any image
        // decoding.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Adds the bitmap to the gallery as name.png in Pictures/folder (the folder needs API 29). With
     * show_result 1 a toast tells whether it worked.
     */
    static void saveImageToGallery(Context context, Bitmap bitmap, String name, String folder, int show_result) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Below API 29 no relative path is set, so folder is not used and the platform chooses
        // where the image goes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        boolean saved = false;
        try {
            // insert may return null, and then nothing is written and saved stays false.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null)
                try (OutputStream output = context.getContentResolver().openOutputStream(uri)) {
                    // A null stream counts as a failure, just as compress returning false does.
                    saved = output != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any other show_result saves silently.
        if (show_result == 1)
            myUI.show_toast(context, saved ? "已保存到相册" : "保存失败");
    }

    RecyclerView recyclerView;
    my_adapter<file_info> adapter;
    /**
     * While true, rows show checkboxes and a click toggles selection instead of opening the
     * drawing.
     */
    boolean is_multi_selecting = false;

    /**
     * The picker's result. A file that geometry_file refuses is not added.
     */
    ActivityResultLauncher<Intent> import_file_result_launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled pick has no data, so nothing happens.
                Intent data = result.getData();
                if (data == null || data.getData() == null) return;
                Uri uri = data.getData();
                byte[] bytes = file_operations.read_file(this, uri);
                try {
                    // An unreadable file gives no bytes, which the loader itself would take as
                    // empty.
                    if (bytes.length == 0) throw new Exception("Empty file!");
                    // Parsing only checks that the file is valid; its result is not kept, and the
                    // finally block clears the static state it filled, whether it succeeded or
                    // threw.
                    geometry_file.generate_objects_from_bytes(this, bytes, false);
                } catch (Exception e) {
                    myUI.show_toast(this, "文件格式错误，导入失败");
                    return;
                } finally {
                    geometry_object.destroy_static_info();
                }
                String name = file_operations.get_filename(this, uri);
                // Only a trailing .gtd is removed, e.g. plan.gtd becomes plan; any other extension
                // stays in the name.
                if (name.endsWith(".gtd"))
                    name = name.substring(0, name.length() - 4);
                name = get_available_name(name, generate_filename_list());
                // The stored drawing is the picked file's exact bytes, not a re-serialised copy.
                file_operations.write_geometry_file(this, name, bytes);
                // The new entry is unpinned and carries the current modify time, so load_list puts
                // it first among the unpinned files.
                files_info.add(new file_info(name));
                commit_files_info_change(this);
                load_list();
                myUI.show_toast(this, "已导入");
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        myUI.set_status_bar(this);

        header_view head_view = findViewById(R.id.head_layout);
        head_view.setCloseListener(v -> finish());
        head_view.setMoreListener(this::show_menu);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the list files_info holds now; load_list passes it the current
        // list later.
        adapter = new my_adapter<>(this, files_info, R.layout.homepage_item, -1);
        adapter.setOnBindListener((holder, data) -> {
            holder.set_text(R.id.tv_txt, data.name);
            holder.set_image(R.id.thumbnail, file_operations.get_thumbnail(this, data.name));
            holder.set_checked(R.id.checkBox, data.is_selected);
            // Skips the checkbox animation, so a recycled row shows its new state at once.
            holder.itemView.findViewById(R.id.checkBox).jumpDrawablesToCurrentState();
            holder.set_visibility(R.id.checkBox, is_multi_selecting ? View.VISIBLE : View.GONE);
        });
        adapter.setOnItemClickListener(new my_adapter.OnItemClickListener<file_info>() {
            @Override
            public void onItemClick(my_adapter.view_holder view, int position, file_info data) {
                if (is_multi_selecting) {
                    CheckBox checkBox = view.itemView.findViewById(R.id.checkBox);
                    // The flag and the box are both set from the box's shown state, so they change
                    // together.
                    data.is_selected = !checkBox.isChecked();
                    checkBox.setChecked(data.is_selected);
                    refresh_multi_select_views();
                } else {
                    // The visit time is saved before the drawing opens. It plays no part in the
                    // order, which uses pin level and modify time.
                    data.visit_time = System.currentTimeMillis();
                    commit_files_info_change(homepage_activity.this);
                    open_file(data.name);
                }
            }

            @Override
            public void onItemLongClick(my_adapter.view_holder view, int position, file_info data) {
                // A long press enters multi-select with the pressed file already selected.
                // notifyDataSetChanged rebinds every row so the checkboxes appear.
                findViewById(R.id.head_layout).setVisibility(View.GONE);
                findViewById(R.id.multi_select_head).setVisibility(View.VISIBLE);
                data.is_selected = true;
                is_multi_selecting = true;
                refresh_multi_select_views();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemTouched(my_adapter.view_holder view, int position, file_info data) {
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.cancel_multi_select).setOnClickListener(v -> cancel_multi_select());

        findViewById(R.id.multi_select_all).setOnClickListener(v -> {
            // This toggles: when every file is selected it clears all of them, otherwise it
            // selects all.
            boolean all_selected = get_selected().size() == files_info.size();
            for (file_info info : files_info)
                info.is_selected = !all_selected;
            refresh_multi_select_views();
            adapter.notifyDataSetChanged();
        });

        // Pins the selection, or unpins it when every selected file is already pinned.
        findViewById(R.id.bring_selected_to_front).setOnClickListener(v -> {
            List<file_info> selected = get_selected();
            if (selected.isEmpty()) return;
            // For example, with levels {0, 2, 1}, pinning gives every selected file level 3. They
            // all rank above earlier pins and share that level.
            int max_level = 0;
            boolean all_pinned = true;
            for (file_info info : files_info)
                max_level = Math.max(max_level, info.pin_level);
            // A mix of pinned and unpinned files is pinned, not unpinned.
            for (file_info info : selected)
                if (info.pin_level == 0) all_pinned = false;
            for (file_info info : selected)
                info.pin_level = all_pinned ? 0 : max_level + 1;
            commit_files_info_change(this);
            cancel_multi_select();
            load_list();
            myUI.show_toast(this, all_pinned ? "已取消置顶" : "已置顶");
        });

        findViewById(R.id.delete_selected_file).setOnClickListener(v -> {
            List<file_info> selected = get_selected();
            if (selected.isEmpty()) return;
            String text;
            if (selected.size() == 1)
                text = "确定删除文件 " + selected.get(0).name + " ？";
            else
                text = "确定删除 " + selected.get(0).name + " 等" + selected.size() + "个文件？";
            // Nothing is removed until the dialog is confirmed. The selection was taken before the
            // dialog opened.
            myUI.create_confirm_window(this, "删除", text, (dialog, which) -> {
                for (file_info info : selected) {
                    file_operations.delete_geometry_file(this, info.name);
                    file_operations.delete_geometry_image(this, info.name);
                    file_operations.delete_thumbnail(this, info.name);
                    // file_info defines no equals, so remove matches this exact entry. Its
                    // drawing, picture and thumbnail are already deleted by this point.
                    files_info.remove(info);
                }
                commit_files_info_change(this);
                cancel_multi_select();
                load_list();
                myUI.show_toast(this, "已删除");
            });
        });

        findViewById(R.id.rename_selected_file).setOnClickListener(v -> {
            List<file_info> selected = get_selected();
            // The button is only clickable with a single selection, and this check enforces the
            // same rule again.
            if (selected.size() != 1) return;
            file_info to_rename = selected.get(0);
            myUI.create_input_window(this, "重命名", to_rename.name, "请输入新的文件名称", 1, myUI.INPUT_TYPE_FILENAME, (dialog, which) -> {
                String text = myUI.editText.getText().toString();
                // Checks run in order (empty, unchanged, taken), and the files are renamed only
                // when all three pass.
                if (text.equals(""))
                    myUI.show_toast(this, "文件名称不能为空");
                else if (text.equals(to_rename.name))
                    myUI.show_toast(this, "新名称不能与原名称相同");
                else if (get_index_by_filename(text) != -1)
                    myUI.show_toast(this, "该文件名称已存在");
                else {
                    // The drawing, its picture and its thumbnail are renamed together so all three
                    // are found under the new name; the index entry changes last.
                    file_operations.rename_geometry_file(this, to_rename.name, text);
                    file_operations.rename_geometry_image(this, to_rename.name, text);
                    file_operations.rename_file(file_operations.get_thumbnail_dir(this), to_rename.name + ".png", text + ".png");
                    // the last opened drawing is opened at start under its new name
                    SharedPreferences main = getSharedPreferences("main", MODE_PRIVATE);
                    if (to_rename.name.equals(main.getString("latest_open", null))) main.edit().putString("latest_open", text).apply();
                    // Renaming in place keeps the pin level and times, and load_list then rebuilds
                    // filename_map with the new name.
                    to_rename.name = text;
                    commit_files_info_change(this);
                    cancel_multi_select();
                    load_list();
                    myUI.show_toast(this, "重命名成功");
                }
            });
        });

        findViewById(R.id.multi_select_operations).setOnClickListener(v -> {
            List<file_info> selected = get_selected();
            if (selected.isEmpty()) return;
            PopupMenu popupMenu = new PopupMenu(this, v);
            // Each copy takes a free name with its picture, and joins the index before the next
            // name is chosen.
            popupMenu.getMenu().add("复制文件").setOnMenuItemClickListener(item -> {
                for (file_info info : selected) {
                    String new_name = get_available_name(info.name, generate_filename_list());
                    // The copy gets the original's bytes, and a drawing without a picture is
                    // copied without one.
                    file_operations.write_geometry_file(this, new_name, file_operations.read_geometry_file(this, info.name));
                    Bitmap image = file_operations.get_geometry_image(this, info.name);
                    if (image != null)
                        file_operations.write_geometry_image(this, new_name, image);
                    files_info.add(new file_info(new_name));
                }
                commit_files_info_change(this);
                cancel_multi_select();
                load_list();
                myUI.show_toast(this, "已复制");
                // Returning false leaves the menu's default handling in place.
                return false;
            });
            popupMenu.show();
        });
    }

    /**
     * The index is read again on every return, since the canvas and tool settings change it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        check_files_info(this);
        // Multi-select is dropped because the reload replaced the file_info objects that held the
        // selection.
        if (is_multi_selecting)
            cancel_multi_select();
        load_list();
    }

    /**
     * Orders files_info pinned first (higher level first), then by modify time, newest first, and
     * shows it.
     */
    void load_list() {
        // Entries equal on both keys keep their current order, since List.sort is stable.
        files_info.sort((a, b) -> a.pin_level != b.pin_level ? Integer.compare(b.pin_level, a.pin_level)
                : Long.compare(b.modify_time, a.modify_time));
        refresh_filename_map();
        // Hands over the current files_info, which check_files_info may have replaced.
        adapter.set_data(files_info);
    }

    void open_file(String filename) {
        Intent intent = new Intent();
        intent.setClass(this, main_activity.class);
        // The name is the only thing this intent passes to identify the drawing.
        intent.putExtra("filename", filename);
        startActivity(intent);
    }

    /**
     * Asks a name for a new drawing; a taken name gets a free one, then the drawing opens.
     */
    public void add_file(View view) {
        // For example, a new drawing named a while a exists opens as a(1).
        myUI.create_input_window(this, "新建文件", "", "请输入文件名称", 1, myUI.INPUT_TYPE_FILENAME, (dialog, which) -> {
            String text = myUI.editText.getText().toString();
            if (text.equals("")) {
                myUI.show_toast(this, "文件名称不能为空");
                return;
            }
            String name = get_available_name(text, generate_filename_list());
            files_info.add(new file_info(name));
            commit_files_info_change(this);
            load_list();
            open_file(name);
        });
    }

    void show_menu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        menu.add("导入文件").setOnMenuItemClickListener(item -> {
            // Any openable file can be picked. Whether its format is valid is decided in the
            // launcher callback.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            import_file_result_launcher.launch(intent);
            return false;
        });
        menu.add("设置").setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, settings_activity.class));
            return false;
        });
        menu.add("支持作者").setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, support_activity.class));
            return false;
        });
        popupMenu.show();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select, and only closes the screen when no selection is active.
        if (is_multi_selecting) {
            cancel_multi_select();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Collected in files_info order, so after load_list the first entry is the highest-ranked
     * selected file, which the delete dialog names.
     */
    List<file_info> get_selected() {
        List<file_info> selected = new ArrayList<>();
        for (file_info info : files_info)
            if (info.is_selected)
                selected.add(info);
        return selected;
    }

    void cancel_multi_select() {
        // Clears every entry's flag, not only the visible rows, so the next get_selected starts
        // empty.
        for (file_info info : files_info)
            info.is_selected = false;
        is_multi_selecting = false;
        adapter.notifyDataSetChanged();
        findViewById(R.id.multi_select_head).setVisibility(View.GONE);
        findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the count; delete, pin and copy need a selection, rename exactly one file.
     */
    void refresh_multi_select_views() {
        int selected_count = get_selected().size();
        ((TextView) findViewById(R.id.multi_select_count)).setText(String.valueOf(selected_count));
        ((TextView) findViewById(R.id.multi_select_all)).setText(selected_count >= files_info.size() ? "取消全选" : "全选");
        for (int id : new int[]{R.id.delete_selected_file, R.id.bring_selected_to_front, R.id.multi_select_operations, R.id.rename_selected_file}) {
            // For example, with 2 selected: delete, pin and copy are enabled, while rename is
            // disabled and dimmed to 0.4 alpha.
            boolean enabled = id == R.id.rename_selected_file ? selected_count == 1 : selected_count > 0;
            findViewById(id).setClickable(enabled);
            findViewById(id).setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
