/*
 * Checks that the property search reports the top and bottom sides of a 100 by 50 rectangle as one
 * parallel pair. Shared static objects are cleared first and four free points are placed with
 * visibility 0. Two lines then join those points by index, and refresh runs before the search
 * reads geometry_object.objects.
 */
package io.github.lanrano.geometry.geometry_statements;

import static org.junit.Assert.assertEquals;

import io.github.lanrano.geometry.geometry_objects.geometry_object;
import io.github.lanrano.geometry.geometry_objects.line_line;
import io.github.lanrano.geometry.geometry_objects.point_freepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class geometry_property_search_test {
    static final int[] LOOK = {0, 3, 0};

    @Test
    public void opposite_horizontal_lines_are_parallel() {
        geometry_object.destroy_static_info();
        double[][] at = {{0, 0}, {100, 0}, {100, 50}, {0, 50}};
        for (double[] p : at) new point_freepoint(new Object[] {p[0], p[1]}, LOOK, true).visibility = 0;
        // direction angles π and 0
        new line_line(new Object[] {0, 1}, LOOK, true);
        new line_line(new Object[] {2, 3}, LOOK, true);
        geometry_object.refresh();
        // Only one pair is expected, even though the two lines run in opposite directions.
        assertEquals(1, new geometry_property_search(geometry_object.objects).get_parallel_vertical().size());
    }
}
