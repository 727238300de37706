/*
 * Hosts a screen where the user reorders and hides camera filter effects shown in a grid, then
 * writes the new order and hidden flags back through a content provider. On first creation it
 * reads the camera mode, selected effect name and a lock-screen flag from the launching intent and
 * adds a view-less ExternalFilterLoader fragment that supplies the rows; initLayout wires that
 * loader to an EffectAdapter on the grid. Content observers for the loader and for the
 * show_button_background setting are registered in onResume and removed in onPause and onDestroy.
 * Saving runs saveOrder, then returns the selected effect's visible position as the result and
 * finishes.
 */
package com.sec.android.app.filtermanager;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.GeneralUtil;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.feature.FloatingFeature;
import com.sec.android.app.filtermanager.views.EffectAdapter;
import com.sec.android.app.filtermanager.views.EffectGridView;

public class ManageEffectActivity extends Activity {

    private static final String         TAG                         = "ManageEffectActivity";
    /**
     * Tag under which the loader fragment is added and later looked up, so a recreated activity
     * reuses the fragment the FragmentManager restored instead of adding a second one.
     */
    public static final String          CONTENT_LOADER_FRAGMENT_TAG = "LoaderFragment";
    /**
     * saveOrder treats CAMERA_MODE_ANY the same as CAMERA_MODE_BACK, writing the back-camera
     * columns; only CAMERA_MODE_FRONT writes the front_ columns.
     */
    public static final int             CAMERA_MODE_BACK            = 0;
    public static final int             CAMERA_MODE_FRONT           = 1;
    public static final int             CAMERA_MODE_ANY             = 2;
    private static final int            REQUEST_SAMSUNG_APPS        = 1;
    private EffectGridView              mGridView                   = null;
    private ExternalFilterLoader        loaderFragment;
    static final String                 ACTION_FILTER_CHANGED       = "com.samsung.android.action.DOWNFILTER_CHANGED";
    /**
     * These four fields are static, so values read from the intent on first creation stay in place
     * when the activity is recreated and the extras branch in onCreate is skipped.
     */
    private static boolean              mEnableDoneButtonEffects    = false;
    private static int                  mCameraMode                 = CAMERA_MODE_ANY;
    private static String               mEffectSelected             = "None";
    /**
     * Position of the selected effect among the visible items, or -1 when none is known; saveOrder
     * fills it and onPause resets it.
     */
    private static int                  mSelectedIdx                = -1;

    private static final Object         mLock                       = new Object();
    private PowerManager                mPowerManager               = null;
    private Toast                       mHelpToast                  = null;
    private boolean                     bIsToastViewed              = false;
    /**
     * Running count of hidden items met so far in saveOrder, used to turn a grid position into a
     * position among visible items.
     */
    private int                         mNumOfHiddenItem            = 0;
    /**
     * Set from the is_secure extra; it lets the window show over the lock screen and makes onPause
     * finish the activity when the screen is off.
     */
    private boolean                     mIsSecure                   = false;
    private SettingsObserver            mShowBtnBgObserver;
    private View                        mCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        FragmentManager fm = getFragmentManager();
        // A non-null result means the activity is being recreated and the fragment already holds
        // its camera mode, so the intent is not read again.
        loaderFragment = (ExternalFilterLoader) fm.findFragmentByTag(CONTENT_LOADER_FRAGMENT_TAG);
        try {
            // first time
            if (loaderFragment == null) {
                Bundle args = getIntent().getExtras();
                if (args != null) {
                    synchronized (mLock) {
                        mCameraMode = args.getInt("camera_mode", CAMERA_MODE_ANY);
                        mEffectSelected = args.getString("selected_effect", "None");
                    }
                    mIsSecure = args.getBoolean("is_secure", false);
                }
                loaderFragment = new ExternalFilterLoader();
                // The camera mode must be set before the fragment is committed so the loader
                // queries the matching columns.
                loaderFragment.setCameraMode(mCameraMode);
                fm.beginTransaction().add(loaderFragment, CONTENT_LOADER_FRAGMENT_TAG)
                        .commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Save starts disabled and is turned on only through setEnableItems.
        mEnableDoneButtonEffects = false;
        Log.v(TAG, "CameraMode :" + mCameraMode);
        Log.v(TAG, "mEffectSelected :" + mEffectSelected);
        Window win = getWindow();
        if (mIsSecure) {
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_filters);

        // initLayout looks up views by id, so it has to run after setContentView.
        initLayout(loaderFragment);

        mGridView.refreshView();

        // The help toast is skipped while a secure lock screen is up; onResume shows it later once
        // bIsToastViewed is still false and the device is unlocked.
        if (!isKeyguardSecureLocked()) {
            mHelpToast = Toast.makeText(this, R.string.mode_effect_manager_help_text, Toast.LENGTH_LONG);
            mHelpToast.show();
            bIsToastViewed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters again here as well as in onPause, then drops the grid so a later onResume
        // rebuilds it.
        this.loaderFragment
                .unRegisterContentObserver(this.getContentResolver());
        this.getContentResolver().unregisterContentObserver(mShowBtnBgObserver);
        bIsToastViewed = false;
        if (mGridView != null) {
            mGridView.onDestroy();
            mGridView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are active only between onResume and onPause, so provider changes refresh the
        // grid only while the screen is in front.
        this.loaderFragment
                .setRegisterContentObserver(this.getContentResolver());
        this.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("show_button_background"),
                false,
                mShowBtnBgObserver);

        // mGridView is null only after onDestroy cleared it; the layout and adapter are rebuilt
        // before use.
        if (mGridView == null) {
            initLayout(this.loaderFragment);
        }

        // bIsToastViewed makes the help toast appear at most once per instance, whether onCreate
        // or a later resume shows it.
        if (!bIsToastViewed && !isKeyguardSecureLocked()) {
            mHelpToast = Toast.makeText(this, R.string.mode_effect_manager_help_text, Toast.LENGTH_LONG);
            mHelpToast.show();
            bIsToastViewed = true;
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.loaderFragment
                .unRegisterContentObserver(this.getContentResolver());
        this.getContentResolver().unregisterContentObserver(mShowBtnBgObserver);
        mHelpToast = null;
        synchronized (mLock) {
            // Clears the selection so a stale position is not returned after the user leaves and
            // comes back.
            mSelectedIdx = -1;
        }

        if (mIsSecure) {
            // Applies only to a window shown over the lock screen: if the pause came from the
            // screen turning off, the activity finishes rather than staying above the keyguard.
            boolean isScreenOn = mPowerManager.isInteractive();
            if (!isScreenOn) {
                Log.d(TAG, "Illigal start activity - finish Activity ");
                finish(); // screen is off, so close the activity shown over the lock screen
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; true only keeps the options menu enabled.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Wires the buttons, grid and adapter to the current layout; onCreate, onResume and
     * onConfigurationChanged call it after the content view exists.
     */
    private void initLayout(ExternalFilterLoader loaderFragment) {
        getWindow().setStatusBarColor(getColor(R.color.status_bar_color));

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveOrder runs first so the provider is updated and mSelectedIdx is computed
                // before it goes into the result; the new-provider path in saveOrder is the only
                // one that sets it, otherwise -1 is returned.
                saveOrder();
                Bundle bdl = new Bundle();
                bdl.putInt("select_id", mSelectedIdx);
                setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bdl));
                finish();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGridView = findViewById(R.id.gridview);
        EffectAdapter adapter = new EffectAdapter(ManageEffectActivity.this, mGridView,
                loaderFragment);
        // The loader reports its data to the adapter, so each new adapter must be registered with
        // the fragment.
        loaderFragment.setOwner(adapter);
        mGridView.setAdapter(adapter);
        // Returning true consumes ACTION_DOWN and ACTION_UP, so the grid's own touch handling
        // never sees them; all other actions still reach the grid.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ((event.getAction() == MotionEvent.ACTION_DOWN)
                        || (event.getAction() == MotionEvent.ACTION_UP));
            }
        });

        // Restores the Save button state from the static flag, for example after
        // onConfigurationChanged rebuilds the layout.
        if (mEnableDoneButtonEffects) {
            setEnableItems();
        } else {
            setDisableItems();
        }

        /* Listen to show_button_background */
        // One observer serves every layout, so the one registered in onResume is the one that
        // onPause and onDestroy unregister.
        if (mShowBtnBgObserver == null) {
            mShowBtnBgObserver = new SettingsObserver();
        }
        // Applies the current setting at once; mShowBtnBgObserver handles later changes while
        // registered.
        changeButtonBackground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here; every result goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both branches destroy the old grid, inflate the layout again and rebuild it against the
        // loader fragment found by tag, so the fragment and its data survive the change.
        if (mGridView != null) {
            if (GeneralUtil.isTablet()) {
                mGridView.onDestroy();
                setContentView(R.layout.activity_filters);
                initLayout((ExternalFilterLoader) getFragmentManager().findFragmentByTag(
                        CONTENT_LOADER_FRAGMENT_TAG));
            } else {
                mGridView.onDestroy();
                setContentView(R.layout.activity_filters);
                initLayout((ExternalFilterLoader) getFragmentManager().findFragmentByTag(
                        CONTENT_LOADER_FRAGMENT_TAG));
            }
        }
    }

    private void changeButtonBackground() {
        // The setting counts as on only when it equals 1; a missing setting reads as 0. Only the
        // on case changes the button backgrounds.
        boolean isBackgroundEnabled = 1 == Settings.System.getInt(
                getWindow().getContext().getContentResolver(),
                "show_button_background",
                0);

        if (isBackgroundEnabled) {
            (findViewById(R.id.save_button)).setBackgroundResource(
                    R.drawable.btn_bg_for_show_button_background);
            (findViewById(R.id.cancel_button)).setBackgroundResource(
                    R.drawable.btn_bg_for_show_button_background);
        }
    }

    /**
     * Reads the provider's current rows into arrays, then writes each adapter position as the new
     * order value and each item's hidden state, matching rows by _ID.
     */
    private void saveOrder() {
        Log.v(TAG, "saveOrder");
        // The loader's observer is removed first, so the updates below do not notify it while the
        // save is running.
        this.loaderFragment
                .unRegisterContentObserver(this.getContentResolver());
        ExternalFilterLoader loaderFragment = (ExternalFilterLoader) getFragmentManager()
                .findFragmentByTag(CONTENT_LOADER_FRAGMENT_TAG);
        ContentResolver cr = getContentResolver();
        Cursor c = null;
        try {
            // Providers reporting version "0" or "1" are queried unsorted with only the shared
            // columns; other versions sort by filter_order for back or any mode and by
            // front_filter_order for front mode.
            if (checkFilterProviderVersion("0") || checkFilterProviderVersion("1")) {
                c = cr.query(loaderFragment.getFilterUri(),
                        ExternalFilterLoader.getFilterProjection(), null, null, null);
            } else {
                if (mCameraMode == CAMERA_MODE_ANY || mCameraMode == CAMERA_MODE_BACK) {
                    c = cr.query(loaderFragment.getFilterUri(),
                            ExternalFilterLoader.getFilterProjection(), null, null, "filter_order");
                } else {
                    c = cr.query(loaderFragment.getFilterUri(),
                            ExternalFilterLoader.getFilterProjection(), null, null,
                            "front_filter_order");
                }
            }
            // A null cursor ends the save with nothing written; the finally block then has nothing
            // to close.
            if (c == null)
                return;

            // The three arrays are sized to the row count, so index i matches the i-th cursor row.
            String[] colName = new String[c.getCount()];
            int[] colId = new int[c.getCount()];
            int[] isHide = new int[c.getCount()];

            // write filter list before re-order
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // Column positions follow ExternalFilterLoader.getFilterProjection().
                colName[i] = c.getString(ExternalFilterLoader.INDEX_EFFECT_NAME);
                if (checkFilterProviderVersion("0") || checkFilterProviderVersion("1")) {
                    isHide[i] = c.getInt(ExternalFilterLoader.INDEX_DELETED);
                } else {
                    if (mCameraMode == CAMERA_MODE_ANY || mCameraMode == CAMERA_MODE_BACK) {
                        isHide[i] = c.getInt(ExternalFilterLoader.INDEX_DELETED);
                    } else {
                        isHide[i] = c.getInt(ExternalFilterLoader.INDEX_FRONT_DELETED);
                    }
                }
                colId[i] = c.getInt(ExternalFilterLoader.INDEX_ID);
                c.moveToNext();
            }

            c.moveToFirst();
            // The adapter's order is the order the user chose, so position i becomes the stored
            // order value.
            for (int i = 0; i < mGridView.getEffectAdapter().getCount(); i++) {
                ExtEffectItem infoitem = mGridView.getEffectAdapter().getEffectInfo(i);
                if (checkFilterProviderVersion("0") || checkFilterProviderVersion("1")) {
                    ContentValues[] values = new ContentValues[2];
                    for (int j = 0; j < values.length; j++) {
                        values[j] = new ContentValues();
                    }

                    // Old providers have only the shared order and deleted columns, whatever the
                    // camera mode.
                    values[0].put("filter_order", i);
                    if (infoitem.isHidden()) {
                        values[1].put("deleted", 1);
                    } else {
                        values[1].put("deleted", 0);
                    }
                    int idx = 0;
                    for (int j = 0; j < c.getCount(); j++) {
                        if (infoitem.mId == colId[i]) {
                            idx = j;
                            break;
                        }
                    }
                    c.move(idx);
                    // The order and hidden state are written as two separate updates, each limited
                    // to the row whose _ID matches the item.
                    cr.update(loaderFragment
                            .getBaseUri(), values[0], "_ID=" + "'" + infoitem.mId + "'",
                            null);
                    cr.update(loaderFragment
                            .getBaseUri(), values[1], "_ID=" + "'" + infoitem.mId + "'",
                            null);
                    c.moveToFirst();
                } else {
                    ContentValues[] values = new ContentValues[4];
                    for (int j = 0; j < values.length; j++) {
                        values[j] = new ContentValues();
                    }

                    // Each ContentValues holds one column, so only the pair for the active camera
                    // mode is filled and later written.
                    if (mCameraMode == CAMERA_MODE_ANY || mCameraMode == CAMERA_MODE_BACK) {
                        values[0].put("filter_order", i);
                    } else {
                        values[2].put("front_filter_order", i);
                    }
                    if (infoitem.isHidden()) {
                        mNumOfHiddenItem += 1;
                        if (mCameraMode == CAMERA_MODE_ANY || mCameraMode == CAMERA_MODE_BACK) {
                            values[1].put("deleted", 1);
                        } else {
                            values[3].put("front_deleted", 1);
                        }
                    } else {
                        if (mCameraMode == CAMERA_MODE_ANY || mCameraMode == CAMERA_MODE_BACK) {
                            values[1].put("deleted", 0);
                        } else {
                            values[3].put("front_deleted", 0);
                        }
                    }
                    int idx = 0;
                    for (int j = 0; j < c.getCount(); j++) {
                        if (infoitem.mId == colId[i]) {
                            idx = j;
                            break;
                        }
                    }

                    Log.v(TAG, "mFilterName: " + infoitem.mFilterName);
                    Log.e(TAG, "mEffectSelected: " + mEffectSelected);
                    Log.i(TAG, "equal: " + infoitem.mFilterName.equals(mEffectSelected));
                    Log.e(TAG, "hidden: " + infoitem.isHidden());
                    // Only a visible item can be selected. Example: items at positions 1 and 2 are
                    // hidden and the selected effect sits at position 4, so mNumOfHiddenItem is 2
                    // and mSelectedIdx becomes 4 - 2 = 2, its index among visible items.
                    if (infoitem.mFilterName.equals(mEffectSelected) && !infoitem.isHidden()) {
                        mSelectedIdx = i - mNumOfHiddenItem;
                        Log.v(TAG, "mSelectedIdx: " + mSelectedIdx);
                    }
                    c.move(idx);
                    if (mCameraMode == CAMERA_MODE_ANY || mCameraMode == CAMERA_MODE_BACK) {
                        cr.update(loaderFragment.getBaseUri(), values[0],
                                "_ID=" + "'" + infoitem.mId + "'", null);
                        cr.update(loaderFragment.getBaseUri(), values[1],
                                "_ID=" + "'" + infoitem.mId + "'", null);
                    } else {
                        cr.update(loaderFragment.getBaseUri(), values[2],
                                "_ID=" + "'" + infoitem.mId + "'", null);
                        cr.update(loaderFragment.getBaseUri(), values[3],
                                "_ID=" + "'" + infoitem.mId + "'", null);
                    }
                    c.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Full opacity shows the enabled Save button; the static flag lets initLayout restore this
     * state.
     */
    public void setEnableItems() {
        synchronized (mLock) {
            mEnableDoneButtonEffects = true;
        }
        findViewById(R.id.save_button).setAlpha(1.0f);
        findViewById(R.id.save_button).setEnabled(true);
    }

    public void setDisableItems() {
        synchronized (mLock) {
            mEnableDoneButtonEffects = false;
        }
        // The lowered alpha marks the disabled Save button.
        findViewById(R.id.save_button).setAlpha(0.3f);
        findViewById(R.id.save_button).setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the default RESULT_CANCELED, so nothing is saved.
        finish();
    }

    public boolean isKeyguardSecureLocked() {
        KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (kgm != null) {
            Log.v(TAG, "kgm.isKeyguardLocked()=" + kgm.isKeyguardLocked() + ". kgm.isKeyguardSecureLocked()=" + kgm.isKeyguardSecure());
        }

        // True only when the keyguard is showing and protected by a secure lock; a missing
        // KeyguardManager counts as not locked.
        return (kgm != null && kgm.isKeyguardLocked() && kgm.isKeyguardSecure());
    }
    
    public boolean checkFilterProviderVersion(String filterProviderVersion) {
        // The device setting defaults to "0" when absent, so such a device takes the old-provider
        // paths in saveOrder.
        return filterProviderVersion.equals(FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_VERSION_FILTER_PROVIDER", "0"));
    }

    /* observer */
    private class SettingsObserver extends ContentObserver {
        SettingsObserver() {
            // new Handler() binds to the looper of the creating thread; initLayout runs on the
            // main thread, so onChange can touch views directly.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            /* Refresh change UX */
            changeButtonBackground();
        }
    }
}
