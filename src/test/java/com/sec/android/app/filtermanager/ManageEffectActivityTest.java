package com.sec.android.app.filtermanager;

import static com.sec.android.app.filtermanager.FilterFixture.PRELOAD;
import static com.sec.android.app.filtermanager.FilterFixture.add;
import static com.sec.android.app.filtermanager.FilterFixture.cells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageEffectActivityTest {
    private ActivityController<ManageEffectActivity> controller;

    @Before
    public void fillProvider() {
        FilterFixture.provider("2");
        add(PRELOAD, "Calm", 0, 5, 2, 5, 0);
        add(PRELOAD, "Dawn", 0, 6, 2, 6, 0);
        add(PRELOAD, "Film", 1, 7, 2, 7, 0);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ManageEffectActivity open(int cameraMode) {
        controller = FilterFixture.open(cameraMode, "None", false);
        return controller.get();
    }

    private static void drag(GridView grid, int from, int to) {
        grid.getChildAt(from).performLongClick();
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, grid, from));
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, grid, to));
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, grid, to));
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, grid, to));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static DragEvent dragEvent(int action, GridView grid, int cell) {
        Rect rect = new Rect();
        grid.getChildAt(cell).getHitRect(rect);
        return DragEventBuilder.newBuilder().setAction(action)
                .setX(rect.centerX()).setY(rect.centerY()).setResult(true).build();
    }

    @Test
    public void dropOnAnotherCellMovesTheDraggedFilterThere() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);

        drag(activity.findViewById(R.id.gridview), 0, 2);

        assertEquals(Arrays.asList("Dawn [x]", "Film [ ]", "Calm [x]"), cells(activity));
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
    }
}
