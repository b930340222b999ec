/*
 * Serializes the shared list geometry_object.objects, together with a settings block supplied by
 * the caller, into one byte array, and rebuilds that list from such an array. get_file_bytes
 * writes a header and then one record per object, each tagged with an id from object_class_to_int.
 * generate_objects_from_bytes checks the header, passes the settings block to
 * main_activity.decode_settings_bytes, and dispatches each record by id to the matching class's
 * decode_bytes, appending the results in file order. get_objects_type walks the same records
 * without building objects, and update_file_settings replaces only the settings block of a stored
 * file. The id table in object_class_to_int and the id switches in the two record readers must be
 * kept in step.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.github.lanrano.geometry.geometry_objects.Transformation;
import io.github.lanrano.geometry.geometry_objects.Value;
import io.github.lanrano.geometry.geometry_objects.circle_arc;
import io.github.lanrano.geometry.geometry_objects.circle_circle;
import io.github.lanrano.geometry.geometry_objects.circle_circle_d;
import io.github.lanrano.geometry.geometry_objects.circle_circle_v;
import io.github.lanrano.geometry.geometry_objects.circle_transformation;
import io.github.lanrano.geometry.geometry_objects.conic_ellipse_focus_point;
import io.github.lanrano.geometry.geometry_objects.conic_hyperbola_focus_point;
import io.github.lanrano.geometry.geometry_objects.conic_parabola_focus_directrix;
import io.github.lanrano.geometry.geometry_objects.geometry_object;
import io.github.lanrano.geometry.geometry_objects.line_bisector;
import io.github.lanrano.geometry.geometry_objects.line_line;
import io.github.lanrano.geometry.geometry_objects.line_mid_ver;
import io.github.lanrano.geometry.geometry_objects.line_parallel;
import io.github.lanrano.geometry.geometry_objects.line_ray;
import io.github.lanrano.geometry.geometry_objects.line_segment;
import io.github.lanrano.geometry.geometry_objects.line_transformation;
import io.github.lanrano.geometry.geometry_objects.line_vertical;
import io.github.lanrano.geometry.geometry_objects.point_clone;
import io.github.lanrano.geometry.geometry_objects.point_freepoint;
import io.github.lanrano.geometry.geometry_objects.point_in_circle;
import io.github.lanrano.geometry.geometry_objects.point_in_conic;
import io.github.lanrano.geometry.geometry_objects.point_in_line;
import io.github.lanrano.geometry.geometry_objects.point_intersect_cc;
import io.github.lanrano.geometry.geometry_objects.point_intersect_lc;
import io.github.lanrano.geometry.geometry_objects.point_intersect_ll;
import io.github.lanrano.geometry.geometry_objects.point_intersect_lq;
import io.github.lanrano.geometry.geometry_objects.point_midpoint;
import io.github.lanrano.geometry.geometry_objects.point_transformation;
import io.github.lanrano.geometry.geometry_objects.shade_arc;
import io.github.lanrano.geometry.geometry_objects.shade_circle;
import io.github.lanrano.geometry.geometry_objects.shade_polygon;
import io.github.lanrano.geometry.geometry_objects.shade_sector;
import io.github.lanrano.geometry.geometry_objects.shade_transformation;
import io.github.lanrano.geometry.geometry_objects.text_button;
import io.github.lanrano.geometry.geometry_objects.text_text;
import io.github.lanrano.geometry.geometry_objects.value_angle;
import io.github.lanrano.geometry.geometry_objects.value_area;
import io.github.lanrano.geometry.geometry_objects.value_calculation;
import io.github.lanrano.geometry.geometry_objects.value_distance;
import io.github.lanrano.geometry.geometry_objects.value_length;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Has only static members; the decoded calculation variables live in the static variable_map,
 * which each load replaces.
 */
public class geometry_file {

    /**
     * Written into every saved file. Loading rejects a file whose stored version is larger than
     * this; smaller versions are accepted, and the stored version is passed to each decoder so it
     * can read older layouts.
     */
    final static int FILE_VERSION = 3;

    // Object ids: high 16 bits are the category, low bits the kind within it
    static int object_class_to_int(geometry_object object) {
        // Picks the id from the object's name string, not from its Java class, so changing a
        // get_object_name result changes what is written. A name with no case falls to the default
        // and gets id 0, which both record readers below reject with "Illegal object name!".
        switch (object.get_object_name()) {
            case "freepoint" -> {
                return 0x10001;
            }
            case "point_in_line" -> {
                return 0x10002;
            }
            case "point_in_circle" -> {
                return 0x10003;
            }
            case "intersect_ll" -> {
                return 0x10004;
            }
            case "intersect_lc" -> {
                return 0x10005;
            }
            case "intersect_cc" -> {
                return 0x10006;
            }
            case "midpoint" -> {
                return 0x10007;
            }
            case "clone_point" -> {
                return 0x10008;
            }
            case "intersect_lq" -> {
                return 0x10009;
            }
            case "point_in_conic" -> {
                return 0x1000A;
            }
            case "segment" -> {
                return 0x20001;
            }
            case "ray" -> {
                return 0x20002;
            }
            case "line" -> {
                return 0x20003;
            }
            case "vertical" -> {
                return 0x20004;
            }
            case "parallel" -> {
                return 0x20005;
            }
            case "bisector" -> {
                return 0x20006;
            }
            case "mid_ver" -> {
                return 0x20007;
            }
            case "circle" -> {
                return 0x30001;
            }
            case "circle_d" -> {
                return 0x30002;
            }
            case "arc" -> {
                return 0x30003;
            }
            case "circle_v" -> {
                return 0x30004;
            }
            case "shade" -> {
                return 0x40001;
            }
            case "shade_arc" -> {
                return 0x40002;
            }
            case "shade_sector" -> {
                return 0x40003;
            }
            case "shade_circle" -> {
                return 0x40004;
            }
            case "text" -> {
                return 0x50001;
            }
            case "button" -> {
                return 0x50002;
            }
            case "m_length" -> {
                return 0x60001;
            }
            case "m_distance" -> {
                return 0x60002;
            }
            case "m_angle" -> {
                return 0x60003;
            }
            case "m_area" -> {
                return 0x60004;
            }
            case "calculation" -> {
                return 0x60005;
            }
            case "reflect" -> {
                // Reflections and rotations take their low byte from object.type. For example, a
                // reflect with type 2 becomes 0x70100 | 2 = 0x70102, which the loader decodes as
                // line_transformation with REFLECT. Only low values 1 to 4 have a decoder: point,
                // line, circle and shade.
                return 0x70100 | object.type;
            }
            case "rotate" -> {
                // Uses the same scheme as reflect, but with 0x702xx. Type 3 gives 0x70203, which
                // is read back as circle_transformation with ROTATE.
                return 0x70200 | object.type;
            }
            case "ellipse_focus_point" -> {
                return 0x80001;
            }
            case "hyperbola_focus_point" -> {
                return 0x80002;
            }
            case "parabola_focus_directrix" -> {
                return 0x80003;
            }
            default -> {
                return 0;
            }
        }
    }

    // Layout: magic (4) | version (4) | settings length (4) | settings | { id (4) | length (4) | data }*
    public static byte[] get_file_bytes(byte[] settings) {
        // generate_objects_from_bytes reads the first four bytes through tools.getInt and compares
        // them with the constant 0x1A031919, so these bytes and that constant must stay matched.
        byte[] magic = new byte[]{26, 3, 25, 25};
        byte[] fileVersion = tools.getBytes(FILE_VERSION);
        // Length prefix of the settings block, which lets readers skip it. With 10 settings bytes,
        // the first object record starts at offset 12 + 10 = 22.
        byte[] segment_settings = tools.getBytes(settings.length);

        byte[] bytes = ByteBuffer.allocate(magic.length + fileVersion.length + segment_settings.length
                        + settings.length)
                .put(magic).put(fileVersion).put(segment_settings).put(settings).array();
        // Records are written in list order, and the loader restores that order and sets each
        // index from it, so list position is what survives a save. Each pass allocates a new
        // buffer and copies everything written so far, plus 8 bytes for id and length, plus the
        // data. A 30-byte object after a 22-byte header makes the array 22 + 8 + 30 = 60 bytes.
        for (geometry_object object: geometry_object.objects) {
            byte[] data = object.generate_bytes();
            bytes = ByteBuffer.allocate(bytes.length + data.length + 4 * 2)
                    .put(bytes)
                    .put(tools.getBytes(object_class_to_int(object)))
                    .put(tools.getBytes(data.length))
                    .put(data).array();
        }

        return bytes;
    }

    /**
     * Maps each named calculation decoded so far to its object. It is passed to
     * value_calculation.decode_bytes so a calculation can look up names defined by earlier
     * records, and each load replaces it with a fresh map.
     */
    static HashMap<String, Value> variable_map= new HashMap<>();
    /**
     * Loads a file and also applies its settings block.
     */
    public static void generate_objects_from_bytes(Context context, byte[] bytes) throws Exception {
        generate_objects_from_bytes(context, bytes, true);
    }
    /**
     * Replaces the whole object list with the file's contents. With update_settings false, the
     * settings block is skipped but still bounds-checked. A null or empty array returns at once
     * and leaves the current objects untouched.
     */
    public static void generate_objects_from_bytes(Context context, byte[] bytes, boolean update_settings) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return;
        }

        // Reads the header fields as 4-byte ints at fixed offsets 0, 4 and 8. Any mismatch throws
        // before the object list is touched.
        int title = tools.getInt(Arrays.copyOfRange(bytes, 0, 4));
        if (title != 0x1A031919) {
            throw new Exception("Invalid file type!");
        }
        int file_version = tools.getInt(Arrays.copyOfRange(bytes, 4, 8));
        if (file_version > FILE_VERSION) {
            throw new Exception("File version bigger than current max version!");
        }
        int size = tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        // Rejects negative or oversized lengths. Comparing with bytes.length - 12, instead of
        // adding 12 to size, keeps a huge stored size from overflowing int.
        if (size < 0 || size > bytes.length - 12) {
            throw new Exception("Invalid settings size!");
        }
        // Settings are applied before the objects are cleared, so if a later record fails, the
        // settings stay changed.
        if (update_settings) {
            main_activity.decode_settings_bytes(context,
                    Arrays.copyOfRange(bytes, 12, 12 + size), file_version);
        }
        // From here on, a thrown exception leaves objects holding only the records decoded before
        // the failure, with object_num and selected_objects not yet recomputed.
        geometry_object.objects.clear();
        variable_map = new HashMap<>();
        // Records start right after the settings block. Each is id (4), length (4), then length
        // bytes of data, and pos always points at the next unread byte.
        int pos = 12 + size;
        while (pos < bytes.length) {
            int begin = pos;
            pos += 4;
            int object_id = tools.getInt(Arrays.copyOfRange(bytes, begin, pos));
            begin = pos;
            pos += 4;
            int length = tools.getInt(Arrays.copyOfRange(bytes, begin, pos));
            // Written as length > bytes.length - pos so that pos + length can't overflow. A record
            // whose data would run past the end of the array is rejected rather than truncated.
            if (length < 0 || length > bytes.length - pos) {
                throw new Exception("Invalid object length!");
            }
            geometry_object object = null;
            // Each decoder gets a copy of just this record's bytes, the stored version, and the
            // list as it stands. At this point the list holds only the records before the current
            // one.
            switch (object_id) {
                case 0x10001 -> object = point_freepoint.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10002 -> object = point_in_line.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10003 -> object = point_in_circle.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10004 -> object = point_intersect_ll.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10005 -> object = point_intersect_lc.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10006 -> object = point_intersect_cc.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10007 -> object = point_midpoint.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10008 -> object = point_clone.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x10009 -> object = point_intersect_lq.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x1000A -> object = point_in_conic.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                case 0x20001 -> object = line_segment.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x20002 -> object = line_ray.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x20003 -> object = line_line.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x20004 -> object = line_vertical.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x20005 -> object = line_parallel.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x20006 -> object = line_bisector.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x20007 -> object = line_mid_ver.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                case 0x30001 -> object = circle_circle.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x30002 -> object = circle_circle_d.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x30003 -> object = circle_arc.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x30004 -> object = circle_circle_v.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                case 0x40001 -> object = shade_polygon.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x40002 -> object = shade_arc.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x40003 -> object = shade_sector.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x40004 -> object = shade_circle.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                case 0x50001 -> object = text_text.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x50002 -> object = text_button.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                case 0x60001 -> object = value_length.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x60002 -> object = value_distance.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x60003 -> object = value_angle.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x60004 -> object = value_area.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                // After a calculation is decoded, its name is registered so later records can
                // refer to it. An empty name is not registered, and a repeated name overwrites the
                // earlier entry, so later lookups see the last one.
                case 0x60005 -> {
                    object = value_calculation.decode_bytes(context,
                            Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects, variable_map);
                    if (!"".equals(((value_calculation) object).variable_name)) {
                        variable_map.put(((value_calculation) object).variable_name, (Value) object);
                    }
                }

                case 0x80001 -> object = conic_ellipse_focus_point.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x80002 -> object = conic_hyperbola_focus_point.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x80003 -> object = conic_parabola_focus_directrix.decode_bytes(context,
                        Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                // Reflect and rotate ids share one decoder per object kind and differ only in the
                // transformation_type passed in. This matches the 0x701xx and 0x702xx ids written
                // by object_class_to_int.
                case 0x70101 -> object = point_transformation.decode_bytes(context,
                        Transformation.transformation_type.REFLECT, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x70102 -> object = line_transformation.decode_bytes(context,
                        Transformation.transformation_type.REFLECT, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x70103 -> object = circle_transformation.decode_bytes(context,
                        Transformation.transformation_type.REFLECT, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x70104 -> object = shade_transformation.decode_bytes(context,
                        Transformation.transformation_type.REFLECT, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);

                case 0x70201 -> object = point_transformation.decode_bytes(context,
                        Transformation.transformation_type.ROTATE, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x70202 -> object = line_transformation.decode_bytes(context,
                        Transformation.transformation_type.ROTATE, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x70203 -> object = circle_transformation.decode_bytes(context,
                        Transformation.transformation_type.ROTATE, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
                case 0x70204 -> object = shade_transformation.decode_bytes(context,
                        Transformation.transformation_type.ROTATE, Arrays.copyOfRange(bytes, pos, pos + length), file_version, geometry_object.objects);
            }
            // An id with no case leaves object null, and the whole load fails. This includes id 0
            // and transformation ids whose low byte is outside 1 to 4.
            if (object == null) {
                Log.e("error", "Illegal object name: " + object_id);
                throw new Exception("Illegal object name!");
            }
            // index is set to the list size before adding, so it always equals the object's
            // position in objects.
            object.index = geometry_object.objects.size();
            geometry_object.objects.add(object);
            pos += length;
        }
        // Recomputed once after all records are read. selected_objects is then rebuilt from each
        // object's is_selected flag, so it lists the selected objects in file order.
        geometry_object.object_num = geometry_object.objects.size();
        geometry_object.selected_objects.clear();
        for (geometry_object object : geometry_object.objects) {
            if (object.is_selected) geometry_object.selected_objects.add(object);
        }
    }

    /**
     * Returns one category number per record, in file order, without decoding any object data. Ids
     * 0x1xxxx (the point_ classes) give 1, and so on up to 0x6xxxx, which gives 6. A null or empty
     * array gives an empty list, and an unknown id throws.
     */
    public static List<Integer> get_objects_type(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return new ArrayList<>();
        }

        tools.getInt(Arrays.copyOfRange(bytes, 4, 8));

        int size = tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        if (size < 0 || size > bytes.length - 12) {
            throw new Exception("Invalid settings size!");
        }
        // Skips the settings block the same way the loader does, and applies the same length
        // bounds check to each record.
        int pos = 12 + size;
        List<Integer> res = new ArrayList<>();
        int type;
        while (pos < bytes.length) {
            int begin = pos;
            pos += 4;
            int object_id = tools.getInt(Arrays.copyOfRange(bytes, begin, pos));
            begin = pos;
            pos += 4;
            int length = tools.getInt(Arrays.copyOfRange(bytes, begin, pos));
            if (length < 0 || length > bytes.length - pos) {
                throw new Exception("Invalid object length!");
            }
            switch (object_id) {
                case 0x10001, 0x10002, 0x10003, 0x10004, 0x10005, 0x10006, 0x10007, 0x10008, 0x10009,
                        0x1000A -> type = 1;

                case 0x20001, 0x20002, 0x20003, 0x20004, 0x20005, 0x20006, 0x20007 -> type = 2;

                case 0x30001, 0x30002, 0x30003, 0x30004 -> type = 3;

                case 0x40001, 0x40002, 0x40003, 0x40004 -> type = 4;

                case 0x50001, 0x50002 -> type = 5;

                case 0x60001, 0x60002, 0x60003, 0x60004, 0x60005 -> type = 6;

                // Conic ids have 0x8 in their high bits but map to category 7, so the returned
                // number is not simply the id's high 16 bits.
                case 0x80001, 0x80002, 0x80003 -> type = 7;

                // A transformation counts as the kind of object it produces, taken from its low
                // byte. Both 0x70102 and 0x70202 give 2, the same as the line ids.
                case 0x70101, 0x70201 -> type = 1;
                case 0x70102, 0x70202 -> type = 2;
                case 0x70103, 0x70203 -> type = 3;
                case 0x70104, 0x70204 -> type = 4;
                default -> type = 0;
            }
            if (type == 0) {
                Log.e("error", "Illegal object name: " + object_id);
                throw new Exception("Illegal object name!");
            }
            res.add(type);
            pos += length;
        }

        return res;
    }

    /**
     * Rewrites the stored file with new settings, keeping the magic, the version and all object
     * records byte for byte. If the read is empty or the stored settings length is out of range,
     * it returns without writing anything.
     */
    public static void update_file_settings(Activity context, String file, byte[] settings) {
        byte[] bytes = file_operations.read_geometry_file(context, file);
        if (bytes.length == 0) {
            return;
        }
        tools.getInt(Arrays.copyOfRange(bytes, 4, 8));

        int size = tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        if (size < 0 || size > bytes.length - 12) {
            return;
        }

        // The new size is the old size minus the old settings plus the new ones, so a 100-byte
        // file with 20 settings bytes and 30 new ones becomes 110 bytes. The first 8 bytes are
        // copied as is, the length field at offset 8 is rewritten, and everything from 12 + size
        // onward follows unchanged.
        file_operations.write_geometry_file(context, file,
                ByteBuffer.allocate(bytes.length - size + settings.length)
                        .put(Arrays.copyOfRange(bytes, 0, 8))
                        .put(tools.getBytes(settings.length))
                        .put(settings)
                        .put(Arrays.copyOfRange(bytes, 12 + size, bytes.length))
                        .array());

    }
}
