/*
 * Holds one camera filter's identity, display strings, hidden flag and optional thumbnail. The
 * constructor decides whether the filter is preloaded, either by its package or by its library
 * file name. That choice picks the system or the download directory for the filter's PNG resource
 * path. Only the hidden flag can change after construction.
 */
package com.sec.android.app.filtermanager;

import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;

public class ExtEffectItem {
    public final int mId;
    public final String mFilterName;
    public final String mTitle;
    public final String mName;
    public final String mResourcePathName;

    public static final String PRE_PACKAGE_NAME = "com.sec.android.filter";
    public static final String PRE_PACKAGE_NAME2 = "com.samsung.android.provider.filterprovider";
    private static final String TAG = "ExtEffectItem";
    /**
     * A filter counts as preloaded if its package is in this set or its file name is in the next
     * one. Either match is enough.
     */
    private static final Set<String> preloadPackageNames = new HashSet<String>(){{
        add(PRE_PACKAGE_NAME);
        add(PRE_PACKAGE_NAME2);
    }};
    /**
     * File names here include the ".so" suffix, because they are compared with the raw filterName.
     */
    private static final Set<String> preloadFilterNames = new HashSet<String>(){{
        add("com.linecorp.aillis.filter.libdelicious.so");
        add("com.linecorp.b612.filter.libriddle.so");
        add("com.pinguo.camera360filter.libgold.so");
        add("com.pinguo.camera360filter.libsweet.so");
        add("com.thundersoft.ucamera.filter.libnostalgia.so");
        add("com.thundersoft.ucamera.filter.librose.so");
        add("com.candycamera.android.filter.libmonogram.so");
        add("com.candycamera.android.filter.libeveryday.so");

    }};
    /**
     * This is set only in the constructor and follows the result of isPreloadPackageName.
     */
    private boolean mIsPreloadFilter = false;
    private Drawable mThumbNailImage = null;
    public static final String EXT_RES_PATH = "/data/DownFilters/Res/";
    public static final String PRE_RES_PATH = "/system/cameradata/preloadfilters/Res/";


    private boolean mIsHidden;

    public ExtEffectItem(int id, String filterName, String name, String title, String packageName,
                         boolean isHidden) {
        mId = id;
        mTitle = title;
        mName = name;
        mFilterName = filterName;
        // filterName must contain ".so", or substring(0, -1) throws. For example, "a.b.libx.so"
        // from a preloaded package gives PRE_RES_PATH + "a.b.libx.png".
        if (isPreloadPackageName(packageName, filterName)) {
            mResourcePathName = PRE_RES_PATH +
                    filterName.substring(0, filterName.lastIndexOf(".so")) + ".png";
            mIsPreloadFilter = true;
        } else {
            // Non-preloaded filters use the same name transform, but under EXT_RES_PATH.
            mResourcePathName = EXT_RES_PATH +
                    filterName.substring(0, filterName.lastIndexOf(".so")) + ".png";
            mIsPreloadFilter = false;
        }
        mIsHidden = isHidden;
    }

    public ExtEffectItem(int id, String filterName, String name, String title, String packageName,
                         boolean isHidden, Drawable drawable) {
        this(id, filterName, name, title, packageName, isHidden);
        // The thumbnail is stored as given and may be null.
        mThumbNailImage = drawable;
    }

    public Drawable getThumbNailImage() {
        return mThumbNailImage;
    }

    public boolean isPreloadFilter() {
        return mIsPreloadFilter;
    }

    /**
     * The method does not depend on instance state. Matching on either argument covers filters
     * that ship in other packages but are listed by file name.
     */
    public boolean isPreloadPackageName(String packageName, String filterName) {
        return preloadPackageNames.contains(packageName) || preloadFilterNames.contains(filterName);
    }

    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    public boolean isHidden() {
        return mIsHidden;
    }
}
