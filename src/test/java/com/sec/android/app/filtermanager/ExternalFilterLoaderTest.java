package com.sec.android.app.filtermanager;

import static com.sec.android.app.filtermanager.FilterFixture.PRELOAD;
import static com.sec.android.app.filtermanager.FilterFixture.add;
import static com.sec.android.app.filtermanager.FilterFixture.cells;
import static com.sec.android.app.filtermanager.FilterFixture.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExternalFilterLoaderTest {
    private ActivityController<ManageEffectActivity> controller;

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

    private static ExternalFilterLoader loader(ManageEffectActivity activity) {
        return (ExternalFilterLoader) activity.getFragmentManager()
                .findFragmentByTag(ManageEffectActivity.CONTENT_LOADER_FRAGMENT_TAG);
    }

    @Test
    public void updateHideWritesTheHiddenFlagAndTheGridReloads() {
        FilterFixture.provider("2");
        add(PRELOAD, "Calm", 0, 0, 2, 0, 0);
        add(PRELOAD, "Dawn", 0, 1, 2, 1, 0);
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_BACK);
        ExternalFilterLoader loader = loader(activity);

        loader.updateHide(activity, true, loader.getExternalEffectAt(0));
        FilterFixture.awaitLoad();

        assertEquals(Arrays.asList("1", "0"), column("deleted"));
        assertEquals(Arrays.asList("Calm [ ]", "Dawn [x]"), cells(activity));
        assertTrue(loader.getExternalEffectAt(0).isHidden());
    }

    @Test
    public void updateHideInFrontModeWritesFrontDeleted() {
        FilterFixture.provider("2");
        add(PRELOAD, "Calm", 0, 0, 2, 0, 1);
        add(PRELOAD, "Dawn", 0, 1, 2, 1, 0);
        ManageEffectActivity activity = open(ManageEffectActivity.CAMERA_MODE_FRONT);
        ExternalFilterLoader loader = loader(activity);

        loader.updateHide(activity, false, loader.getExternalEffectAt(0));
        loader.updateHide(activity, true, loader.getExternalEffectAt(1));
        FilterFixture.awaitLoad();

        assertEquals(Arrays.asList("0", "1"), column("front_deleted"));
        assertEquals(Arrays.asList("0", "0"), column("deleted"));
        assertEquals(Arrays.asList("Calm [x]", "Dawn [ ]"), cells(activity));
    }
}
