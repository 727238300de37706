package com.sec.android.app.filtermanager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the filter manager with Robolectric as the Android host, as the camera app would, and
 * prints its grid. Not a test: surefire's default includes leave it out, and the README's start
 * command names it. Properties: filters (a CSV of provider rows, default stubs/filters.csv),
 * provider_version (default 2), camera_mode (default 2), selected_effect, is_secure.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerStart extends FilterFixture {
    @Test
    public void start() throws Exception {
        provider(System.getProperty("provider_version", "2"));
        addRows(Files.readAllLines(
                Paths.get(System.getProperty("filters", "stubs/filters.csv"))));
        ManageEffectActivity activity = open(
                Integer.getInteger("camera_mode", ManageEffectActivity.CAMERA_MODE_ANY),
                System.getProperty("selected_effect", "None"),
                Boolean.getBoolean("is_secure"));

        GridView grid = activity.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView title = cell.findViewById(R.id.textview_id);
            CheckBox tick = cell.findViewById(R.id.checkbox_id);
            System.out.println(i + "  " + title.getText() + "  " + (tick.isChecked() ? "shown" : "hidden"));
        }
        System.out.println("Save enabled: " + activity.findViewById(R.id.save_button).isEnabled());
    }
}
