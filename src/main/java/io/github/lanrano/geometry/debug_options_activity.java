/*
 * Gives a debug screen that flips six boolean flags in the "debug" preferences, edits one
 * preferences XML file as raw text, rewrites the file version of every tracked file, and exports
 * or imports five preference files as JSON. Switch handlers only stage values in the shared
 * editor, and back() commits them when the screen closes. Editing goes through delete_data, which
 * stores the target path in modified_shared_pref_name before launching edit_text_activity; the
 * launcher callback later writes the returned text to that path. Import overwrites files in the
 * shared_prefs directory, then reloads each one.
 */
package io.github.lanrano.geometry;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import io.github.lanrano.geometry.views.header_view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class debug_options_activity extends AppCompatActivity {

    /**
     * Preferences named "debug", opened in onCreate; its values set the switches' initial states.
     */
    SharedPreferences sp;
    /**
     * One editor shared by all six toggle handlers, so their changes pile up until back() commits
     * them in one go.
     */
    SharedPreferences.Editor editor;

    /**
     * Absolute path of the XML file being edited; it must be set before the editor is launched,
     * because the result callback writes to whatever path it holds.
     */
    String modified_shared_pref_name = "";

    // edit_text_activity returns result code 1 when the edit is confirmed
    ActivityResultLauncher<Intent> modify_file_result_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == 1) {
            Intent data = result.getData();
            if (data == null) return;
            try {
                // Opening the stream truncates the file, so the returned text fully replaces the
                // old XML.
                FileOutputStream out = new FileOutputStream(modified_shared_pref_name);
                String str = data.getStringExtra("value");
                if (str == null) return;
                out.write(str.getBytes());
                out.close();
                // As after an import, a file already loaded in this process is read again.
                getSharedPreferences(new File(modified_shared_pref_name), MODE_MULTI_PROCESS);
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "意外错误：文件不存在", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(this, "读写错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_options);
        myUI.set_status_bar(this);
        ((header_view)findViewById(R.id.head_layout)).setCloseListener((view) -> {
            back(view);
        });
        sp = getSharedPreferences("debug", MODE_PRIVATE);
        editor = sp.edit();
        ((SwitchCompat)findViewById(R.id.switch_copy_file)).setChecked(sp.getBoolean("copy_file", false));
        ((SwitchCompat)findViewById(R.id.switch_copy_tool)).setChecked(sp.getBoolean("copy_tool", false));
        ((SwitchCompat)findViewById(R.id.switch_screen_orientation)).setChecked(sp.getBoolean("screen_orientation", false));
        ((SwitchCompat)findViewById(R.id.switch_scale_range)).setChecked(sp.getBoolean("scale_range", false));
        ((SwitchCompat)findViewById(R.id.switch_view_object_code)).setChecked(sp.getBoolean("view_code", false));
        ((SwitchCompat)findViewById(R.id.switch_error_log)).setChecked(sp.getBoolean("error_log", false));
    }

    /**
     * Flips the switch from its current checked state and stages the new value; nothing is saved
     * unless the screen is left through back(). The five handlers below follow the same pattern
     * with their own keys.
     */
    public void allow_copying_file(View view) {
        boolean target = !((SwitchCompat)findViewById(R.id.switch_copy_file)).isChecked();
        ((SwitchCompat)findViewById(R.id.switch_copy_file)).setChecked(target);
        editor.putBoolean("copy_file", target);
    }

    public void allow_copying_tool(View view) {
        boolean target = !((SwitchCompat)findViewById(R.id.switch_copy_tool)).isChecked();
        ((SwitchCompat)findViewById(R.id.switch_copy_tool)).setChecked(target);
        editor.putBoolean("copy_tool", target);
    }

    public void allow_landscape_view(View view) {
        boolean target = !((SwitchCompat)findViewById(R.id.switch_screen_orientation)).isChecked();
        ((SwitchCompat)findViewById(R.id.switch_screen_orientation)).setChecked(target);
        editor.putBoolean("screen_orientation", target);
    }

    public void cancel_scale_restrict(View view) {
        boolean target = !((SwitchCompat)findViewById(R.id.switch_scale_range)).isChecked();
        ((SwitchCompat)findViewById(R.id.switch_scale_range)).setChecked(target);
        editor.putBoolean("scale_range", target);
    }

    public void allow_view_object_code(View view) {
        boolean target = !((SwitchCompat)findViewById(R.id.switch_view_object_code)).isChecked();
        ((SwitchCompat)findViewById(R.id.switch_view_object_code)).setChecked(target);
        editor.putBoolean("view_code", target);
    }

    public void allow_error_log(View view) {
        boolean target = !((SwitchCompat)findViewById(R.id.switch_error_log)).isChecked();
        ((SwitchCompat)findViewById(R.id.switch_error_log)).setChecked(target);
        editor.putBoolean("error_log", target);
    }

    public void goto_test_page(View view) {
        Intent intent = new Intent();
        intent.setClass(this, test_activity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // back() ignores its argument, so a throwaway View is enough here.
        back(new View(this));
    }

    public void back(View view) {
        // commit() writes synchronously, so the staged flags are on disk before the activity
        // finishes.
        editor.commit();
        finish();
    }

    /**
     * Builds the shared_prefs path from the parent of the files directory; if that parent is null
     * it returns "", and paths built from it become bare names such as "main.xml".
     */
    String get_shared_sp_path() {
        if (getApplication().getFilesDir().getParentFile() == null) return "";
        return getApplication().getFilesDir().getParentFile().getPath() + "/shared_prefs/";
    }

    /**
     * Returns the whole XML text of the named preference file, or null after a toast when the file
     * does not exist.
     */
    String get_sp_string(String name) {
        String path = get_shared_sp_path();
        try {
            FileInputStream in = new FileInputStream(path + name + ".xml");
            byte[] res = file_operations.read_file(in);
            return new String(res);
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "该微数据库不存在", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return null;
    }

    public void delete_data(View view) {
        // Despite the method's name, this opens the named preference file in edit_text_activity
        // for text editing; nothing is deleted here.
        myUI.create_input_window(this, "数据修复", "", "请输入欲修改的微数据库名称", (di, i) -> {
            String name = myUI.editText.getText().toString();
            String path = get_shared_sp_path();
            try {
                FileInputStream in = new FileInputStream(path + name + ".xml");
                byte[] res = file_operations.read_file(in);
                String str = new String(res);
                // Recorded only after the file has been read, so a missing file leaves the
                // previous path untouched.
                modified_shared_pref_name = path + name + ".xml";
                Intent intent = new Intent();
                intent.setClass(this, edit_text_activity.class);
                intent.putExtra("value", str);
                modify_file_result_launcher.launch(intent);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "该微数据库不存在", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
    }

    public void modify_file_version(View view) {
        // On a number such as 3, every entry in homepage_activity.files_info gets file_version 3,
        // the list is committed, and "current_file_version" in "main" becomes 3; input that does
        // not parse shows a toast and changes nothing.
        myUI.create_input_window(this, "修改文件版本号", "", "", 0, myUI.INPUT_TYPE_NUMBER_SIGNED, (di, i) -> {
            int ver;
            try {
                ver = Integer.parseInt(myUI.editText.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
                return;
            }
            for (homepage_activity.file_info info : homepage_activity.files_info)
                info.file_version = ver;
            homepage_activity.commit_files_info_change(this);
            getSharedPreferences("main", MODE_PRIVATE).edit().putInt("current_file_version", ver).apply();
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
        });
    }

    public void export_data(View view) {
        // The fixed set of preference files that are exported; import accepts whatever names the
        // JSON lists.
        List<String> file_names = new ArrayList<>();
        file_names.add("main");
        file_names.add("settings");
        file_names.add("tools");
        file_names.add("update");
        file_names.add("debug");
        Gson gson = new Gson();
        List<sp_save> saves = new ArrayList<>();
        for (int i = 0; i < file_names.size(); i++) {
            sp_save sp_save = new sp_save();
            sp_save.setName(file_names.get(i));
            // A missing file yields null here, and Gson leaves null fields out by default, so that
            // entry is exported with a name only.
            sp_save.setValue(get_sp_string(file_names.get(i)));
            saves.add(sp_save);
        }
        // The result is a JSON array such as [{"name":"main","value":"<xml text>"}, ...], which is
        // what import_data_result_launcher parses back into sp_save objects.
        String json = gson.toJson(saves);
        String temp_path = getCacheDir() + File.separator + "temp" + File.separator;//内存中的绝对路径
        // The millisecond timestamp makes each export name distinct, e.g. "geometry_export:
        // 1700000000000.txt".
        String file_name = "geometry_export: " + System.currentTimeMillis() + ".txt";

        File temp_dir = new File(temp_path);
        // mkdir only creates the final "temp" level; the cache directory itself already exists.
        if (!temp_dir.exists() && !temp_dir.mkdir()) {//创建文件夹
            Toast.makeText(this, "无法创建文件路径", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(temp_dir, file_name);
        FileOutputStream output_stream;
        try {
            output_stream = new FileOutputStream(file);
            byte[] file_content = json.getBytes();
            output_stream.write(file_content);
            output_stream.flush();
            output_stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //分享功能
        File file_temp_dir = new File(getCacheDir(), "temp");
        File share_file = new File(file_temp_dir, file_name);//最终分享的文件
        Intent share_Intent = new Intent(Intent.ACTION_SEND);//启动分享需要用的Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安卓7.0，
            //传入三个参数：上下文、在AndroidManifest中provider标签的authorities属性值、共享的文件。
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider",
                    share_file);
            grantUriPermission("io.github.lanrano.geometry.fileProvider", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share_Intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            share_Intent.setData(contentUri);
            share_Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {//7.0以下使用的方法
            share_Intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share_file));
        }


        share_Intent.setType("text/txt");//设置分享内容的类型
        Intent chooser = Intent.createChooser(share_Intent, "导出文件");//创建分享的Dialog
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void import_data(View view) {
        new AlertDialog.Builder(this)
                .setTitle("导入数据")
                .setMessage("导入数据后将覆盖现有的所有数据，请在导入前做好备份。")
                .setPositiveButton("确定", (di, i) -> {
                    // ACTION_GET_CONTENT with CATEGORY_OPENABLE lets the user pick any file that
                    // can be opened as a stream; the result goes to import_data_result_launcher.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    import_data_result_launcher.launch(intent);
                })
                .setNegativeButton("取消", null)
                .setCancelable(true)
                .show();
    }

    /**
     * Runs for any result code; a cancelled picker normally returns no data Intent or no Uri, so
     * the callback returns early.
     */
    ActivityResultLauncher<Intent> import_data_result_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Intent data = result.getData();
        if (data == null) return;
        Uri uri = data.getData();
        if (uri == null) return;
        Gson gson = new Gson();
        byte[] res = file_operations.read_file(this, uri);
        try {
            // A malformed file makes fromJson throw, which the outer catch turns into the failure
            // toast; files already written earlier in the loop stay overwritten.
            sp_save[] saves = gson.fromJson(new String(res), sp_save[].class);
            for (sp_save save : saves) {
                String path = get_shared_sp_path() + save.name + ".xml";
                // Entries without a value, including those exported for a missing file, are
                // skipped, as are names whose resolved path leaves shared_prefs.
                if (save.value == null || !is_inside_sp_dir(path)) continue;
                try (FileOutputStream output_stream = new FileOutputStream(path)) {
                    output_stream.write(save.value.getBytes());
                }
                // A file already loaded in this process is read again, so its cached values give
                // way to the imported ones.
                getSharedPreferences(save.name, MODE_MULTI_PROCESS);
            }
            Toast.makeText(this, "导入成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "导入失败", Toast.LENGTH_SHORT).show();
        }
    });

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first: a name of
     * "../files/x" resolves outside shared_prefs and returns false. Adding the separator to the
     * prefix stops a sibling directory such as "shared_prefs2" from matching.
     */
    private boolean is_inside_sp_dir(String path) throws IOException {
        String base = new File(get_shared_sp_path()).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * One exported preference file: its name without ".xml" and its raw XML text; Gson fills the
     * fields directly on import.
     */
    static class sp_save {
        String name;
        String value;

        void setName(String name) {
            this.name = name;
        }

        void setValue(String value) {
            this.value = value;
        }
    }
}
