/*
 * Backs the effect grid with cells drawn from an ExternalFilterLoader, which owns the effect list,
 * so the count, items and aligned positions are all read through it. Each cell is inflated once
 * with a ViewHolder and shared listeners, then rebound for its position with a title, an image,
 * the checkbox state and a spoken description. A tap on the checkbox or the cell, a grid item
 * click, or Enter on the grid toggles the checkbox, and the checkbox handler writes the new state
 * back as the item's hidden flag. Refresh requests go through a main-thread Handler that reloads
 * filters only while the grid is not busy, and the loader's viewsRefreshed callback then calls
 * notifyDataSetChanged.
 */
package com.sec.android.app.filtermanager.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.filtermanager.ExtEffectItem;
import com.sec.android.app.filtermanager.ExternalFilterLoader;
import com.sec.android.app.filtermanager.R;

public class EffectAdapter extends BaseAdapter implements ExternalFilterLoader.DBObserverListener,
                                                          AdapterView.OnItemClickListener, View.OnKeyListener {

    /**
     * Message code for a reload request; it is public so other code can post it to the handler
     * returned by getMainHandler.
     */
    public static final int ACTION_REFRESH_REQUESTED = 2;

    private static final String TAG = "EffectAdapter";
    private Context mContext;
    private EffectGridView mParentEffectGridView;
    private LayoutInflater mInflater;
    private EffectLongClickListener mEffectLongClickListener;
    private CheckBoxHideListener mCheckBoxHideListener;
    private EffectTouchListener mEffectTouchListener;
    private ScaleAnimation mEffectScaleDownAnimation;
    private ScaleAnimation mEffectScaleUpAnimation;

    private final int mEffectWidth;
    private final int mEffectHeight;

    // Check Orientation state
    public static final int CAMERA_ORIENTATION_LANDSCAPE = 1;
    public static final int CAMERA_ORIENTATION_PORTRATE = 0;

    private static final int IMAGES_CACHE_SIZE_MB = 10;
    private static final int ACTION_DATABASE_REORDER = 5;
    private ExternalFilterLoader mExternalFilterLoader;

    /**
     * The cache is bounded in bytes, not entries: 10 * 1024 * 1024 = 10485760 bytes, after which
     * the least recently used images are evicted.
     */
    private LruCache<String, BitmapDrawable> mFilterImagesCache = new LruCache<String, BitmapDrawable>(
            IMAGES_CACHE_SIZE_MB * 1024 * 1024) {

        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            // Each entry weighs its bitmap's byte count, so a 200x300 ARGB_8888 bitmap costs
            // 240000 bytes of the budget.
            return value.getBitmap().getByteCount();
        }
    };

    /**
     * Animation parameters
     * applied on iTem effect selection/deselection.
     */
    private static final float SCALE_ANIMATION_PIVOT_X = 0.5f;
    private static final float SCALE_ANIMATION_PIVOT_Y = 0.5f;
    private static final float SCALE_DOWN_ANIMATION_OFFSET = 0.95f;
    private static final int SCALE_ANIMATION_DURATION = 50;
    /**
     * Delay in milliseconds before a refresh that found the grid busy is tried again.
     */
    private static final int PACKAGE_UPDATE_OFFSET = 1000;

    public EffectAdapter(Context parentActivity, EffectGridView parentEffectGridView, ExternalFilterLoader externalFilterLoader) {
        // The application context is kept rather than the context passed in, and it supplies the
        // inflater and all resource lookups.
        mContext = parentActivity.getApplicationContext();
        mParentEffectGridView = parentEffectGridView;
        mInflater = LayoutInflater.from(mContext);
        mExternalFilterLoader = externalFilterLoader;

        mEffectLongClickListener = new EffectLongClickListener();
        mCheckBoxHideListener = new CheckBoxHideListener();
        mEffectTouchListener = new EffectTouchListener();

        /**
         * Define on touch animations applied on effect selection/deselection.
         */
        mEffectScaleDownAnimation = new ScaleAnimation(1.0f, SCALE_DOWN_ANIMATION_OFFSET,
                                                       1.0f, SCALE_DOWN_ANIMATION_OFFSET,
                                                       ScaleAnimation.RELATIVE_TO_SELF,
                                                       SCALE_ANIMATION_PIVOT_X,
                                                       ScaleAnimation.RELATIVE_TO_SELF,
                                                       SCALE_ANIMATION_PIVOT_Y);

        mEffectScaleUpAnimation = new ScaleAnimation(SCALE_DOWN_ANIMATION_OFFSET, 1.0f,
                                                       SCALE_DOWN_ANIMATION_OFFSET, 1.0f,
                                                       ScaleAnimation.RELATIVE_TO_SELF,
                                                       SCALE_ANIMATION_PIVOT_X,
                                                       ScaleAnimation.RELATIVE_TO_SELF,
                                                       SCALE_ANIMATION_PIVOT_Y);
        mEffectScaleDownAnimation.setDuration(SCALE_ANIMATION_DURATION);
        mEffectScaleUpAnimation.setDuration(SCALE_ANIMATION_DURATION);
        // With fill-after, a pressed cell stays at 95% scale once the scale-down ends, for example
        // 200px drawn as 190px, until the scale-up animation restores it.
        mEffectScaleDownAnimation.setFillAfter(true);
        mEffectScaleUpAnimation.setFillAfter(true);

        // getDimension returns pixels as a float, and the cast truncates them; these sizes are
        // used only as the image bounds for the path-loaded images.
        this.mEffectWidth = (int) (mContext.getResources().getDimension(R.dimen.effect_width));
        this.mEffectHeight = (int) (mContext.getResources().getDimension(R.dimen.effect_height));
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_REFRESH_REQUESTED:
                    // While the grid reports busy, the refresh is reposted every second and keeps
                    // retrying until a check finds the grid idle.
                    if (!mParentEffectGridView.isBusy()) {
                        populateViews();
                    } else {
                        mMainHandler.sendEmptyMessageDelayed(ACTION_REFRESH_REQUESTED, PACKAGE_UPDATE_OFFSET);
                    }
                    break;
            }
        }
    };

    private void populateViews() {
       mExternalFilterLoader.loadExternalFilters(mContext);
    }

    public ExtEffectItem getEffectInfo(int pos) {
        return mExternalFilterLoader.getExternalEffectAt(pos);
    }

    public void onDestroy() {
        mExternalFilterLoader.clear();
    }

    void reorderDB(int dropOnPosition, int dragPosition) {
        Log.d(TAG, " reorderDB dropOnPosition: " + dropOnPosition + "  dragPosition: " + dragPosition);
        // The drop position travels in arg1 and the drag position in arg2 of the posted message.
        mMainHandler.sendMessage(Message.obtain(mMainHandler, ACTION_DATABASE_REORDER, dropOnPosition, dragPosition));
    }

    @Override
    public int getCount() {
        return mExternalFilterLoader.getExternalEffectCount();
    }

    @Override
    public Object getItem(int position) {
        return getEffectInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a reorder the same id names a different effect.
        return position;
    }

    public void insert(int dropOnPosition, int dragPosition) {
        mExternalFilterLoader.insert(dropOnPosition, dragPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new views are inflated and wired; recycled views keep their holder, listeners and
        // layout size, and only the data below is rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.effect, parent, false);
            convertView.setOnLongClickListener(mEffectLongClickListener);
            ViewHolder holder = new ViewHolder();
            holder.mImage = convertView.findViewById(R.id.imageview_id);
            holder.mText = convertView.findViewById(R.id.textview_id);
            holder.mBox = convertView.findViewById(R.id.checkbox_id);
            convertView.setTag(holder);
            holder.mBox.setOnClickListener(mCheckBoxHideListener);
            convertView.setOnClickListener(mCheckBoxHideListener);
            convertView.setOnTouchListener(mEffectTouchListener);
            // Cell height follows the orientation with integer maths: a 120px column gives 120*4/3
            // = 160px in portrait and 120*3/4 = 90px in landscape.
            int itemWidth = ((EffectGridView) parent).getColumnWidth();
            if((mContext.getResources().getConfiguration().orientation ) ==Configuration.ORIENTATION_PORTRAIT){
                convertView.setLayoutParams(new FrameLayout.LayoutParams(
                        itemWidth, itemWidth*4/3, Gravity.NO_GRAVITY));
            } else {
                convertView.setLayoutParams(new FrameLayout.LayoutParams(
                        itemWidth, itemWidth*3/4, Gravity.NO_GRAVITY));
            }
            convertView.setSoundEffectsEnabled(false);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The position is refreshed on every bind so the checkbox handler and the touch log
        // resolve the item currently shown, not the one first bound to a recycled view.
        holder.mPosition = position;
        final ExtEffectItem infoItem = getEffectInfo(position);
        holder.mText.setText(infoItem.mTitle);
        holder.mText.setBackgroundColor(Color.TRANSPARENT);

        // For these provider versions the image is read from its path through the cache; for any
        // other version the item's own thumbnail drawable is used.
        if (ExternalFilterLoader.checkFilterProviderVersion("0") || ExternalFilterLoader.checkFilterProviderVersion("1")) {
            // filter provider versions 0 and 1 load the image from its path
            Drawable image = getImage(infoItem.mResourcePathName);
            // Bounds are reset on every bind because a cached drawable can be shared by several
            // cells.
            image.setBounds(0, 0, mEffectWidth, mEffectHeight);
            holder.mImage.setImageDrawable(image);
        } else {
            // write image
            final Drawable image = infoItem.getThumbNailImage();
            holder.mImage.setImageDrawable(image);
            holder.mImage.setCropToPadding(true);
        }
        // check if item is selected
        holder.mBox.setChecked(!infoItem.isHidden());
        // set tts description
        if (infoItem.isHidden()) {
            // The spoken description appends the selected or not selected wording to the title,
            // for example "Title, " followed by the not-selected string when the item is hidden.
            holder.mText.setContentDescription(holder.mText.getText() + ", "
                    + mContext.getResources().getString(R.string.tts_not_selected));
        } else {
            holder.mText.setContentDescription(holder.mText.getText() + ", "
                    + mContext.getResources().getString(R.string.tts_selected));
        }

        return convertView;

    }

    /**
     * Decodes the file at the given path on a cache miss; a drawable whose bitmap failed to decode
     * is still returned but not cached, so the next bind tries the path again.
     */
    private BitmapDrawable getImage(String path) {
        BitmapDrawable theImage = mFilterImagesCache.get(path);
        if (theImage == null) {
            theImage = new BitmapDrawable(mContext.getResources(), path);
            if (theImage.getBitmap() != null) {
                mFilterImagesCache.put(path, theImage);
            }
        }
        return theImage;
    }

    /**
     * One instance is shared by every cell, so the isDown flag is common to all cells: a second
     * cell pressed before the first is released gets no scale-down.
     */
    private class EffectTouchListener implements View.OnTouchListener {
        private boolean isDown = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {

             switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isDown) {
                        Log.e(TAG, " ((ViewHolder)(((View)v).getTag())).mPosition = " + ((ViewHolder) v.getTag()).mPosition);
                        v.startAnimation(mEffectScaleDownAnimation);
                        isDown = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isDown) {
                        v.startAnimation(mEffectScaleUpAnimation);
                        isDown = false;
                        v.setAnimation(null);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel restores the scale even when no press was recorded, so a cell is
                    // never left at 95%.
                    v.startAnimation(mEffectScaleUpAnimation);
                    isDown = false;
                    v.setAnimation(null);
                    break;
                }

                // Returning false leaves the event unconsumed, so clicks and long clicks still
                // reach the cell's other listeners.
                return false;
         }
    }

    /**
     * Returns the grid's startDrag result; when that is true the long press is consumed and no
     * click follows.
     */
    private class EffectLongClickListener implements View.OnLongClickListener {

    @Override
        public boolean onLongClick(View v) {
            // start drag
            return mParentEffectGridView.startDrag(v);

        }

    }

    private class CheckBoxHideListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap on the cell is forwarded as a checkbox click; performClick toggles the box and
            // runs this listener again with the CheckBox, so the hidden flag changes only there,
            // and this call still runs the refresh step below.
            if (v instanceof FrameLayout) {
                View checkBox = v.findViewById(R.id.checkbox_id);
                checkBox.performClick();
            } else if (v instanceof CheckBox) {
                // The holder is read from the checkbox's parent, so the checkbox must be a direct
                // child of the cell root that carries the tag.
                ViewHolder vh = (ViewHolder) ((View) v.getParent()).getTag();
                ExtEffectItem item = getEffectInfo(vh.mPosition);
                // The box is already toggled when this runs, so hidden is set to the opposite of
                // its new checked state.
                item.setHidden(!((CheckBox) v).isChecked());
            }
            // Runs after every click on a cell or a checkbox, whichever branch was taken.
            mParentEffectGridView.setEnableItemsInParentView();
        }
    }

    public static class ViewHolder {
        public ImageView mImage;
        public TextView mText;
        public CheckBox mBox;
        public int mPosition;
    }

    @Override
    public void refreshView() {
        // The message is handled at once on the calling thread instead of being queued, so the
        // busy check and any reload happen inside this call.
        mMainHandler.handleMessage(Message.obtain(mMainHandler, ACTION_REFRESH_REQUESTED));
    }

    @Override
    public void viewsRefreshed() {
        // notify data set changed
        notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
            int action = event.getAction();
            // Only key-up acts, so one Enter press toggles the selected cell's checkbox once.
            if (action == KeyEvent.ACTION_UP) {
                if (v instanceof EffectGridView) {
                    EffectGridView effectGridView = (EffectGridView) v;
                    if (effectGridView.getSelectedView() != null) {
                        effectGridView.getSelectedView().findViewById(R.id.checkbox_id).performClick();
                    }
                    // Enter is reported as handled whenever the view is the grid, even when no
                    // cell is selected.
                    handled = true;
                } else {
                    Log.d(TAG, "view is not EffectGridView type");
                }
            }
            break;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Views that are not FrameLayouts are ignored; for a cell, the click is routed to the
        // checkbox so it follows the same path as a direct tap.
        if (view instanceof FrameLayout) {
            View checkBox = view.findViewById(R.id.checkbox_id);
            checkBox.performClick();
        }
    }

    /**
     * Passes the position through to the loader's mapping unchanged.
     */
    public int getAlignedPosition(int position) {
        return mExternalFilterLoader.getAlignedPosition(position);
    }
}
