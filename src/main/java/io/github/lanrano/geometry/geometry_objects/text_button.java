/*
 * A button drawn as Text that runs text commands when pressed. Commands are held as groups:
 * operate runs the group at state, then advances state, wrapping back to 0. decode_commands_string
 * puts all lines into a single group. A command either opens a page in web_activity or shows or
 * hides an object chosen by "this" or "#n". Bytes hold the command text length, the text, then
 * Text's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.content.Intent;

import io.github.lanrano.geometry.tools;
import io.github.lanrano.geometry.web_activity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class text_button extends Text {
	int state = 0;
	/**
	 * The outer list holds groups; each inner list holds one-line commands run together.
	 */
	List<List<String>> commands = new ArrayList<List<String>>();
	
	text_button() {}
	
	public text_button(Context context, Object[] params, int[] attributes, String text, boolean has_label) {
		// supported commands: "open url", "show #", "hide #"
		decode_commands_string((String)params[2]);
		init(context, params, attributes, text, has_label);
	}
	
	public String get_commands_string() {
		StringBuilder commands_string = new StringBuilder();
		for (List<String> cmds : commands) {
			for (String cmd : cmds) {
				commands_string.append(cmd).append("\n");
			}
		}
		// Drops the final newline, so ["show #1", "hide #2"] gives "show #1\nhide #2".
		return commands_string.substring(0, commands_string.length() - 1);
	}
	
	public void decode_commands_string(String commands_string) {
		commands.clear();
		// Carriage returns are removed so CRLF text splits cleanly on \n; String.split also drops
		// trailing empty strings.
		commands_string = commands_string.replace("\r", "");
		String[] s = commands_string.split("\n");
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(s));
		commands.add(command);
	}
	
	geometry_object get_object_by_command(String prop) throws Exception {
		if ("this".equals(prop)) {
			return this;
		}
		if (!prop.startsWith("#")) {
			throw new Exception();
		}
		// "#n" counts from 1, so "#3" gives objects index 2; a non-numeric n throws
		// NumberFormatException.
		int identifier = Integer.parseInt(prop.substring(1)) - 1;
		return objects.get(identifier);
	}
	
	void operate_command(Context context, String cmd) {
		try {
			// Unknown verbs do nothing; any exception, such as a missing argument or a bad index,
			// is printed and ignored, so the remaining commands still run.
			String[] seg = cmd.split(" ");
			switch (seg[0]) {
				case "open": {
					Intent intent = new Intent();
					intent.setClass(context, web_activity.class);
					intent.putExtra("url", seg[1]);
					intent.putExtra("is_official_page", false);
					context.startActivity(intent);
					break;
				}
				case "show": {
					geometry_object obj = get_object_by_command(seg[1]);
					obj.visibility = VISIBILITY_VISIBLE;
					break;
				}
				case "hide": {
					geometry_object obj = get_object_by_command(seg[1]);
					obj.visibility = VISIBILITY_INVISIBLE;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void operate(Context context) {
		// state must index an existing group, so commands needs at least one group.
		List<String> command = commands.get(state);
		for (String cmd : command) {
			operate_command(context, cmd);
		}
		state ++;
		// After the last group, state wraps back to the first.
		if (state >= commands.size()) state = 0;
	}
	
	public void refresh_label() {
		cal_label_coord();
	}
	
	public Object[] get_params(int mode) {
		// Params are the position only; the commands travel in the bytes instead.
		return new Object[]{coordX, coordY};
	}
	
	public String get_object_name() {
		return "button";
	}
	
	public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
		text_button obj = new text_button();
		for (List<String> cmds : commands) {
			obj.commands.add(new ArrayList<String>(cmds));
		}
		obj.copy_info(this, copy_label);
		return obj;
	}
	
	public byte[] generate_bytes() {
		byte[] rem = super.generate_bytes();
		// Encoded with the default charset, matching new String in decode_bytes.
		byte[] cmd = get_commands_string().getBytes();
		ByteBuffer buf = ByteBuffer.allocate(rem.length + cmd.length + 4);
		return buf.put(tools.getBytes(cmd.length)).put(cmd).put(rem).array();
	}
	
	public static geometry_object decode_bytes(Context context, byte[] src, int version_code, List<geometry_object> objects) {
		text_button text = new text_button();
		int s = tools.getInt(Arrays.copyOfRange(src, 0, 4));
		// s is checked so that s + 4 stays within src.
		if (s < 0 || s > src.length - 4) {
			throw new IllegalArgumentException();
		}
		text.decode_commands_string(new String(Arrays.copyOfRange(src, 4, s + 4)));
		Text.decode_bytes(context, Arrays.copyOfRange(src, s + 4, src.length), version_code, text);
		return text;
	}
	
	public geometry_object[] get_parent_objects(boolean check_params) {
		// A button depends on no other object.
		return new geometry_object[0];
	}
}
