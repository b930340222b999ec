/*
 * Lets the user manage a list of saved tools. It loads their names, requirement lists and content
 * lists from the "tools" preferences into `tools`, shows them in a RecyclerView, and writes the
 * list back through commit() after every reorder, delete, rename or copy. A tap opens
 * main_activity to edit a tool, a long press enters multi-select mode, and a touch on the drag
 * handle starts a vertical drag. Multi-select actions read the is_selected flags, change `tools`,
 * commit, leave multi-select, and then apply the same index changes to the adapter in a posted
 * runnable. On exit the active tool name and whether files were added go back to the caller.
 */
package io.github.lanrano.geometry;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.lanrano.geometry.views.header_view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class tool_settings_activity extends AppCompatActivity {
    /**
     * One row of the list. name, requirement and content are saved by commit(), while is_selected
     * only lasts for the current multi-select session and is reset by cancel_multi_select().
     */
    static class Tool {
        Tool(String name, List<String> requirement, List<String> content) {
            this.name = name;
            this.requirement = requirement;
            this.content = content;
        }

        String name;
        List<String> requirement;
        List<String> content;

        boolean is_selected;
    }

    /**
     * Name of the active tool passed in by the caller. It becomes null when that tool is deleted,
     * takes the new name when that tool is renamed, and is handed back by back().
     */
    String current_tool;
    RecyclerView recyclerView;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Gson gson = new Gson();
    my_adapter<Tool> adapter;
    List<Tool> tools = new ArrayList<>();
    /**
     * When true, rows show checkboxes instead of drag handles and taps toggle selection instead of
     * opening the tool.
     */
    boolean is_multi_selecting = false;
    /**
     * Set after "复制为文件" so that back() reports result code 1.
     */
    boolean is_new_file_added = false;

    List<String> generate_tool_name_list() {
        List<String> names = new ArrayList<>();
        for (Tool tool : tools)
            names.add(tool.name);
        return names;
    }

    /**
     * Linear search by name that returns -1 when the name is absent; the rename dialog uses -1 as
     * its test that a name is free.
     */
    int get_tool_index(String name) {
        for (int i = 0, sz = tools.size(); i < sz; i++)
            if (tools.get(i).name.equals(name))
                return i;
        return -1;
    }

    /**
     * Raw screen coordinates of the latest ACTION_DOWN, updated in dispatchTouchEvent().
     */
    int x = 0, y = 0;

    /**
     * Shared by add_tool() and row taps. When main_activity returns a non-empty "filename", the
     * list is reloaded from preferences with init() and pushed to the adapter; a result without
     * data leaves the list unchanged.
     */
    ActivityResultLauncher<Intent> create_tool_result_launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                if (data == null)
                    return;
                String name = data.getStringExtra("filename");
                // an empty name means no tool was created
                if (!name.equals("")) {
                    init();
                    adapter.set_data(tools);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tool_settings);
        myUI.set_status_bar(this);

        header_view head_view = findViewById(R.id.head_layout);
        head_view.setCloseListener(this::back);

        current_tool = getIntent().getStringExtra("current_tool");
        Log.e("debug", current_tool + "");

        // All three tool lists are stored in this preferences file, so init() can only run after
        // sp is set and must run before the adapter is built from `tools`.
        sp = getSharedPreferences("tools", MODE_PRIVATE);
        editor = sp.edit();

        init();

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The last argument names the drag handle view. onItemTouched below starts drags from it,
        // because long-press drag is turned off in helper.
        adapter = new my_adapter<>(this, tools, R.layout.tool_settings_item, R.id.drag_button);

        adapter.setOnBindListener((holder, data) -> {
            holder.set_text(R.id.tv_txt, data.name);

            holder.set_checked(R.id.checkBox, data.is_selected);
            // Skips the checkbox animation so that recycled rows show their state at once.
            holder.itemView.findViewById(R.id.checkBox).jumpDrawablesToCurrentState();

            if (is_multi_selecting) {
                holder.set_visibility(R.id.drag_button, View.GONE);
                holder.set_visibility(R.id.checkBox, View.VISIBLE);
            } else {
                holder.set_visibility(R.id.checkBox, View.GONE);
                holder.set_visibility(R.id.drag_button, View.VISIBLE);
            }
        });

        adapter.setOnItemClickListener(new my_adapter.OnItemClickListener<Tool>() {
            @Override
            public void onItemClick(my_adapter.view_holder view, int position, Tool data) {
                if (is_multi_selecting) {
                    CheckBox checkBox = view.itemView.findViewById(R.id.checkBox);
                    // The new state is the inverse of what the checkbox currently shows, and both
                    // the Tool and the view are set to it.
                    data.is_selected = !checkBox.isChecked();
                    checkBox.setChecked(data.is_selected);
                    refresh_multi_select_views();
                } else {
                    // Reopens main_activity on this tool in modify mode; the result comes back
                    // through create_tool_result_launcher.
                    Intent intent = new Intent();
                    intent.setClass(tool_settings_activity.this, main_activity.class);
                    intent.putExtra("filename", data.name);
                    intent.putExtra("is_creating_tools", true);
                    intent.putExtra("is_modifying_tools", true);
                    create_tool_result_launcher.launch(intent);
                }
            }

            @Override
            public void onItemLongClick(my_adapter.view_holder view, int position, Tool data) {
                // Swaps the normal header for the multi-select header and selects the long-pressed
                // row; notifyDataSetChanged rebinds every row so checkboxes replace drag handles.
                findViewById(R.id.head_layout).setVisibility(View.GONE);
                findViewById(R.id.multi_select_head).setVisibility(View.VISIBLE);
                data.is_selected = true;
                is_multi_selecting = true;
                refresh_multi_select_views();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemTouched(my_adapter.view_holder view, int position, Tool data) {
                helper.startDrag(view);
            }
        });
        recyclerView.setAdapter(adapter);
        helper.attachToRecyclerView(recyclerView);

        findViewById(R.id.cancel_multi_select).setOnClickListener(v -> cancel_multi_select());

        // Toggles between all and none: if every tool is already selected, all are cleared,
        // otherwise all are selected. With 3 tools of which 2 are selected, all_selected ends
        // false and all 3 become selected; with no tools the loops do nothing.
        findViewById(R.id.multi_select_all).setOnClickListener(v -> {
            boolean all_selected = true;
            for (Tool tool : tools)
                if (!tool.is_selected) {
                    all_selected = false;
                    break;
                }
            for (Tool tool : tools)
                tool.is_selected = !all_selected;
            refresh_multi_select_views();
            adapter.notifyDataSetChanged();
        });

        findViewById(R.id.bring_selected_to_front).setOnClickListener(v -> {
            // Positions are gathered in ascending order, and the move loop below relies on that
            // order.
            List<Integer> positions = new ArrayList<>();
            int selected_count = 0;
            for (int i = 0; i < tools.size(); i++)
                if (tools.get(i).is_selected) {
                    selected_count++;
                    positions.add(i);
                }
            if (selected_count == 0) return;
            cancel_multi_select();
            // Runs on a later main-thread message, after cancel_multi_select() has returned.
            // Moving positions.get(i) to i in ascending order keeps the selected tools in their
            // old relative order: with selections at 2 and 5, moving 2 to 0 only shifts rows 0 and
            // 1, so the second tool is still at 5 and goes to 1. `tools` is then rebuilt from the
            // adapter's data before commit().
            new Handler().postDelayed(() -> {
                for (int i = 0; i < positions.size(); i++)
                    adapter.moveData(positions.get(i), i);
                recyclerView.scrollToPosition(0);
                tools = new ArrayList<>();
                tools.addAll(adapter.get_data());
                commit();
            }, 0);
        });

        findViewById(R.id.delete_selected_file).setOnClickListener(v -> {
            List<Tool> to_delete = new ArrayList<>();
            int selected_count = 0;
            for (Tool tool : tools)
                if (tool.is_selected) {
                    selected_count++;
                    to_delete.add(tool);
                }
            if (selected_count == 0) return;
            String text;
            if (selected_count == 1)
                text = "确定删除工具 " + to_delete.get(0).name + " ？";
            else
                text = "确定删除 " + to_delete.get(0).name + " 等" + selected_count + "个文件？";
            new AlertDialog.Builder(this).setTitle("删除").setMessage(text).setPositiveButton("确定", (dialog, which) -> {
                // Each index is taken just before its tool is removed, so it is relative to the
                // list after earlier removals. For A,B,C,D with B and D selected, idx becomes [1,
                // 2], and removing 1 then 2 from the adapter in the same order leaves A,C.
                List<Integer> idx = new ArrayList<>();
                for (Tool tool : to_delete) {
                    file_operations.delete_geometry_tool(this, tool.name);
                    idx.add(get_tool_index(tool.name));
                    tools.remove(tool);
                    // Clears current_tool so that back() does not return a deleted name.
                    if (tool.name.equals(current_tool))
                        current_tool = null;
                }
                commit();
                cancel_multi_select();
                new Handler().postDelayed(() -> {
                    for (int x : idx)
                        adapter.removeData(x);
                }, 0);
                myUI.show_toast(this, "已删除");
            }).setNegativeButton("取消", null).show();
        });

        findViewById(R.id.rename_selected_file).setOnClickListener(v -> {
            // Only the first selected tool is taken; the rename button is enabled only when
            // exactly one tool is selected, as set in refresh_multi_select_views().
            Tool to_rename = null;
            int idx = -1;
            for (int i = 0, sz = tools.size(); i < sz; i++)
                if (tools.get(i).is_selected) {
                    to_rename = tools.get(i);
                    idx = i;
                    break;
                }
            if (to_rename == null) return;

            Tool finalTo_rename = to_rename;
            int finalIdx = idx;
            myUI.create_input_window(this, "重命名", to_rename.name, "请输入新的工具名称", 1, myUI.INPUT_TYPE_FILENAME, (dialog1, which1) -> {
                String text = myUI.editText.getText().toString();
                // Rejects an empty name, an unchanged name, or a name another tool already has.
                // The files and the list change only after all three checks pass.
                if (text.equals(""))
                    myUI.show_toast(this, "工具名称不能为空");
                else if (text.equals(finalTo_rename.name))
                    myUI.show_toast(this, "新名称不能与原名称相同");
                else if (get_tool_index(text) != -1)
                    myUI.show_toast(this, "该工具名称已存在");
                else {
                    file_operations.rename_geometry_tool(this, finalTo_rename.name, text);
                    // Keeps current_tool in step with the renamed tool so that back() returns the
                    // new name.
                    if (finalTo_rename.name.equals(current_tool))
                        current_tool = text;
                    finalTo_rename.name = text;
                    commit();
                    adapter.notifyItemChanged(finalIdx);
                    cancel_multi_select();
                    myUI.show_toast(this, "重命名成功");
                }
            });
        });

        findViewById(R.id.multi_select_operations).setOnClickListener(v -> {
            // This local list of selected tools shadows the field, which this listener reaches as
            // this.tools.
            List<Tool> tools = new ArrayList<>();
            int selected_count = 0;
            for (Tool tool : this.tools)
                if (tool.is_selected) {
                    selected_count++;
                    tools.add(tool);
                }
            if (selected_count == 0) return;

            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();

            // Copying is offered only when the list would stay within 64 tools, the same cap that
            // add_tool() enforces.
            if (this.tools.size() + selected_count <= 64) // 复制工具
                menu.add("复制工具").setOnMenuItemClickListener(item -> {
                    new Handler().postDelayed(() -> {
                        List<Integer> idxs = new ArrayList<>();
                        // Each copy gets a free name checked against the current list, which
                        // already includes earlier copies, and is inserted right after its
                        // original. For A,B,C with A and C selected, A's copy goes to 1 (A,A',B,C)
                        // and C's copy to 4, so idxs is [1, 4], and calling addData in that order
                        // builds the same order in the adapter.
                        for (int i = 0; i < tools.size(); i++) {
                            Tool tool = tools.get(i);
                            String new_name = homepage_activity.get_available_name(tool.name, generate_tool_name_list());
                            file_operations.write_geometry_tool(this, new_name,
                                    file_operations.read_geometry_tool(this, tool.name));
                            // The copy holds the same requirement and content List objects as the
                            // original, not new lists.
                            Tool new_tool = new Tool(new_name, tool.requirement, tool.content);
                            idxs.add(get_tool_index(tool.name) + 1);
                            this.tools.add(get_tool_index(tool.name) + 1, new_tool);
                        }
                        commit();
                        cancel_multi_select();
                        new Handler().postDelayed(() -> {
                            for (int x : idxs)
                                adapter.addData(x, this.tools.get(x));
                        }, 0);
                        myUI.show_toast(this, "已复制");
                    }, 0);
                    return false;
                });

            menu.add("复制为文件").setOnMenuItemClickListener(item -> {
                homepage_activity.check_files_info(this);
                // Writes each selected tool's data as a new geometry file, named against
                // homepage_activity's file list, and adds a file_info entry there for it. The file
                // info is committed once, after the loop.
                for (Tool tool : tools) {
                    String new_name = homepage_activity.get_available_name(tool.name,
                            homepage_activity.generate_filename_list());
                    homepage_activity.file_info f = new homepage_activity.file_info(new_name);
                    homepage_activity.files_info.add(f);
                    homepage_activity.refresh_filename_map();
                    file_operations.write_geometry_file(this, new_name,
                            file_operations.read_geometry_tool(this, tool.name));
                }
                homepage_activity.commit_files_info_change(this);
                is_new_file_added = true;
                cancel_multi_select();
                myUI.show_toast(this, "已复制为文件");
                return false;
            });

            // The code-copy item appears only for a single selection, when the stored debug
            // password passes verify_debug_code and the "copy_tool" flag is set.
            SharedPreferences debug = getSharedPreferences("debug", MODE_PRIVATE);
            String password = debug.getString("password", "");
            if (selected_count == 1 && about_activity.verify_debug_code(password))
                if (debug.getBoolean("copy_tool", false))
                    menu.add("复制代码").setOnMenuItemClickListener(item -> {
                        // Joins the content lines with a newline after each one, so the lines "a"
                        // and "b" give "a\nb\n".
                        StringBuilder builder = new StringBuilder();
                        List<String> content = tools.get(0).content;
                        for (int i = 0; i < content.size(); i++) {
                            builder.append(content.get(i));
                            builder.append("\n");
                        }

                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("tool_code", builder.toString());
                        if (cmb != null) {
                            cmb.setPrimaryClip(clipData);
                        }

                        cancel_multi_select();
                        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
                        return false;
                    });

            popupMenu.show();
        });

        // After layout, gives the multi-select header at least the normal header's height, so
        // swapping the two headers does not shift the list.
        findViewById(R.id.head_layout).post(() ->
                findViewById(R.id.multi_select_head).setMinimumHeight(findViewById(R.id.head_layout).getHeight())
        );
    }

    /**
     * Result code 1 tells the caller that files were added, 0 that none were. current_tool is sent
     * in both cases and may be null.
     */
    public void back(View view) {
        Intent intent = new Intent();
        intent.putExtra("current_tool", current_tool);
        if (is_new_file_added)
            setResult(1, intent);
        else
            setResult(0, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode; only a second press closes the screen.
        if (is_multi_selecting) {
            cancel_multi_select();
            return;
        }
        // back() ignores its View argument, so a throwaway View is enough.
        back(new View(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = (int) ev.getRawX();
            y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Allows vertical drags only: the swipe flags are 0 and long-press drag is off, so drags start
     * only from helper.startDrag in onItemTouched.
     */
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlag, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // 获取两个viewHolder的position，用于交换
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // 交换数据并通知adapter
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(tools, i, i + 1);
                    adapter.swapData(i, i + 1, false);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(tools, i, i - 1);
                    adapter.swapData(i, i - 1, false);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Called when a drag ends, so the new order is written once instead of on each step of
            // onMove.
            commit();
        }
    });

    /**
     * Rebuilds `tools` from three parallel JSON arrays, pairing entries by index; missing keys
     * read as empty lists. The requirement and content arrays must be at least as long as the name
     * array, or get(i) throws.
     */
    void init() {
        List<String> names = gson.fromJson(sp.getString("user_tool_code", "[]"), new TypeToken<List<String>>(){}.getType());
        List<List<String>> requirements = gson.fromJson(sp.getString("user_tool_requirement", "[]"), new TypeToken<List<List<String>>>(){}.getType());
        List<List<String>> contents = gson.fromJson(sp.getString("user_tool_content", "[]"), new TypeToken<List<List<String>>>(){}.getType());
        tools.clear();
        for (int i = 0, sz = names.size(); i < sz; i++)
            tools.add(new Tool(names.get(i), requirements.get(i), contents.get(i)));
    }

    /**
     * Writes the three parallel arrays in the current list order, the same layout init() reads;
     * is_selected is not stored. editor.commit() writes synchronously.
     */
    void commit() {
        List<String> names = new ArrayList<>();
        List<List<String>> requirements = new ArrayList<>();
        List<List<String>> contents = new ArrayList<>();
        for (Tool tool : tools) {
            names.add(tool.name);
            requirements.add(tool.requirement);
            contents.add(tool.content);
        }
        editor.putString("user_tool_code", gson.toJson(names, new TypeToken<List<String>>(){}.getType()));
        editor.putString("user_tool_requirement", gson.toJson(requirements, new TypeToken<List<List<String>>>(){}.getType()));
        editor.putString("user_tool_content", gson.toJson(contents, new TypeToken<List<List<String>>>(){}.getType()));
        editor.commit();
    }

    /**
     * Caps the list at 64 tools before opening main_activity in create mode.
     */
    public void add_tool(View view) {
        if (tools.size() >= 64) {
            Toast.makeText(this, "工具数量已达上限，请尝试删除不常用的工具", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, main_activity.class);
        intent.putExtra("is_creating_tools", true);
        create_tool_result_launcher.launch(intent);
    }

    /**
     * Clears every selection flag, leaves multi-select mode, rebinds all rows and restores the
     * normal header.
     */
    void cancel_multi_select() {
        for (Tool tool : tools)
            tool.is_selected = false;
        is_multi_selecting = false;
        adapter.notifyDataSetChanged();
        findViewById(R.id.multi_select_head).setVisibility(View.GONE);
        findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the count label, the select-all toggle and which actions are enabled from the number of
     * selected tools.
     */
    void refresh_multi_select_views() {
        int selected_count = 0;
        for (Tool tool : tools)
            if (tool.is_selected)
                selected_count++;

        ((TextView)findViewById(R.id.multi_select_count)).setText(String.valueOf(selected_count));

        // The count is compared with the adapter's row count. When everything is selected the
        // button shows "Y" and acts as deselect-all, otherwise it shows "X" and acts as
        // select-all. Tooltips are set only on API 26 and up, where setTooltipText exists.
        if (selected_count >= adapter.getItemCount()) { // 全部选中 -> 取消全选
            ((TextView)findViewById(R.id.multi_select_all)).setText("Y");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                findViewById(R.id.multi_select_all).setTooltipText("取消全选");
        } else { // 不是全部选中 -> 全选
            ((TextView)findViewById(R.id.multi_select_all)).setText("X");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                findViewById(R.id.multi_select_all).setTooltipText("全选");
        }

        if (selected_count == 0) {
            disable_button(findViewById(R.id.delete_selected_file));
            disable_button(findViewById(R.id.bring_selected_to_front));
            disable_button(findViewById(R.id.multi_select_operations));
        } else {
            enable_button(findViewById(R.id.delete_selected_file));
            enable_button(findViewById(R.id.bring_selected_to_front));
            enable_button(findViewById(R.id.multi_select_operations));
        }
        // Rename needs exactly one selection.
        if (selected_count == 1) {
            enable_button(findViewById(R.id.rename_selected_file));
        } else {
            disable_button(findViewById(R.id.rename_selected_file));
        }
    }

    /**
     * A disabled button stays visible but is dimmed to 40% opacity and stops taking clicks.
     */
    void disable_button(View button) {
        button.setClickable(false);
        button.setAlpha(0.4f);
    }

    void enable_button(View button) {
        button.setClickable(true);
        button.setAlpha(1f);
    }
}
