package com.sec.android.app.filtermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ExternalFilterLoaderTest extends FilterFixture {
    private static ExternalFilterLoader loader(ManageEffectActivity activity) {
        return (ExternalFilterLoader) activity.getFragmentManager()
                .findFragmentByTag(ManageEffectActivity.CONTENT_LOADER_FRAGMENT_TAG);
    }

    @Test
    public void updateHideWritesTheHiddenFlagAndTheGridReloads() {
        provider("2");
        add(PRELOAD, "Calm", 0, 0, 2, 0, 0);
        add(PRELOAD, "Dawn", 0, 1, 2, 1, 0);
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);
        ExternalFilterLoader loader = loader(activity);

        loader.updateHide(activity, true, loader.getExternalEffectAt(0));
        awaitLoad();

        assertEquals(Arrays.asList("1", "0"), column("deleted"));
        assertEquals(Arrays.asList("Calm [ ]", "Dawn [x]"), cells(activity));
        assertTrue(loader.getExternalEffectAt(0).isHidden());
    }

    @Test
    public void updateHideInFrontModeWritesFrontDeleted() {
        provider("2");
        add(PRELOAD, "Calm", 0, 0, 2, 0, 1);
        add(PRELOAD, "Dawn", 0, 1, 2, 1, 0);
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_FRONT);
        ExternalFilterLoader loader = loader(activity);

        loader.updateHide(activity, false, loader.getExternalEffectAt(0));
        loader.updateHide(activity, true, loader.getExternalEffectAt(1));
        awaitLoad();

        assertEquals(Arrays.asList("0", "1"), column("front_deleted"));
        assertEquals(Arrays.asList("0", "0"), column("deleted"));
        assertEquals(Arrays.asList("Calm [x]", "Dawn [ ]"), cells(activity));
    }

    @Test
    public void aFirstLoadHandsOnEachProgressStepAsItStoodWhenReported() {
        provider("2");
        for (int i = 0; i < 12; i++) {
            add(PRELOAD, "F" + i, 0, i, 2, i, 0);
        }
        CountDownLatch gate = holdLoads();
        controller = launch(ManageEffectActivity.CAMERA_MODE_BACK, "None", false);
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        awaitTasks();
        ExternalFilterLoader loader = loader(controller.get());

        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(5, loader.getExternalEffectCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, loader.getExternalEffectCount());
    }

    @Test
    public void aLoadEndingAfterAnotherCameraModeOpenedIsNotStoredAsThatMode() {
        provider("2");
        add(PRELOAD, "Back", 0, 0, 0, 0, 0);
        add(PRELOAD, "Front", 0, 1, 1, 1, 0);
        CountDownLatch gate = holdLoads();
        ActivityController<ManageEffectActivity> back =
                launch(ManageEffectActivity.CAMERA_MODE_BACK, "None", false);
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        awaitTasks();

        ManageEffectActivity front = open(ManageEffectActivity.CAMERA_MODE_FRONT);

        assertEquals(Arrays.asList("Front [x]"), cells(front));
        assertEquals(0, loader(back.get()).getExternalEffectCount());
        back.pause().stop().destroy();
    }

    @Test
    public void versions0And1ReadEveryRowUnsortedWithDeletedAsHidden() {
        provider("0");
        add(PRELOAD, "Calm", 1, 2, 1, 0, 0);
        add(PRELOAD, "Dawn", 0, 1, 0, 1, 1);
        add(PRELOAD, "Film", 0, 0, 2, 2, 0);

        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_FRONT);

        assertEquals(Arrays.asList("Calm [ ]", "Dawn [x]", "Film [x]"), cells(activity));
    }

    @Test
    public void version2ShowsTheCameraCategoriesInThatCameraOrder() {
        provider("2");
        add(PRELOAD, "Back", 0, 2, 0, 0, 0);
        add(PRELOAD, "Front", 0, 1, 1, 1, 1);
        add(PRELOAD, "Both", 1, 0, 2, 2, 0);

        assertEquals(Arrays.asList("Both [ ]", "Back [x]"),
                cells(open(ManageEffectActivity.CAMERA_MODE_BACK)));
        close();
        assertEquals(Arrays.asList("Front [ ]", "Both [x]"),
                cells(open(ManageEffectActivity.CAMERA_MODE_FRONT)));
        close();
        assertEquals(Arrays.asList("Both [ ]"), cells(open(ManageEffectActivity.CAMERA_MODE_ANY)));
    }

    @Test
    public void version2LeavesOutFiltersOfPackagesNotInstalledButKeepsPreloads() {
        provider("2");
        add("com.example.removed", "Gone", 0, 0, 2, 0, 0);
        add("com.example.installed", "Here", 0, 1, 2, 1, 0);
        add(ExtEffectItem.PRE_PACKAGE_NAME, "Pre", 0, 2, 2, 2, 0);
        install("com.example.installed");

        assertEquals(Arrays.asList("Here [x]", "Pre [x]"),
                cells(open(ManageEffectActivity.CAMERA_MODE_BACK)));
    }

    @Test
    public void rowsWithAMissingFieldOrUnnamedAreSkipped() {
        provider("2");
        add(PRELOAD, "Calm", 0, 0, 2, 0, 0);
        String[][] broken = {{"name", null}, {"name", "Unnamed filter"}, {"filename", null},
                {"filename", "Unnamed filter"}, {"version", ""}, {"title", null},
                {"package_name", ""}};
        for (String[] field : broken) {
            ContentValues values = new ContentValues();
            values.put("name", "Dawn");
            values.put("filename", PRELOAD + ".libdawn.so");
            values.put("version", "1.0");
            values.put("title", "Dawn");
            values.put("package_name", PRELOAD);
            values.put("deleted", 0);
            values.put("category", 2);
            values.put(field[0], field[1]);
            insert(values);
        }

        assertEquals(Arrays.asList("Calm [x]"), cells(open(ManageEffectActivity.CAMERA_MODE_BACK)));
    }
}
