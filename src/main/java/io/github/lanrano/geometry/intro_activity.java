/*
 * Runs before the main or home screen. It refreshes the stored tool definitions from the raw tools
 * resource, migrates stored point and line sizes, and converts saved drawings and user tools when
 * they were saved under an older file version, then opens the next screen. The field sp is reused
 * for several preference files; once conversion starts it must point at "main", because update
 * reads and writes current_file_version through it. update walks the parallel arrays filenames and
 * file_types, calls update_file for each entry, and reschedules itself so the progress bar can
 * redraw. Version-1 conversion rebuilds each drawing through geometry_object's static fields.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.lanrano.geometry.geometry_objects.Circle;
import io.github.lanrano.geometry.geometry_objects.Label;
import io.github.lanrano.geometry.geometry_objects.Line;
import io.github.lanrano.geometry.geometry_objects.Point;
import io.github.lanrano.geometry.geometry_objects.Shade;
import io.github.lanrano.geometry.geometry_objects.Value;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class intro_activity extends AppCompatActivity {
    /**
     * Points at "tools", "settings", "main" or "crash" in turn, and must be on "main" whenever
     * update runs.
     */
    SharedPreferences sp;
    /**
     * The "tools" preferences, set before update starts; update_file needs it for user tools (type
     * 3).
     */
    SharedPreferences sp_tool;
    SharedPreferences.Editor editor;
    Gson gson=new Gson();
    /**
     * Version that update brings every entry up to; a stored version of 0 is set straight to this
     * without converting.
     */
    final static int LATEST_FILE_VERSION=3;
    boolean need_update=false;
    /**
     * Entries to convert, indexed with file_types: saved drawings first, then user tools, then the
     * unnamed drawing as an empty string if it has content.
     */
    String[] filenames;
    ProgressBar progressBar;
    /**
     * 1 for a named drawing, 2 for the unnamed drawing kept in the "$" preferences, 3 for a user
     * tool.
     */
    int[] file_types;
    /**
     * Index in filenames of the next entry update converts.
     */
    int current_update_state=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUI.setup_dark_mode(this);
        setContentView(R.layout.introduction);
        crash_handler.getInstance().init(this);

        // Parse the bundled tool definitions when they are newer than the stored ones
        byte[] tools=file_operations.read_file(getResources().openRawResource(R.raw.tools));
        String[] tool_info=(new String(tools)).split("\r\n");
        // tool_codes ends up one list longer than the group count: index 0 holds group names,
        // index g+1 the codes of group g. The other two lists are indexed by group, then tool.
        List<List<String>> tool_codes=new ArrayList<>();
        List<List<List<String>>> tool_requirements=new ArrayList<>();
        List<List<List<String>>> tool_contents=new ArrayList<>();
        sp=getSharedPreferences("tools",MODE_PRIVATE);
        editor=sp.edit();
        try {
            // Parsing runs only when the resource version is greater than the stored one (0 if
            // none); a non-numeric first line throws into the catch.
            if (Integer.parseInt(tool_info[0])>sp.getInt("tool_version",0)) {
                tool_codes.add(new ArrayList<>());
                int tool_id=-1;
                int id=-1;
                for (int i = 1; i < tool_info.length; ++i) {
                    // The separator consumes the next line as the group name, hence the extra step
                    // on i; id resets so the group's first header becomes tool 0.
                    if (tool_info[i].equals("----")) {
                        tool_contents.add(new ArrayList<>());
                        tool_requirements.add(new ArrayList<>());
                        tool_codes.get(0).add(tool_info[i + 1]);
                        tool_codes.add(new ArrayList<>());
                        i += 1;
                        tool_id+=1;
                        id=-1;
                    } else {
                        if (tool_info[i].charAt(0) == '>') {
                            tool_contents.get(tool_id).add(new ArrayList<>());
                            // Scans from index 2 for the first space: a space at index s gives j =
                            // s+1, none gives j = 0. Example: "> abc P L" has its space at 5, so j
                            // is 6, the code is "abc" and the requirements are ["P","L"].
                            int j = 2;
                            while (true) {
                                if (j >= tool_info[i].length()) {
                                    j = 0;
                                    break;
                                }
                                if (tool_info[i].charAt(j) == ' ') {
                                    j += 1;
                                    break;
                                }
                                ++j;
                            }
                            tool_requirements.get(tool_id).add(Arrays.asList(tool_info[i].substring(j).split(" ")));
                            // With j at 0 the end index is -1, so a header with no space after its
                            // code throws and the catch drops the whole parse.
                            tool_codes.get(tool_id + 1).add(tool_info[i].substring(2, j - 1));
                            id+=1;
                        } else {
                            // A content line goes to the latest header of the current group; one
                            // before any header, or an empty line reaching the charAt check,
                            // throws into the catch.
                            tool_contents.get(tool_id).get(id).add(tool_info[i]);
                        }
                    }
                }
                // The version is stored in the same commit as the three lists, so a parse that
                // fails leaves the old version and is retried on the next launch.
                editor.putInt("tool_version",Integer.parseInt(tool_info[0]));
                editor.putString("tools_code",gson.toJson(tool_codes,new TypeToken<List<List<String>>>(){}.getType()));
                editor.putString("tools_requirement",gson.toJson(tool_requirements,new TypeToken<List<List<List<String>>>>(){}.getType()));
                editor.putString("tools_content",gson.toJson(tool_contents,new TypeToken<List<List<List<String>>>>(){}.getType()));
                editor.commit();
            }
        }catch(Exception e){
            Toast.makeText(this,"工具文件解析错误",Toast.LENGTH_SHORT).show();
        }

        progressBar=findViewById(R.id.update_file_progress);
        // post queues the migration on the main thread, to run once the layout view is attached.
        findViewById(R.id.update_file_layout).post(()->{
            sp=getSharedPreferences("settings",MODE_PRIVATE);
            // Sizes stored before this flag were a third of today's scale: each is tripled and
            // capped at 10, and a missing one becomes 5. Example: point_size 2 becomes 6, while 4
            // becomes 12 and is capped to 10. The flag stops a second run.
            if (!sp.getBoolean("is_object_size_updated", false)) {
                int point_size = sp.getInt("point_size", -1);
                if (point_size == -1)
                    point_size = 5;
                else
                    point_size *= 3;
                if (point_size > 10)
                    point_size = 10;
                int line_width = sp.getInt("line_width", -1);
                if (line_width == -1)
                    line_width = 5;
                else
                    line_width *= 3;
                if (line_width > 10)
                    line_width = 10;
                sp.edit().putInt("point_size", point_size).putInt("line_width", line_width)
                        .putBoolean("is_object_size_updated", true).commit();
            }
            sp=getSharedPreferences("main",MODE_PRIVATE);
            int current_file_version=sp.getInt("current_file_version",0);
            // No version was ever stored here, so it is set to the latest and nothing is
            // converted.
            if (current_file_version==0){
                sp.edit().putInt("current_file_version",LATEST_FILE_VERSION).commit();
                open();
            }else if (current_file_version<LATEST_FILE_VERSION){
                need_update=true;
                findViewById(R.id.update_file_layout).setVisibility(View.VISIBLE);
                sp=getSharedPreferences("main",MODE_PRIVATE);
                Gson gson=new Gson();
                String[] files=gson.fromJson(sp.getString("files", "[]"), String[].class);
                sp_tool=getSharedPreferences("tools",MODE_PRIVATE);
                String[] user_tools=gson.fromJson(sp_tool.getString("user_tool_code", "[]"), String[].class);
                // The unnamed drawing lives in the "$" preferences, that is "$" plus an empty
                // filename, and is converted only when its objects string is non-empty.
                boolean has_empty_file=!"".equals(getSharedPreferences("$", Context.MODE_PRIVATE).getString("objects", ""));
                filenames=new String[files.length+user_tools.length+(has_empty_file?1:0)];
                file_types=new int[filenames.length];
                for (int i=0;i<files.length;++i){
                    filenames[i]=files[i];
                    file_types[i]=1;
                }
                for (int i=0;i<user_tools.length;++i){
                    filenames[files.length+i]=user_tools[i];
                    file_types[files.length+i]=3;
                }
                if (has_empty_file){
                    filenames[filenames.length-1]="";
                    file_types[filenames.length-1]=2;
                }
                homepage_activity.check_files_info(this);
                // With no entries at all, update finishes at once by saving the latest version and
                // opening the next screen.
                update();
            }else
                open();
        });
    }


    /**
     * Opens main_activity on the last opened file when auto_open is set, otherwise
     * homepage_activity; finish takes this screen off the back stack.
     */
    void open(){
        sp=getSharedPreferences("settings",MODE_PRIVATE);
        boolean auto_open=sp.getBoolean("auto_open",false);
        if (auto_open) {
            sp=getSharedPreferences("crash", Context.MODE_PRIVATE);
            long crash_time = sp.getLong("last_crash_time", 0);
            long now_time = System.currentTimeMillis();
            // A crash under 10 seconds ago turns auto-open off. Example: a crash at t and a launch
            // at t+4000 ms goes to the home screen.
            if (now_time - crash_time < 10000)
                auto_open = false;
        }
        Intent intent=new Intent();
        if (auto_open){
            intent.setClass(this,main_activity.class);
            sp=getSharedPreferences("main",MODE_PRIVATE);
            intent.putExtra("filename",sp.getString("latest_open",""));
        }else{
            intent.setClass(this, homepage_activity.class);
        }
        startActivity(intent);
        finish();
    }

    void update(){
        // Only once every entry is done is the latest version stored, so a run cut off midway
        // starts again from the old version on the next launch.
        if (current_update_state==filenames.length){
            sp.edit().putInt("current_file_version",LATEST_FILE_VERSION).commit();
            open();
            return;
        }
        // The stored version stays unchanged until the end, so every entry is converted from the
        // same starting version.
        int current_version=sp.getInt("current_file_version",1);
        update_file(this,filenames[current_update_state],file_types[current_update_state],current_version);
        homepage_activity.refresh_filename_map();
        // Counts the entry just converted. Example: with 3 entries it shows 33, 67 and 100
        // percent.
        int progress=(int) Math.round((current_update_state+1)*100.0/filenames.length);
        ++current_update_state;
        progressBar.setProgress(progress);
        ((TextView)findViewById(R.id.update_file_progress_text)).setText(progress+"%");
        // Rescheduling on the main thread's queue instead of looping lets the progress bar and
        // text redraw between files.
        new Handler().postDelayed(this::update,1);
    }

    /**
     * A version-1 saved object as Gson reads it; field initializers supply values for keys the
     * JSON lacks, while appearance stays null when absent.
     */
    static class old_geometry_object{
        int type;
        List<Double> params=new ArrayList<>();
        String name;
        List<Integer> text_appearance=new ArrayList<>();
        List<Integer> appearance;
        int visibility=2;
        boolean isTracked=false;
        boolean isSelectable=true;

        String label="";
        boolean is_label_shown=false;
        List<Double> label_params=new ArrayList<>();
    }

    /**
     * Converts one entry onward from the given version. A version-1 entry is rebuilt through
     * geometry_object's static state, written as a geometry file or tool, and its old preferences
     * removed; version then becomes 2, so the version-2 step runs in the same call. Only user
     * tools have a version-2 step.
     */
    void update_file(Activity activity,String filename,int file_type,int version){
        if (version==1) {
            // A non-tool whose name is already indexed is treated as converted, so only the
            // version-2 step may apply. A tool that already has its file was converted and had its
            // steps swapped by an earlier run that was cut off, so nothing is left to do.
            if (homepage_activity.get_index_by_filename(filename)!=-1&&file_type!=3)
                version = 2;
            else if (file_type==3&&new File(file_operations.get_geometry_tool_path(activity,filename)).exists())
                return;
        }
        if (version==1){
            Gson gson=new Gson();

            // This local shadows the sp field, so the field stays on the "main" preferences that
            // update relies on.
            SharedPreferences sp=activity.getSharedPreferences("settings",Context.MODE_PRIVATE);
            List<old_geometry_object> objects;

            double scale,movedX,movedY;
            int[] object_colors=new int[6];
            int point_size,line_width,line_type;
            List<Integer> selected_objects=new ArrayList<>();

            String objects_string;
            if (file_type==1||file_type==2){
                SharedPreferences file_sp=activity.getSharedPreferences("$"+filename, Context.MODE_PRIVATE);
                try {
                    // The saved thumbnail is carried over when it decodes; any failure is logged
                    // and conversion goes on without it.
                    Bitmap geometry_image = homepage_activity.stringToBitmap(file_sp.getString("image", ""));
                    if (geometry_image != null)
                        file_operations.write_geometry_image(activity, filename, geometry_image);
                }catch(Exception e){
                    e.printStackTrace();
                }
                objects_string=file_sp.getString("objects","[]");
                scale=file_sp.getFloat("scale",1f);
                movedX=file_sp.getFloat("movedX",0f);
                movedY=file_sp.getFloat("movedY",0f);
                selected_objects=new LinkedList<>(Arrays.asList(gson.fromJson(file_sp.getString("selected_objects", "[]"), Integer[].class)));
                // Fallback order is the drawing's own value, then the global setting, then 2 (1
                // for line_type).
                point_size=file_sp.getInt("point_size",sp.getInt("point_size",2));
                line_width=file_sp.getInt("line_width",sp.getInt("line_width",2));
                line_type=file_sp.getInt("line_type",sp.getInt("line_type",1));
                // the drawing's own sizes are of then, a third of today's; the global ones are migrated already
                if (file_sp.contains("point_size")) point_size=Math.min(10,point_size*3);
                if (file_sp.contains("line_width")) line_width=Math.min(10,line_width*3);
                // Six comma-separated integers; the drawing's own list wins over the global one,
                // only the first six are read, and a shorter list throws.
                String[] object_color_str=Objects.requireNonNull(file_sp.getString("object_colors", sp.getString("object_colors", "-65536,-16777088,-16744448,-65536,-16777216,-65281"))).split(",");
                for (int i=0;i<6;++i)
                    object_colors[i]=Integer.parseInt(object_color_str[i]);
            }else{
                // User tools kept their objects in the "tools" preferences under "$" plus the tool
                // code, with no zoom or offset, and take the global sizes and colors.
                objects_string=activity.getSharedPreferences("tools",Context.MODE_PRIVATE).getString("$"+filename,"[]");
                scale=1;
                movedX=movedY=0;
                point_size=sp.getInt("point_size",2);
                line_width=sp.getInt("line_width",2);
                line_type=sp.getInt("line_type",1);
                String[] object_color_str=Objects.requireNonNull(sp.getString("object_colors", "-65536,-16777088,-16744448,-65536,-16777216,-65281")).split(",");
                for (int i=0;i<6;++i)
                    object_colors[i]=Integer.parseInt(object_color_str[i]);
            }
            objects=new LinkedList<>(Arrays.asList(gson.fromJson(objects_string, old_geometry_object[].class)));
            // Pads text_appearance to color, size and font by falling through the cases: an empty
            // list on type 5 or above gets black, 18 and 0; one entry gets 18 and 0; two get 0.
            // Types below 5 with no text keep an empty list and get no label.
            for (int i=0;i<objects.size();++i){
                List<Integer> text_appearance=objects.get(i).text_appearance;
                switch (text_appearance.size()){
                    case 0:
                        if (objects.get(i).type<5)
                            continue;
                        text_appearance.add(Color.BLACK);
                    case 1:
                        text_appearance.add(18);
                    case 2:
                        text_appearance.add(0);
                }
            }
            for (old_geometry_object object:objects){
                Log.e("intro",gson.toJson(object));
                double[] params;
                // Type 5 takes its parameters from label_params instead.
                if (object.type!=5){
                    params=new double[object.params.size()];
                    for (int i=0;i<object.params.size();++i)
                        params[i]=object.params.get(i);
                }else{
                    params=new double[object.label_params.size()];
                    for (int i=0;i<object.label_params.size();++i)
                        params[i]=object.label_params.get(i);
                }
                int[] appearance;
                // Types up to 4 use their drawing appearance; the others use the padded
                // text_appearance.
                if (object.type<=4){
                    appearance=new int[object.appearance.size()];
                    for (int i=0;i<object.appearance.size();++i)
                        appearance[i]=object.appearance.get(i);
                }else{
                    appearance=new int[object.text_appearance.size()];
                    for (int i=0;i<object.text_appearance.size();++i)
                        appearance[i]=object.text_appearance.get(i);
                }
                // Version 1 kept the axis or centre first, as point_reflect and point_rotate take it.
                if ("reflect".equals(object.name)||"rotate".equals(object.name)){
                    // Example: params [a, b, c] become [b, a, c].
                    double temp=params[0];
                    params[0]=params[1];
                    params[1]=temp;
                }
                // A null result means the object could not be rebuilt; a toast reports it, the
                // object is skipped and the rest of the file is still converted.
                geometry_object go=main_activity.create_object(null,object.name,object.type,params,appearance);
                if (go==null){
                    Toast.makeText(activity,"文件升级异常",Toast.LENGTH_SHORT).show();
                    continue;
                }
                // text_appearance holds three entries here after the padding above; type 6 gets an
                // empty label text.
                if (!object.text_appearance.isEmpty()) {
                    Label label=new Label();
                    label.is_visible=object.is_label_shown;
                    label.color=object.text_appearance.get(0);
                    label.size=object.text_appearance.get(1);
                    label.font=object.text_appearance.get(2);
                    if (object.type!=6)
                        label.text=object.label;
                    else
                        label.text="";
                    go.label=label;
                    if (object.type==1) {
                        // Short label_params throw IndexOutOfBoundsException; the catch then sets
                        // both offsets to the defaults 20 and -70, overwriting any value already
                        // read.
                        try {
                            ((Point) go).label_dx = object.label_params.get(0);
                            ((Point) go).label_dy = object.label_params.get(1);
                        }catch(Exception e){
                            ((Point) go).label_dx=20;
                            ((Point) go).label_dy=-70;
                        }
                    }else if (object.type==2) {
                        // Lines, circles and shades also read a third value, label_lambda,
                        // defaulting to 0.3.
                        try {
                            ((Line) go).label_dx = object.label_params.get(0);
                            ((Line) go).label_dy = object.label_params.get(1);
                            ((Line) go).label_lambda = object.label_params.get(2);
                        }catch(Exception e){
                            ((Line) go).label_dx=20;
                            ((Line) go).label_dy=-70;
                            ((Line) go).label_lambda=0.3;
                        }
                    }else if (object.type==3) {
                        try {
                            ((Circle) go).label_dx = object.label_params.get(0);
                            ((Circle) go).label_dy = object.label_params.get(1);
                            ((Circle) go).label_lambda = object.label_params.get(2);
                        }catch(Exception e){
                            ((Circle) go).label_dx=20;
                            ((Circle) go).label_dy=-70;
                            ((Circle) go).label_lambda=0.3;
                        }
                    }else if (object.type==4) {
                        try {
                            ((Shade) go).label_dx = object.label_params.get(0);
                            ((Shade) go).label_dy = object.label_params.get(1);
                            ((Shade) go).label_lambda = object.label_params.get(2);
                        }catch(Exception e){
                            ((Shade) go).label_dx=20;
                            ((Shade) go).label_dy=-70;
                            ((Shade) go).label_lambda=0.3;
                        }
                    }else if (object.type==6){
                        // Type 6 takes its position from label_params, falling back to 0, 0.
                        try{
                            ((Value) go).coordX = object.label_params.get(0);
                            ((Value) go).coordY = object.label_params.get(1);
                        }catch (Exception e){
                            ((Value) go).coordX=0;
                            ((Value) go).coordY=0;
                        }
                    }
                }
                // Types 5 and 6 always reach here with three text_appearance entries, so a label
                // was set above and go.label is not null.
                if (object.type==5||object.type==6){
                    go.color=object.text_appearance.get(0);
                    go.size=object.text_appearance.get(1);
                    go.label.is_visible=true;
                }
                go.is_selectable=object.isSelectable;
                go.is_tracked=object.isTracked;
                go.visibility=object.visibility;
                // Sizes before version 3 were a third of today's, as geometry_object.decode_bytes
                // takes them.
                if (go.type<=3) go.size*=3;
            }
            // Saved selection indices are applied to geometry_object.objects only after every
            // object is built.
            for (int u:selected_objects)
                geometry_object.objects.get(u).change_selection_state();
            geometry_object.scale=scale;
            geometry_object.movedX=movedX;
            geometry_object.movedY=movedY;
            geometry_object.refresh();
            // The view offset, zoom, sizes, line type and colors are packed into bytes and passed
            // to geometry_file.get_file_bytes to build what is written.
            byte[] file_bytes=main_activity.generate_settings_bytes(scale,movedX,movedY,point_size,line_width,line_type,object_colors,2,18);
            if (file_type==1||file_type==2) {
                file_operations.write_geometry_file(activity,filename,geometry_file.get_file_bytes(file_bytes));
                // Points at the drawing's old preferences so file_info can read its timestamps and
                // pin level before they are cleared.
                sp = activity.getSharedPreferences("$" + filename, Context.MODE_PRIVATE);
                // Only named drawings get a files_info entry; the unnamed one is written but not
                // listed.
                if (file_type==1){
                    homepage_activity.file_info info=new homepage_activity.file_info(filename,sp.getLong("create_time",0),sp.getLong("modify_time",0),sp.getLong("visit_time",0),sp.getInt("pin_level",0));
                    homepage_activity.files_info.add(info);
                    homepage_activity.commit_files_info_change(activity);
                }
                // apply removes the old preferences asynchronously, after the new file is already
                // written.
                sp.edit().clear().apply();
            }
            else if (file_type==3){
                file_operations.write_geometry_tool(activity,filename,geometry_file.get_file_bytes(file_bytes));
                // Only the tool's old object string is removed; its step list stays and is
                // rewritten below.
                sp_tool.edit().remove("$"+filename).apply();
            }
            // Runs after the write and before the next entry, since every conversion builds
            // through geometry_object's static fields.
            geometry_object.destroy_static_info();
            version=2;
        }
        // For user tools, version 2 swaps the first two operands of each reflect and rotate step,
        // matching the parameter swap on rebuilt objects. Example: "rotate A B C" becomes "rotate
        // B A C".
        if (version==2&&file_type==3){
            List<String> tool_codes=gson.fromJson(sp_tool.getString("user_tool_code","[]"),new TypeToken<List<String>>(){}.getType());
            List<List<String>> tool_contents=gson.fromJson(sp_tool.getString("user_tool_content","[]"),new TypeToken<List<List<String>>>(){}.getType());
            // user_tool_content is parallel to user_tool_code, one list of step lines per tool, so
            // the code's index finds its steps.
            int index=tool_codes.indexOf(filename);
            List<String> content=tool_contents.get(index);
            for (int i=0;i<content.size();++i) {
                // Splitting and rejoining on single spaces keeps each line as it was, apart from
                // trailing spaces, which split drops.
                String[] elements=content.get(i).split(" ");
                if ("reflect".equals(elements[0])||"rotate".equals(elements[0])){
                    String temps=elements[1];
                    elements[1]=elements[2];
                    elements[2]=temps;
                }

                StringBuilder new_content= new StringBuilder(elements[0]);
                for (int k=1;k<elements.length;++k)
                    new_content.append(" ").append(elements[k]);
                content.set(i,new_content.toString());
            }
            tool_contents.set(index,content);
            // The whole content list is written back under user_tool_content with apply.
            sp_tool.edit().putString("user_tool_content",gson.toJson(tool_contents)).apply();
        }
    }
}
