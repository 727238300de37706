/*
 * A retained fragment that loads camera filter rows from a content provider on a background task.
 * It keeps a separate filter list and order map for each of the quick, back and front camera
 * modes, chosen by a static mode field. loadExternalFilters starts FilterLoadTask, which builds
 * ExtEffectItems and an order-key-to-id map and may publish partial copies. It hands the final
 * result to setFilters on the main thread only if the mode has not changed since the task started.
 * A ContentObserver clears the current order map and asks the owner to refresh when provider data
 * changes, and updateHide writes a hidden flag back to the provider. Every list getter and setter
 * follows the current mode, so setCameraMode must come before loading or reading.
 */
package com.sec.android.app.filtermanager;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseIntArray;

import com.samsung.android.feature.FloatingFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExternalFilterLoader extends Fragment {
    private static final String TAG = ExternalFilterLoader.class.getSimpleName();

    /**
     * Used for row updates, change notifications and observer registration.
     */
    private static final String AUTHORITY = "com.samsung.android.provider.filterprovider/filters";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private static final String PACKAGE_AUTHORITY = "com.samsung.android.provider.filterprovider/packages";
    private static final Uri PACKAGE_URI = Uri.parse("content://" + PACKAGE_AUTHORITY);

    /**
     * Both the loader task and updateHide read from this URI, which also returns rows marked
     * deleted.
     */
    private static final String FILTER_AUTHORITY = "com.samsung.android.provider.filterprovider/filters/include_deleted";
    private static final Uri FILTER_URI = Uri.parse("content://" + FILTER_AUTHORITY);

    private static final String TITLE_AUTHORITY = "com.samsung.android.provider.filterprovider/titles";
    private static final Uri TITLE_URI = Uri.parse("content://" + TITLE_AUTHORITY);

    /**
     * This is static, so every loader instance and every task share one mode. It is written under
     * mLock but read without it.
     */
    private static int mCameraMode = CameraMode.QUICK;

    private final static String EFFECT_NAME = "name";
    private final static String FILE_NAME = "filename";
    private final static String VERSION = "version";
    private final static String TITLE = "title";
    private final static String PACKAGE_NAME = "package_name";
    private final static String _ID = "_ID";
    private final static String DELETED = "deleted";
    private final static String ORDER = "filter_order";
    private final static String CATEGORY = "category";
    private final static String FRONT_ORDER = "front_filter_order";
    private final static String FRONT_DELETED = "front_deleted";

    /**
     * The version-2 projection. The INDEX_ constants follow this column order. Its first eight
     * columns match FILTER_PROJECTION, so indexes 8 to 10 are valid only with this projection.
     */
    private final static String[] FILTER_PROJECTION_WITH_CATEGORY = {
            _ID, EFFECT_NAME, FILE_NAME, VERSION, TITLE, PACKAGE_NAME, DELETED, ORDER, CATEGORY,
            FRONT_ORDER, FRONT_DELETED
    };

    private final static String[] FILTER_PROJECTION = {
            _ID, EFFECT_NAME, FILE_NAME, VERSION, TITLE, PACKAGE_NAME, DELETED, ORDER
    };

    //FILTER_PROJECTION_WITH_CATEGORY indexes
    final static int INDEX_ID = 0;
    final static int INDEX_EFFECT_NAME = 1;
    private final static int INDEX_FILE_NAME = 2;
    private final static int INDEX_VERSION = 3;
    private final static int INDEX_TITLE = 4;
    private final static int INDEX_PACKAGE_NAME = 5;
    final static int INDEX_DELETED = 6;
    private final static int INDEX_ORDER = 7;
    private final static int INDEX_CATEGORY = 8;
    private final static int INDEX_FRONT_ORDER = 9;
    final static int INDEX_FRONT_DELETED = 10;

    /**
     * A static lock, so setCameraMode synchronizes across all instances, not per fragment.
     */
    private final static Object mLock = new Object();

    private DBObserverListener mOwner;
    private ArrayList<ExtEffectItem> mExtEffectList = new ArrayList<>();
    /**
     * Maps a filter order value to a row id. SparseIntArray keeps its keys sorted, so keyAt walks
     * filters in ascending order.
     */
    private SparseIntArray mExtEffectListOrder = new SparseIntArray();

    // back
    private ArrayList<ExtEffectItem> mBackExternalEffectList = new ArrayList<>();
    private SparseIntArray mBackExtEffectListOrder = new SparseIntArray();

    // front
    private ArrayList<ExtEffectItem> mFrontExternalEffectList = new ArrayList<>();
    private SparseIntArray mFrontExtEffectListOrder = new SparseIntArray();

    /**
     * Partial results are published at every fifth accepted item while the count is below
     * SCREEN_MAX_ITEMS. With 5 and 15, that happens only at counts 5 and 10.
     */
    private static final int UPDATE_REPORT_INTERVAL = 5;
    private static final int SCREEN_MAX_ITEMS = 15;

    /**
     * Names here have no ".so" suffix. Filters that match take their thumbnail from the app's
     * drawables instead of a PNG file.
     */
    private static final Set<String> preloadFilters = new HashSet<String>() {{

        add("com.candycamera.android.filter.libeveryday");
        add("com.candycamera.android.filter.libmonogram");
        add("com.linecorp.aillis.filter.libdelicious");
        add("com.linecorp.b612.filter.libriddle");
        add("com.pinguo.camera360filter.libgold");
        add("com.pinguo.camera360filter.libsweet");
        add("com.samsung.android.provider.filterprovider.libcalm");
        add("com.samsung.android.provider.filterprovider.libdawn");
        add("com.samsung.android.provider.filterprovider.libdeep");
        add("com.samsung.android.provider.filterprovider.libevergreen");
        add("com.samsung.android.provider.filterprovider.libfilm");
        add("com.samsung.android.provider.filterprovider.libgrayscale");
        add("com.samsung.android.provider.filterprovider.libpastel");
        add("com.samsung.android.provider.filterprovider.libretro");
        add("com.thundersoft.ucamera.filter.libnostalgia");
        add("com.thundersoft.ucamera.filter.librose");
    }};


    /**
     * The same values are compared with the provider's category column, where QUICK means the
     * filter applies in every mode.
     */
    static class CameraMode {
        public static final int BACK = 0;
        public static final int FRONT = 1;
        public static final int QUICK = 2;
    }

    //Refresh when the filter provider data changes.
    private final ContentObserver mFilterDBObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Only the current mode's order map is cleared. The list is kept until the next load,
            // so getAlignedPosition returns -1 until then.
            getExtEffectListOrder().clear();
            if (mOwner != null) {
                mOwner.refreshView();
            }
        }
    };

    public void setRegisterContentObserver(ContentResolver cr) {
        // Descendant notifications are on, so changes to sub-paths of either URI also trigger a
        // refresh.
        cr.registerContentObserver(BASE_URI, true, mFilterDBObserver);
        cr.registerContentObserver(PACKAGE_URI, true, mFilterDBObserver);
    }

    public void unRegisterContentObserver(ContentResolver cr) {
        // This must be the resolver the observer was registered with.
        cr.unregisterContentObserver(mFilterDBObserver);
    }

    public void setCameraMode(int cameraMode) {
        synchronized (this.mLock) {
            // Changing the mode redirects every later list and order-map access, including where a
            // running task's results are stored.
            this.mCameraMode = cameraMode;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment, with its loaded lists, across activity re-creation. onDetach drops
        // the owner, so callbacks don't reach a detached activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mOwner = null;
    }

    /**
     * The query is only used to learn which column holds the hidden flag for the current mode:
     * DELETED for versions 0 and 1 and for quick or back, FRONT_DELETED for front. The row with
     * item.mId is then set to "1" or "0". Failures are printed and otherwise ignored.
     */
    public void updateHide(Context context, boolean isHidden, ExtEffectItem item) {
        String[] filter_projection = null;
        String sortOrder = "";
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            if(checkFilterProviderVersion("0")||checkFilterProviderVersion("1"))
            {
                filter_projection = new String[]{_ID,DELETED};
            }
            else{
                if( getCameraMode() == CameraMode.QUICK || getCameraMode() == CameraMode.BACK)
                {
                    sortOrder = ORDER;
                    filter_projection = new String[]{_ID,DELETED};
                }
                else {
                    sortOrder = FRONT_ORDER;
                    filter_projection = new String[]{_ID,FRONT_DELETED};
                }
                }

            // An empty sortOrder, used for versions 0 and 1, becomes null so the provider's
            // default order applies.
            cursor = cr.query(FILTER_URI, filter_projection, null, null, sortOrder.isEmpty() ? null : sortOrder);
            if (cursor != null) {
                cursor.moveToFirst();
                // Column 1 is the second projected name. getColumnName needs no row position, so
                // this works even if moveToFirst found no rows.
                String deletedColumnName = cursor.getColumnName(1);
                Log.d(TAG, "hiddenColumnName = " + deletedColumnName);
                ContentValues values = new ContentValues();
                int id = item.mId;
                Log.d(TAG, "id  = " + id);
                values.put(deletedColumnName, isHidden ? "1" : "0") ;
                // The selection is built from the numeric id, so exactly one row id is targeted.
                cr.update(BASE_URI, values, _ID + "=" + id, null);
                // This notification reaches mFilterDBObserver, which clears the order map and
                // calls refreshView.
                cr.notifyChange(BASE_URI, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Swaps in the lists for the current camera mode under this instance's lock, then notifies the
     * owner outside the lock. The task passes copies on every progress update and its own lists at
     * the end, so no stored list is changed by the task's thread.
     */
    void setFilters(ArrayList<ExtEffectItem> effects, SparseIntArray effOrder) {
        synchronized (this) {
            setExtEffectList(effects);
            setExtEffectListOrder(effOrder);
        }
        // The owner is notified outside the lock, so its callback can call back into this loader
        // without holding it.
        if (mOwner != null) {
            mOwner.viewsRefreshed();
        }
    }

    public void loadExternalFilters(Context context) {
        // Partial progress updates are shown only when the current mode's list is empty. Reloads
        // replace the list once, at the end.
        boolean reportUpdates = (getExtEffectList().size() == 0);
        new FilterLoadTask(this, context, reportUpdates).execute();
    }

    public void clear() {
        mOwner = null;
    }

    /*    non-synch methods    */
    public int getExternalEffectCount() {
        return getExtEffectList().size();
    }

    /**
     * pos indexes the sorted order map. The returned value is an order key, not a filter id, or -1
     * where the map holds fewer keys than the list holds items.
     */
    public int getAlignedPosition(int pos) {
        return pos < getExtEffectListOrder().size() ? getExtEffectListOrder().keyAt(pos) : -1;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current mode's list.
     */
    public ExtEffectItem getExternalEffectAt(int pos) {
        return getExtEffectList().get(pos);
    }

    /**
     * Moves one item within the current mode's list. The item is removed first, so
     * positionDroppedOn indexes the shortened list, and -1 appends. For example, [A,B,C] with
     * insert(0, 2) becomes [C,A,B]. The order map is not changed.
     */
    public void insert(int positionDroppedOn, int sourceBinId) {
        final ExtEffectItem temp = getExtEffectList().remove(sourceBinId);
        if (positionDroppedOn == -1) {
            getExtEffectList().add(temp);
        } else {
            getExtEffectList().add(positionDroppedOn, temp);
        }
    }

    public void setOwner(DBObserverListener owner) {
        mOwner = owner;
    }

    /**
     * BACK and FRONT get their own fields, and QUICK or any other value goes to mExtEffectList.
     * The getters below use the same routing.
     */
    public void setExtEffectList(ArrayList<ExtEffectItem> extEffectList) {
        if (getCameraMode() == CameraMode.BACK) {
            mBackExternalEffectList = extEffectList;
        }
        else if (getCameraMode() == CameraMode.FRONT) {
            mFrontExternalEffectList = extEffectList;
        }
        else
        {
            mExtEffectList = extEffectList;
        }
    }

    public ArrayList<ExtEffectItem> getExtEffectList() {
            return (getCameraMode() == CameraMode.BACK) ?  mBackExternalEffectList
                                                                : (getCameraMode() == CameraMode.FRONT) ?  mFrontExternalEffectList
                                                                                                                        : mExtEffectList;
    }

    public void setExtEffectListOrder(SparseIntArray extEffectListOrder) {
        if (getCameraMode() == CameraMode.BACK) {
            mBackExtEffectListOrder = extEffectListOrder;
        }
        else if (getCameraMode() == CameraMode.FRONT) {
            mFrontExtEffectListOrder = extEffectListOrder;
        }
        else
        {
            mExtEffectListOrder = extEffectListOrder;
        }
    }

    public SparseIntArray getExtEffectListOrder() {
        return (getCameraMode() == CameraMode.BACK) ?  mBackExtEffectListOrder
                                                              : (getCameraMode() == CameraMode.FRONT) ?  mFrontExtEffectListOrder
                                                                                                                      : mExtEffectListOrder;
    }

    public Uri getBaseUri() {
        return BASE_URI;
    }

    public Uri getTitleUri() {
        return TITLE_URI;
    }

    public Uri getFilterUri() {
        return FILTER_URI;
    }

    public static String[] getFilterProjection() {
        // With version "2" the projection has 11 columns. Otherwise it has 8, which omits category
        // and the front columns.
        return checkFilterProviderVersion("2") ? FILTER_PROJECTION_WITH_CATEGORY :
                                                              FILTER_PROJECTION;
    }

    public static boolean checkFilterProviderVersion(String filterProviderVersion)
    {
        // Exact string match against the device floating-feature setting, which counts as "0" when
        // the setting is absent.
        return filterProviderVersion.equals(FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_VERSION_FILTER_PROVIDER","0"));
    }

    public static int getCameraMode() {
        return mCameraMode;
    }

    /**
     * Expects the file name without its ".so" suffix, matching the preloadFilters entries.
     */
    public static boolean isPreloadFilter(String filterName) {
        return preloadFilters.contains(filterName);
    }

    /**
     * refreshView is called when provider data changes. viewsRefreshed is called after new lists
     * have been stored.
     */
    public interface DBObserverListener {
        void refreshView();
        void viewsRefreshed();
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The parent is reached through a
     * WeakReference, and results are dropped once it has been collected.
     */
    private static class FilterLoadTask extends AsyncTask<Void, Object, Void> {
        /**
         * The cache limit is in bytes: 10 * 1024 * 1024 = 10485760, measured by each bitmap's byte
         * count.
         */
        private static final int IMAGES_CACHE_SIZE_MB = 10;
        // The camera mode the task loads for; its lists are stored only while that mode is current.
        private final int mLoadCameraMode = getCameraMode();
        private final WeakReference<ExternalFilterLoader> mParentLoaderRef;
        private final boolean mReportUpdates;
        /**
         * mEffects and mOrder are filled only in doInBackground. onPostExecute hands these objects
         * to the loader, and progress updates get copies instead.
         */
        private final ArrayList<ExtEffectItem> mEffects = new ArrayList<>();
        private final SparseIntArray mOrder = new SparseIntArray();
        private final Context mContext;
        /**
         * Each task has its own cache, so thumbnails are not shared between loads.
         */
        private LruCache<String, BitmapDrawable> mFilterImagesCache;

        FilterLoadTask(ExternalFilterLoader parentLoader, Context context, boolean reportUpdates)
        {
            mFilterImagesCache = new LruCache<String, BitmapDrawable>(IMAGES_CACHE_SIZE_MB * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };
            mParentLoaderRef = new WeakReference<>(parentLoader);
            mContext = context;
            mReportUpdates = reportUpdates;
        }

        /**
         * Directory for downloaded filter thumbnails. A path is this directory plus the file name
         * without ".so" plus ".png".
         */
        public static final String EXT_RES_PATH = "/data/DownFilters/Res/";

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            Log.i(TAG,"doInBackGround");
            try {
                // Versions 0 and 1 read rows unsorted. Version 2 sorts by the order column of the
                // task's mode.
                if(checkFilterProviderVersion("0")||checkFilterProviderVersion("1"))
                {
                    cursor = mContext.getContentResolver().query(FILTER_URI, getFilterProjection(), null, null, null);
                }
                else
                {
                    if( mLoadCameraMode == CameraMode.QUICK || mLoadCameraMode == CameraMode.BACK)
                    {
                        cursor = mContext.getContentResolver().query(FILTER_URI, getFilterProjection(), null, null, ORDER);
                    }
                    else {
                        cursor = mContext.getContentResolver().query(FILTER_URI, getFilterProjection(), null, null, FRONT_ORDER);
                    }
                }

                // Counts accepted items, not rows, and drives progress publishing.
                int pos = 0;
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // Columns are read by fixed index, which relies on getFilterProjection's
                        // column order.
                        int id = cursor.getInt(INDEX_ID);
                        String effectName = cursor.getString(INDEX_EFFECT_NAME);
                        String filterName = cursor.getString(INDEX_FILE_NAME);
                        String version = cursor.getString(INDEX_VERSION);
                        String title = cursor.getString(INDEX_TITLE);
                        String packageName = cursor.getString(INDEX_PACKAGE_NAME);
                        String deleted = cursor.getString(INDEX_DELETED);
                        int order = cursor.getInt(INDEX_ORDER);
                        int category = CameraMode.QUICK; // set camera mode to quick as default
                        // For versions 0 and 1, hidden equals deleted. Version 2 replaces it with
                        // the front_deleted column.
                        String hidden = cursor.getString(INDEX_DELETED); // for versions 0 or 1

                        if(checkFilterProviderVersion("2"))
                        {
                            category = cursor.getInt(INDEX_CATEGORY);
                            hidden = cursor.getString(INDEX_FRONT_DELETED);
                        }

                        // Rows rejected here do not advance pos and add nothing to the order map.
                        if (!(effectName != null && !effectName.equals("Unnamed filter")
                                && filterName != null && !filterName.equals("Unnamed filter")
                                && version != null && !version.isEmpty()
                                && title != null && !title.isEmpty()
                                && packageName != null && !packageName.isEmpty())) {
                            // Skip invalid item since a loaded effect doesn't have name
                            continue;
                        }

                        // "p.q" with "p.q.libx.so" gives "p.q,libx.so", and the result is only
                        // logged. A filterName without "lib" makes substring throw, which ends the
                        // scan.
                        String displayFilterName = packageName + ","
                                + filterName.substring(filterName.indexOf("lib"), filterName.length());

                        Log.i(TAG,"filterName ExternalFilterLoader = " + displayFilterName);
                        if(checkFilterProviderVersion("0")||checkFilterProviderVersion("1")) {
                            Log.i(TAG,"case FilterVersion 0 or 1");

                            // Version 0/1 items get no thumbnail and no category check. Each one
                            // is added for every mode.
                            mEffects.add(new ExtEffectItem(id,
                                    filterName,
                                    effectName,
                                    title,
                                    packageName,
                                    deleted.equals("1")));
                            // A repeated order value replaces the earlier id in the map while the
                            // list keeps both items. The map then has fewer keys than the list has
                            // items.
                            mOrder.put(order, id);
                            pos++;

                            // Update Views
                            if (mReportUpdates && pos < SCREEN_MAX_ITEMS && pos % UPDATE_REPORT_INTERVAL == 0)
                                publishProgress(new ArrayList<>(mEffects), mOrder.clone());
                        }

                        else {
                            Log.i(TAG,"case FilterVersion 2");
                            // order1st orders back and quick filters, and order2nd orders front
                            // filters.
                            int order1st = order;
                            int order2nd = cursor.getInt(INDEX_FRONT_ORDER);

                            // A row is used when its category is QUICK, which applies to every
                            // mode, or equals the mode being loaded. A FRONT-category row is used
                            // only in front loads.
                            if(category == CameraMode.QUICK || category == mLoadCameraMode) {
                                // Preloaded filters use the app drawable named from "lib" up to
                                // ".so", so "a.b.libx.so" gives "libx". Other filters load their
                                // PNG file through the cache.
                                Drawable imgDrawable = isPreloadFilter(filterName.substring(0, filterName.lastIndexOf(".so"))) ?
                                        mContext.getDrawable(mContext.getResources().getIdentifier(
                                                filterName.substring(filterName.indexOf("lib"), filterName.lastIndexOf(".so")),
                                                "drawable", mContext.getPackageName()))
                                        : getImage(EXT_RES_PATH +
                                                    filterName.substring(0, filterName.lastIndexOf(".so")) + ".png");

                                // The thumbnail has already been loaded at this point. A skipped
                                // item still does not count toward pos.
                                if (isPackageRemoved(packageName)) {
                                    Log.i(TAG, "package[" + packageName + "] is already removed.");
                                    continue;
                                }

                                // Front loads use the front order and front_deleted flag. Quick
                                // and back loads use filter_order and deleted.
                                if (mLoadCameraMode == CameraMode.FRONT) {
                                    mEffects.add(new ExtEffectItem(id,
                                            filterName,
                                            effectName,
                                            title,
                                            packageName,
                                            hidden.equals("1"),
                                            imgDrawable));
                                    mOrder.put(order2nd, id);
                                } else {
                                    mEffects.add(new ExtEffectItem(id,
                                            filterName,
                                            effectName,
                                            title,
                                            packageName,
                                            deleted.equals("1"),
                                            imgDrawable));
                                    mOrder.put(order1st, id);
                                }
                                pos++;
                            }

                            // Update Views
                            if (mReportUpdates && pos < SCREEN_MAX_ITEMS && pos % UPDATE_REPORT_INTERVAL == 0)
                                publishProgress(new ArrayList<>(mEffects), mOrder.clone());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from one row ends the whole scan. Items gathered before it are
                // still delivered in onPostExecute.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

    /**
     * Listed preload packages and null are never checked and count as present. Any other package
     * counts as removed only when PackageManager cannot find it.
     */
    public boolean isPackageRemoved(String packageName) {
        boolean isPackageRemoved = false;
        if(packageName != null && !packageName.equals(ExtEffectItem.PRE_PACKAGE_NAME)
                && !packageName.equals(ExtEffectItem.PRE_PACKAGE_NAME2)
                && !packageName.equals("com.linecorp.b612.filter")
                && !packageName.equals("com.pinguo.camera360filter")
                && !packageName.equals("com.thundersoft.ucamera.filter")
                && !packageName.equals("com.candycamera.android.filter")
                && !packageName.equals("com.linecorp.aillis.filter")) {
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                try {
                    pm.getPackageInfo(packageName,
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    isPackageRemoved = true;
                    Log.e(TAG, "Some ExternalFilter package has been removed");
                }
            }
        }
        return isPackageRemoved;
    }

        @Override
        @SuppressWarnings("unchecked")
        protected void onProgressUpdate(Object... values)
        {
            final ExternalFilterLoader parentLoader = mParentLoaderRef.get();
            // Runs on the main thread. The update is dropped if the loader is gone or the camera
            // mode changed after the task was created.
            if (parentLoader != null && mLoadCameraMode == getCameraMode())
            {
                // Runs on the main thread with the copies taken when the progress was published,
                // and notifies the owner on each call.
                parentLoader.setFilters((ArrayList<ExtEffectItem>) values[0], (SparseIntArray) values[1]);
            }
        }

        @Override
        protected void onPostExecute(Void values)
        {
            final ExternalFilterLoader parentLoader = mParentLoaderRef.get();
            if (parentLoader != null && mLoadCameraMode == getCameraMode())
            {
                // The loader keeps the task's own list and map from here on, not copies.
                parentLoader.setFilters(mEffects, mOrder);
            }
        }


        /**
         * A file that fails to decode gives a drawable with a null bitmap. It is returned but not
         * cached, so the next call tries the file again.
         */
        private BitmapDrawable getImage(String imageFile) {
            BitmapDrawable value = mFilterImagesCache.get(imageFile);
            if(value == null) {
                value = new BitmapDrawable(mContext.getResources(), imageFile);
                if(value.getBitmap() != null) {
                    mFilterImagesCache.put(imageFile, value);
                }
            }

            return value;
        }
    }
}
