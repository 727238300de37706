package com.sec.android.app.filtermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.samsung.android.provider.filterprovider.FilterProvider;
import com.sec.android.app.filtermanager.views.EffectGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageEffectActivityTest extends FilterFixture {
    private static final int BUTTON_BACKGROUND = R.drawable.btn_bg_for_show_button_background;

    @Before
    public void fillProvider() {
        provider("2");
        add(PRELOAD, "Calm", 0, 5, 2, 5, 0);
        add(PRELOAD, "Dawn", 0, 6, 2, 6, 0);
        add(PRELOAD, "Film", 1, 7, 2, 7, 0);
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

    @Test
    public void dropMovesTheFilterWhenTwoFiltersShareAnOrderValue() {
        add(PRELOAD, "Gold", 0, 7, 2, 7, 0);
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);

        drag(activity.findViewById(R.id.gridview), 0, 3);

        assertEquals(Arrays.asList("Dawn [x]", "Film [ ]", "Gold [x]", "Calm [x]"),
                cells(activity));
    }

    @Test
    public void opensWithACellPerFilterTheHelpToastAndSaveDisabled() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);

        assertEquals(Arrays.asList("Calm [x]", "Dawn [x]", "Film [ ]"), cells(activity));
        GridView grid = activity.findViewById(R.id.gridview);
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.imageview_id);
        assertEquals(R.drawable.libcalm, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.mode_effect_manager_help_text),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void cellCheckboxAndEnterToggleTheHiddenFlag() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);
        EffectGridView grid = activity.findViewById(R.id.gridview);

        grid.getChildAt(0).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox_id).performClick();
        grid.requestFocus();
        grid.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(Arrays.asList("Calm [ ]", "Dawn [ ]", "Film [x]"), cells(activity));
        assertTrue(grid.getEffectAdapter().getEffectInfo(0).isHidden());
        assertTrue(grid.getEffectAdapter().getEffectInfo(1).isHidden());
        assertFalse(grid.getEffectAdapter().getEffectInfo(2).isHidden());
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void saveWritesPositionsAndFlagsAndReturnsTheShownIndexOfTheSelectedFilter() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK,
                PRELOAD + ".libdawn.so", false);
        GridView grid = activity.findViewById(R.id.gridview);
        grid.getChildAt(0).performClick();

        activity.findViewById(R.id.save_button).performClick();

        assertEquals(Arrays.asList("0", "1", "2"), column("filter_order"));
        assertEquals(Arrays.asList("1", "0", "1"), column("deleted"));
        assertEquals(Arrays.asList("5", "6", "7"), column("front_filter_order"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("select_id", -2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndBackCloseWithoutWriting() {
        for (boolean back : new boolean[]{false, true}) {
            ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);
            ((GridView) activity.findViewById(R.id.gridview)).getChildAt(0).performClick();

            if (back) {
                activity.onBackPressed();
            } else {
                activity.findViewById(R.id.cancel_button).performClick();
            }

            assertTrue(activity.isFinishing());
            assertEquals(Arrays.asList("0", "0", "1"), column("deleted"));
            assertEquals(Arrays.asList("5", "6", "7"), column("filter_order"));
            close();
        }
    }

    @Test
    public void filterAndPackageChangesWhileOpenReloadTheGrid() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);

        add(PRELOAD, "Gold", 0, 4, 2, 4, 0);
        add("com.example.neon", "Neon", 0, 8, 2, 8, 0);
        awaitLoad();
        assertEquals(Arrays.asList("Gold [x]", "Calm [x]", "Dawn [x]", "Film [ ]"),
                cells(activity));

        install("com.example.neon");
        activity.getContentResolver().notifyChange(
                Uri.parse("content://" + FilterProvider.AUTHORITY + "/packages"), null);
        awaitLoad();
        assertEquals(Arrays.asList("Gold [x]", "Calm [x]", "Dawn [x]", "Film [ ]", "Neon [x]"),
                cells(activity));
    }

    @Test
    public void showButtonBackgroundSettingGivesSaveAndCancelTheirBackground() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);
        View save = activity.findViewById(R.id.save_button);
        View cancel = activity.findViewById(R.id.cancel_button);
        assertNotEquals(BUTTON_BACKGROUND, shadowOf(save.getBackground()).getCreatedFromResId());

        Settings.System.putInt(activity.getContentResolver(), "show_button_background", 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BUTTON_BACKGROUND, shadowOf(save.getBackground()).getCreatedFromResId());
        assertEquals(BUTTON_BACKGROUND, shadowOf(cancel.getBackground()).getCreatedFromResId());
    }

    @Test
    public void secureLaunchShowsOverTheLockScreenAndClosesWhenTheScreenGoesOff() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setKeyguardLocked(true);
        keyguard.setIsKeyguardSecure(true);
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK, "None", true);

        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertNull(ShadowToast.getLatestToast());

        keyguard.setKeyguardLocked(false);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.mode_effect_manager_help_text),
                ShadowToast.getTextOfLatestToast());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        controller.pause();
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
        controller = null;
    }

    @Test
    public void rotationRebuildsTheLayoutAndKeepsListTogglesAndSave() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);
        GridView before = activity.findViewById(R.id.gridview);
        before.getChildAt(0).performClick();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, controller.get());
        assertNotSame(before, activity.findViewById(R.id.gridview));
        assertEquals(Arrays.asList("Calm [ ]", "Dawn [x]", "Film [ ]"), cells(activity));
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());

        controller.pause();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(
                Settings.System.getUriFor("show_button_background")).isEmpty());
        controller.stop().destroy();
        controller = null;
    }

    @Test
    public void frontModeSavesTheFrontColumnsOnly() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_FRONT);
        ((GridView) activity.findViewById(R.id.gridview)).getChildAt(0).performClick();

        activity.findViewById(R.id.save_button).performClick();

        assertEquals(Arrays.asList("0", "1", "2"), column("front_filter_order"));
        assertEquals(Arrays.asList("1", "0", "0"), column("front_deleted"));
        assertEquals(Arrays.asList("5", "6", "7"), column("filter_order"));
        assertEquals(Arrays.asList("0", "0", "1"), column("deleted"));
    }

    @Test
    public void selectIdIsMinusOneWhenTheSelectedFilterIsHidden() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK,
                PRELOAD + ".libfilm.so", false);

        activity.findViewById(R.id.save_button).performClick();

        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("select_id", -2));
    }

    @Test
    public void dropOnTheCellItStartedFromChangesNothing() {
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);

        drag(activity.findViewById(R.id.gridview), 1, 1);

        assertEquals(Arrays.asList("Calm [x]", "Dawn [x]", "Film [ ]"), cells(activity));
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
    }
}
