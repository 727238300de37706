/*
 * Turns a grid of effect items into a drag-and-drop reordering surface: the same view is both the
 * drag source and the drop target for one platform drag listener. startDrag records the dragged
 * position, onDragOver slides neighbouring items with translate animations as the pointer crosses
 * them, and onDrop commits the move to the adapter and its database. A self-reposting runnable
 * scrolls the grid while the pointer stays near the top or bottom edge, sharing position state
 * with the drag callbacks through a SharedArea lock. A main-thread Handler defers visibility
 * changes and drop completion until the running animations have counted down.
 */
package com.sec.android.app.filtermanager.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sec.android.app.filtermanager.DragSource;
import com.sec.android.app.filtermanager.DropTarget;
import com.sec.android.app.filtermanager.EffectDragListener;
import com.sec.android.app.filtermanager.ExtEffectItem;
import com.sec.android.app.filtermanager.ManageEffectActivity;

public class EffectGridView extends GridView implements DragSource,
		DropTarget {

	private static final String TAG = "EffectGridView";
	/**
	 * Step, in milliseconds, of the countdown that estimates how long the item animations still
	 * run.
	 */
	private static final int ANIMATION_DECREASE_OFFSET = 10;// 10ms

	/**
	 * Height in pixels of the bands at the top and bottom edge where a drag pointer triggers
	 * auto-scroll.
	 */
	private static final int SCROLL_THRESHHOLD = 150;

	private Context mContext;

	private EffectAdapter mEffectAdapter;
	private View mDragView;

	/**
	 * Used both as the pixel step of one auto-scroll tick and as the smoothScrollBy duration in
	 * milliseconds.
	 */
	private static final int SCROLL_OFFSET = 10;
	private static final int DRAGVIEW_ALPHA = 255;
	private static final int ACTION_DROP_COMPLETED = 1;
	private static final int ACTION_MAKE_DRAGVIEW_INVISIBLE = 3;
	private static final int ACTION_DRAG_ENDED = 4;
	private static final int ACTION_RESET_ANIMATION_TIME = 5;
	private static final int ANIMATION_OFFSET = 0;
	private static final int ANIMATION_DURATION = 200;

	/**
	 * Stays true from the first started item animation until AnimationTimeHandler counts
	 * mAnimationTimeLeft down; drop and drag-end messages are delayed by the remaining time while
	 * it is set.
	 */
	private boolean mAnimating = false;
	// (ms)

	private int mAnimationTimeLeft = ANIMATION_DURATION;

	/**
	 * Indexed by adapter position; each slot holds the MovedInfo now shown there, and the move
	 * methods shift entries as items slide, so it tracks the current arrangement.
	 */
	private MovedInfo[] mCurrentRectInfo;
	/**
	 * Indexed by adapter position; holds the geometry captured by initializeViewsForDrag, and only
	 * visible positions are filled, the rest stay null.
	 */
	private MovedInfo[] mRectInfo;
	/**
	 * Lock object for the position fields read by both the drag callbacks and the auto-scroll
	 * runnable.
	 */
	private SharedArea mSharedArea = new SharedArea();
	/**
	 * Last pointer coordinates from onDragOver, reused by the scroll runnable, which gets no
	 * coordinates of its own.
	 */
	private float mX = 0;
	private float mY = 0;
	/**
	 * Last positive y seen in onDragOver; -1 until the first one arrives.
	 */
	private float lastY = -1;
	/**
	 * Set by scroll() and consumed by onDragOver, which then commits the moves made while
	 * scrolling.
	 */
	private boolean isScrolling = false;
	/**
	 * True while scroll() is rearranging items; onDragOver and checkScrolling skip their work
	 * while it is set.
	 */
	private boolean mScrollAdjustment = false;
	/**
	 * True between onDragStart and onDragEnded; startDrag starts no second drag while it is set.
	 */
	private boolean mBusy = false;

	public EffectGridView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public EffectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public EffectGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * All constructors end here, so every instance routes platform drag events through the shared
	 * listener and has a countdown runnable ready.
	 */
	private void initView() {
		setOnDragListener(new EffectDragListener(this, this));
		mAnimationTimeHandler = new AnimationTimeHandler();
	}

	/**
	 * Rejects any other adapter type because the drag code calls EffectAdapter methods directly;
	 * the adapter also receives item clicks and key events.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof EffectAdapter)) {
			throw new IllegalArgumentException(
					"Only EffectAdapter is supported as adapter");
		}
		mEffectAdapter = (EffectAdapter) adapter;
		super.setAdapter(mEffectAdapter);

		setOnItemClickListener(mEffectAdapter);
		setOnKeyListener(mEffectAdapter);
	}

	public void onDestroy() {
		mEffectAdapter.onDestroy();
	}

	/************************** Drag Feature ************************/

	public boolean startDrag(View v) {
		// Snapshots the first visible position and child count so scroll() can later detect that
		// the visible window changed and rebuild the slot geometry.
		synchronized (mSharedArea) {
			mSharedArea.mDragPosition = getChildPosition(v);
			mSharedArea.mDragOverPosition = mSharedArea.mDragPosition;
			mSharedArea.mPrevDragOverposition = mSharedArea.mDragPosition;
			mSharedArea.mFirstVisiblePos = getFirstVisiblePosition();
			mSharedArea.mChildcount = getChildCount();
		}
		mDragView = v;

		// The dragged view itself is passed as local state with no clip data; the method returns
		// true whether or not a drag was started.
		if (isDragAllowed(mDragView.getX(), mDragView.getY(), mDragView)
				&& !mBusy) {
			DragShadowBuilder shadowView = new View.DragShadowBuilder(v);
			v.startDrag(null, shadowView, v, 0);
		}

		return true;
	}

	/**
	 * Maps a child view to its adapter position by finding the first child whose hit rectangle
	 * overlaps the view's, adding the first visible position; -1 if none overlaps.
	 */
	private int getChildPosition(View view) {
		int loop;
		Rect hitRectView = new Rect();
		view.getHitRect(hitRectView);
		Rect hitRectChild;
		for (loop = 0; loop < getChildCount(); loop++) {
			hitRectChild = new Rect();
			getChildAt(loop).getHitRect(hitRectChild);
			if (hitRectChild.intersect(hitRectView)) {
				return getFirstVisiblePosition() + loop;
			}
		}
		return -1;
	}

	/**
	 * Maps pointer coordinates to an adapter position; -1 is treated as an unknown coordinate.
	 */
	private int getChildPosition(int x, int y) {
		if (x == -1 || y == -1) {
			return -1;
		}
		int loop = 0;
		Rect hitRectChild = new Rect();
		for (loop = 0; loop < getChildCount(); loop++) {
			getChildAt(loop).getHitRect(hitRectChild);
			// Children are scanned in layout order; besides a direct hit, a point in a gap matches
			// the first child that lies below it with its right edge at or past x, or lies at or
			// right of x with its bottom below the point.
			if (hitRectChild.contains(x, y)
					|| (hitRectChild.right >= x && hitRectChild.top > y)
					|| (hitRectChild.left >= x && hitRectChild.bottom > y)) {
				return getFirstVisiblePosition() + loop;
			}
		}
		return -1;
	}

	/**
	 * Both aligned positions are taken before the adapter is changed and are passed to reorderDB
	 * only after the change has been applied and announced.
	 */
	private void insert(int dropOnPosition, int dragPosition) {
		ExtEffectItem item = mEffectAdapter.getEffectInfo(0);
		Log.e(TAG, "insert dropOnPosition = " + dropOnPosition
				+ ", dragPosition = " + dragPosition + ", getEffectInfo = "
				+ item.mTitle);
		int alignedDropOnPosition = mEffectAdapter
				.getAlignedPosition(dropOnPosition);
		int alignedDragPosition = mEffectAdapter
				.getAlignedPosition(dragPosition);

		mEffectAdapter.insert(dropOnPosition, dragPosition);
		mEffectAdapter.notifyDataSetChanged();
		mEffectAdapter.reorderDB(alignedDropOnPosition, alignedDragPosition);
	}

	public boolean isBusy() {
		return mBusy;
	}

	/**
	 * When items are still animating, the dragged view reappears only after the remaining
	 * estimated time, for example 120 ms if the countdown has reached 120.
	 */
	private void performDragEnd() {
		mMainHandler.sendEmptyMessageDelayed(ACTION_DRAG_ENDED,
				(mAnimating) ? mAnimationTimeLeft : 0);
	}

	@Override
	public boolean isDragAllowed(float x, float y, Object info) {
		return true;
	}

	/**
	 * The hide goes through the handler so it happens on the next main-loop turn; postAtTime with
	 * uptime 1 lies in the past, so the scroll task runs as soon as possible.
	 */
	@Override
	public void onDragStart(float x, float y, Object info) {
		mBusy = true;
		mMainHandler.sendEmptyMessage(ACTION_MAKE_DRAGVIEW_INVISIBLE);
		mMainHandler.removeCallbacks(mDraggedScrollTask);
		mMainHandler.postAtTime(mDraggedScrollTask, 1);
	}

	/**
	 * Stopping the runnable and zeroing mDraggedScroll together ends auto-scroll, since the
	 * runnable reposts itself and scrolls whenever the value is non-zero.
	 */
	@Override
	public void onDragEnded(float x, float y, Object info) {
		mMainHandler.removeCallbacks(mDraggedScrollTask);
		synchronized (mSharedArea) {
			mSharedArea.mDraggedScroll = 0;
		}
		performDragEnd();
		mBusy = false;
	}

	/**
	 * Arrays are sized by the adapter count so they can be indexed by adapter position; for each
	 * visible item it records its own hit rectangle plus those of the previous and next visible
	 * children.
	 */
	@Override
	public void initializeViewsForDrag() {

		View prevView;
		View currentView;
		View nextView;

		// Replacing both arrays discards all moved-forward or moved-backward flags, so every
		// visible item starts again in place.
		mRectInfo = new MovedInfo[getAdapter().getCount()];
		mCurrentRectInfo = new MovedInfo[getAdapter().getCount()];
		final int firstPos = getFirstVisiblePosition();
		final int lastPos = getLastVisiblePosition();

		for (int i = firstPos; i <= lastPos; i++) {
			currentView = getChildAt(i - firstPos);
			prevView = getChildAt(i - firstPos - 1);
			nextView = getChildAt(i - firstPos + 1);

			mRectInfo[i] = new MovedInfo();
			mRectInfo[i].mView = currentView;
			currentView.getHitRect(mRectInfo[i].mInitialRect);
			mRectInfo[i].movedinPlace();
			mCurrentRectInfo[i] = mRectInfo[i];

			// At an edge the missing neighbour is replaced by the item's own rectangle; for
			// example with positions 0 to 2 visible, item 0 gets its own rect as previous and item
			// 1's as next, and a single visible item gets its own rect for both.
			if (i == firstPos && i != lastPos) {
				currentView.getHitRect(mRectInfo[i].mPreviousIntialRect);
				nextView.getHitRect(mRectInfo[i].mNextRect);
			} else if (i != firstPos && i == lastPos) {
				currentView.getHitRect(mRectInfo[i].mNextRect);
				prevView.getHitRect(mRectInfo[i].mPreviousIntialRect);

			} else if (i == firstPos && i == lastPos) {
				currentView.getHitRect(mRectInfo[i].mNextRect);
				currentView.getHitRect(mRectInfo[i].mPreviousIntialRect);

			} else {
				nextView.getHitRect(mRectInfo[i].mNextRect);
				prevView.getHitRect(mRectInfo[i].mPreviousIntialRect);
			}
		}

	}

	@Override
	public boolean isDropAccepted(float x, float y, Object info) {
		return true;
	}

	/**
	 * Polls mDraggedScroll under the lock, then scrolls outside it using the last pointer
	 * position.
	 */
	private Runnable mDraggedScrollTask = new Runnable() {
		int deadlockAvoid = 0;

		public void run() {
			synchronized (mSharedArea) {
				deadlockAvoid = mSharedArea.mDraggedScroll;
			}
			if (deadlockAvoid != 0) {
				scroll(mX, mY, deadlockAvoid);
			}
			// Reposts itself every 2 ms unconditionally; only removeCallbacks in onDragStart,
			// onDragEnded or scroll() stops it.
			mMainHandler.postDelayed(this, 2);
		}
	};

	/**
	 * Returns true when the pointer is in an edge band where the grid can still scroll, setting
	 * mDraggedScroll to +10 at the bottom or -10 at the top; for a 1000 px tall grid, y = 900 is
	 * in the bottom band and y = 100 satisfies the top test, which reduces to y < 150.
	 */
	private synchronized boolean checkScrolling(float x, float y) {

		int bottom = getMeasuredHeight();

		synchronized (mSharedArea) {
			if (!mScrollAdjustment && (bottom - y) < SCROLL_THRESHHOLD) {
				if (canScrollVertically(SCROLL_OFFSET)) {
					mSharedArea.mDraggedScroll = SCROLL_OFFSET;
					return true;
				}
			} else if (!mScrollAdjustment && (bottom - y) > (bottom - SCROLL_THRESHHOLD)
					&& canScrollVertically(-SCROLL_OFFSET)) {
				// In the lower half the current scroll direction is kept
				if (lastY > (bottom >> 1)) {
					return true;
				}
				// Reached only when lastY lies in the upper half; lastY still at -1, because no
				// positive y has arrived, falls through and stops scrolling.
				if (lastY > 0) {
					mSharedArea.mDraggedScroll = -SCROLL_OFFSET;
					return true;
				}
			}
			mSharedArea.mDraggedScroll = 0;
		}
		return false;
	}

	/**
	 * Runs on each scroll tick; mScrollAdjustment is cleared first so checkScrolling can test the
	 * bands again.
	 */
	private synchronized void scroll(float x, float y, int offset) {

		int dropPos = getChildPosition((int) x, (int) y);
		synchronized (mSharedArea) {
			mScrollAdjustment = false;
			// Stops auto-scroll only when the pointer is outside both bands and also over no
			// child; a pointer still over an item keeps the task alive.
			if (!checkScrolling(x, y) && dropPos == -1) {
				Log.d("DEVTAG", "removed mDraggedScrollTask called ");
				mMainHandler.removeCallbacks(mDraggedScrollTask);
				mSharedArea.mDraggedScroll = 0;
				mScrollAdjustment = false;
				return;
			}

			isScrolling = true;
			mScrollAdjustment = true;
			// Scrolling recycles child views, so the slot geometry is rebuilt whenever the first
			// visible position or child count differs from the snapshot.
			if (getFirstVisiblePosition() != mSharedArea.mFirstVisiblePos
					|| getChildCount() != mSharedArea.mChildcount) {
				initializeViewsForDrag();
				mSharedArea.mFirstVisiblePos = getFirstVisiblePosition();
				mSharedArea.mChildcount = getChildCount();
			}
			smoothScrollBy(offset, SCROLL_OFFSET);

			// With the pointer over no item, the target becomes the last visible position when
			// scrolling down and the first when scrolling up; with no scroll direction the
			// previous target is kept.
			if (dropPos == -1) {
				if (mSharedArea.mDraggedScroll > 0) {
					mSharedArea.mDropOnPosition = getLastVisiblePosition();
				} else if (mSharedArea.mDraggedScroll < 0) {
					mSharedArea.mDropOnPosition = getFirstVisiblePosition();
				}
			} else {
				mSharedArea.mDropOnPosition = dropPos;
			}
			Rect hitRectChild = new Rect();
			getChildAt(
					mSharedArea.mDropOnPosition - getFirstVisiblePosition())
					.getHitRect(hitRectChild);

			// Same sliding rule as onDragOver: a target before the previous position pushes items
			// forward, one after it pulls items backward.
			if (mSharedArea.mDropOnPosition != mSharedArea.mPrevDragOverposition
					&& mSharedArea.mPrevDragOverposition != -1) {
				if (mSharedArea.mDropOnPosition < mSharedArea
						.mPrevDragOverposition) {
					moveForward(mSharedArea.mDropOnPosition,
							mSharedArea.mPrevDragOverposition,
							mSharedArea.mPrevDragOverposition);
				} else {
					moveBackward(mSharedArea.mPrevDragOverposition,
							mSharedArea.mDropOnPosition,
							mSharedArea.mPrevDragOverposition);
				}
			}
			mSharedArea.mPrevDragOverposition = mSharedArea.mDropOnPosition;
			mScrollAdjustment = false;

		}

	}

	/**
	 * Runs for each drag-move event; while checkScrolling reports an edge band it does nothing
	 * else, since the scroll runnable handles movement then.
	 */
	public synchronized void onDragOver(DragSource source, float x, float y,
			Object info) {

		/*
		 * while dragging, scroll if needed,
		 */
		if (y > 0) {
			lastY = y;
		}
		mX = x;
		mY = y;
		if (!mScrollAdjustment && !checkScrolling(x, y)) {

			synchronized (mSharedArea) {
				mSharedArea.mDragOverPosition = getChildPosition((int) x,
						(int) y);

				// A pointer in no item and no gap keeps the last target, so items do not snap
				// back.
				if (mSharedArea.mDragOverPosition == -1) {
					mSharedArea.mDragOverPosition = mSharedArea.mPrevDragOverposition;
				}

				if (isScrolling) {
					if (mSharedArea.mPrevDragOverposition != mSharedArea.mDragOverPosition) {
						initializeViewsForDrag();
						mSharedArea.mFirstVisiblePos = getFirstVisiblePosition();
						mSharedArea.mChildcount = getChildCount();
					}
					// After a scroll, the move built up while scrolling is written to the adapter
					// right away and the drag restarts from the new slot, with the view now in
					// that slot hidden in place of the old one.
					if (mSharedArea.mDropOnPosition != -1
							&& mSharedArea.mDragPosition != -1
							&& mSharedArea.mDropOnPosition != mSharedArea.mDragPosition) {
						mSharedArea.mDragOverPosition = mSharedArea.mDropOnPosition;
						if (mDragView != null) {
							Log.d("DEVTAG", "mDragView visible position = "
									+ getChildPosition(mDragView));
							mDragView.setVisibility(View.VISIBLE);
						}
						if (mAnimating) {
							mAnimating = false;
						}
						mAnimationTimeLeft = ANIMATION_DURATION;

						insert(mSharedArea.mDragOverPosition,
								mSharedArea.mDragPosition);
						mSharedArea.mDragPosition = mSharedArea.mDragOverPosition;
						mDragView = getChildAt(mSharedArea.mDragOverPosition
								- getFirstVisiblePosition());
						if (mDragView != null) {
							Log.d("DEVTAG", "mDragView invisible position = "
									+ getChildPosition(mDragView));
							mDragView.setVisibility(View.INVISIBLE);
						}
					}
					isScrolling = false;
				}

				Rect hitRectChild = new Rect();
				getChildAt(
						mSharedArea.mDragOverPosition
								- getFirstVisiblePosition()).getHitRect(
						hitRectChild);

				// For example moving from position 5 to 3 calls moveForward(3, 5, 5): items 4 and
				// 3 slide one slot forward while slot 5, holding the hidden dragged view, is
				// skipped.
				if ((mSharedArea.mPrevDragOverposition != mSharedArea.mDragOverPosition)
						&& mSharedArea.mPrevDragOverposition != -1) {
					if (mSharedArea.mPrevDragOverposition > mSharedArea.mDragOverPosition) {
						moveForward(mSharedArea.mDragOverPosition,
								mSharedArea.mPrevDragOverposition,
								mSharedArea.mPrevDragOverposition);
					} else {
						moveBackward(mSharedArea.mPrevDragOverposition,
								mSharedArea.mDragOverPosition,
								mSharedArea.mPrevDragOverposition);
					}
					mSharedArea.mPrevDragOverposition = mSharedArea.mDragOverPosition;

				}

			}

		}

	}

	/**
	 * A pointer outside every item drops onto the last drag-over position.
	 */
	public void onDrop(DragSource source, float x, float y, Object info) {
		synchronized (mSharedArea) {
			mSharedArea.mDropOnPosition = getChildPosition((int) x, (int) y);
			if (mSharedArea.mDropOnPosition == -1) {
				mSharedArea.mDropOnPosition = mSharedArea.mPrevDragOverposition;
			}

			// Dropping on the starting position returns early: nothing is inserted and the
			// positions are not reset here.
			if (mSharedArea.mDropOnPosition == mSharedArea.mDragPosition) {
				return;
			}
		}

		// mContext must be a ManageEffectActivity or the cast throws ClassCastException.
		setEnableItemsInParentView();
		// While items are still sliding the commit waits for the estimated remaining time;
		// otherwise handleMessage is called directly, so the commit happens synchronously inside
		// onDrop.
		if (mAnimating) {
			mMainHandler.sendEmptyMessageDelayed(ACTION_DROP_COMPLETED,
					mAnimationTimeLeft);
		} else {
			Message msg = Message.obtain();
			msg.what = ACTION_DROP_COMPLETED;
			mMainHandler.handleMessage(msg);
		}
	}

	/**
	 * Move all items from toPos down to fromPos, except ignore, to their next
	 * locations.
	 */
	private void moveForward(int fromPos, int toPos, int ignore) {
		Log.d(TAG, "moveForward  fromPos: " + fromPos + "  toPos: " + toPos
				+ " ignore: " + ignore);

		final int l = getFirstVisiblePosition();
		final int c = getChildCount();
		int duration = 0;

		int i = 0;

		duration = ANIMATION_DURATION;
		int durationOffToAdd = ANIMATION_OFFSET;

		// The entry at toPos is kept because the loop overwrites it; it ends in fromPos, rotating
		// the range by one slot.
		MovedInfo temp = mCurrentRectInfo[toPos];
		TransformAnimation[] tempAnimation = new TransformAnimation[c];

		// Walks downward so that copying entry i into i+1 never overwrites an entry not yet
		// visited; each MovedInfo's state flag decides whether its view slides ahead or slides
		// back to its own slot.
		for (i = toPos; i >= fromPos; i--) {
			if (i == ignore)
				continue;

			// Item moves forward
			if (mCurrentRectInfo[i].isMoved() == false) {
				/*
				 * Center aligned grid.
				 */
				mCurrentRectInfo[i].movedForward();

				int xOffset = 0;
				int yOffset = 0;

				xOffset = (mCurrentRectInfo[i].mNextRect.centerX() - mCurrentRectInfo[i].mInitialRect
						.centerX());
				yOffset = (mCurrentRectInfo[i].mNextRect.centerY() - mCurrentRectInfo[i].mInitialRect
						.centerY());

				tempAnimation[i - l] = new TransformAnimation(
						mCurrentRectInfo[i].mView, 0, 0, xOffset, yOffset,
						duration, durationOffToAdd);

				mCurrentRectInfo[i + 1] = mCurrentRectInfo[i];

			}
			// Item moved backward returns to its place
			else if (mCurrentRectInfo[i].isMovedBackword()) {
				/*
				 * Center Aligned Grid.
				 */

				mCurrentRectInfo[i].movedinPlace();
				int xOffset = 0;
				int yOffset = 0;
				int fromXOffset = 0;
				int fromYOffset = 0;
				fromXOffset = (mCurrentRectInfo[i].mPreviousIntialRect
						.centerX() - mCurrentRectInfo[i].mInitialRect.centerX());
				fromYOffset = (mCurrentRectInfo[i].mPreviousIntialRect
						.centerY() - mCurrentRectInfo[i].mInitialRect.centerY());
				tempAnimation[i - l] = new TransformAnimation(
						mCurrentRectInfo[i].mView, fromXOffset, fromYOffset,
						xOffset, yOffset, duration, durationOffToAdd);

				mCurrentRectInfo[i + 1] = mCurrentRectInfo[i];

			} else if (mRectInfo[i].isMovedForward()) {
				/*
				 * Center aligned grid.
				 */
				mRectInfo[i].movedinPlace();

				int xOffset = 0;
				int yOffset = 0;
				int fromXOffset = 0;
				int fromYOffset = 0;
				fromXOffset = (mRectInfo[i].mNextRect.centerX() - mRectInfo[i].mInitialRect
						.centerX());
				fromYOffset = (mRectInfo[i].mNextRect.centerY() - mRectInfo[i].mInitialRect
						.centerY());
				tempAnimation[i - l] = new TransformAnimation(
						mRectInfo[i].mView, fromXOffset, fromYOffset, xOffset,
						yOffset, duration, durationOffToAdd);

			} else {
				Log.d(TAG, "wrong position check....1");
			}

			// Animations are indexed relative to the first visible position, so every position in
			// the range must be on screen.
			tempAnimation[i - l].startAnimation();

		}

		// Update mCurrentRectInfo array
		mCurrentRectInfo[fromPos] = temp;
	}

	/**
	 * Move all items from fromPos up to toPos, except ignore, to their
	 * previous locations.
	 */
	private void moveBackward(int fromPos, int toPos, int ignore) {
		Log.d(TAG, "moveBackward fromPos: " + fromPos + "  toPos: " + toPos
				+ " ignore: " + ignore);

		final int l = getFirstVisiblePosition();
		final int c = getChildCount();
		int duration = 0;
		int durationOffToAdd = 0;
		int i = 0;
		// Callers pass fromPos < toPos, so the divisor is at least 1.
		int distance = toPos - fromPos;
		// Staggers the slides: for fromPos 2, toPos 5 and ignore 2, distance 3 gives scale 66, so
		// items 3, 4 and 5 start at 0, 66 and 132 ms with durations 200, 134 and 68 ms, all ending
		// near 200 ms.
		int durationScale = ANIMATION_DURATION / distance;
		int offset = 0;

		// Mirror of moveForward: the entry at fromPos is kept and placed at toPos after the loop
		// shifts entries down by one.
		MovedInfo temp = mCurrentRectInfo[fromPos];
		TransformAnimation[] tempAnimation = new TransformAnimation[c];
		for (i = fromPos; i <= toPos; i++) {
			if (i == ignore)
				continue;

			// Each following item starts later and runs shorter
			duration = ANIMATION_DURATION - durationOffToAdd * durationScale;
			offset = durationOffToAdd * durationScale + ANIMATION_OFFSET;

			// Item moves backward
			if (mCurrentRectInfo[i].isMoved() == false) {
				/*
				 * Center Aligned Grid.
				 */
				mCurrentRectInfo[i].movedBackWard();
				int fromXOffset = 0;
				int fromYOffset = 0;
				fromXOffset = (mCurrentRectInfo[i].mPreviousIntialRect
						.centerX() - mCurrentRectInfo[i].mInitialRect.centerX());
				fromYOffset = (mCurrentRectInfo[i].mPreviousIntialRect
						.centerY() - mCurrentRectInfo[i].mInitialRect.centerY());

				tempAnimation[i - l] = new TransformAnimation(
						mRectInfo[i].mView, 0, 0, fromXOffset, fromYOffset,
						duration, offset);

				mCurrentRectInfo[i - 1] = mCurrentRectInfo[i];
			}
			// Item moved forward returns to its place
			else if (mCurrentRectInfo[i].isMovedForward()) {
				/*
				 * Center aligned grid View.
				 */
				mCurrentRectInfo[i].movedinPlace();

				int xOffset = 0;
				int yOffset = 0;
				int fromXOffset = 0;
				int fromYOffset = 0;
				fromXOffset = (mCurrentRectInfo[i].mNextRect.centerX() - mCurrentRectInfo[i].mInitialRect
						.centerX());
				fromYOffset = (mCurrentRectInfo[i].mNextRect.centerY() - mCurrentRectInfo[i].mInitialRect
						.centerY());

				tempAnimation[i - l] = new TransformAnimation(
						mCurrentRectInfo[i].mView, fromXOffset, fromYOffset,
						xOffset, yOffset, duration, offset);

				mCurrentRectInfo[i - 1] = mCurrentRectInfo[i];
			} else if (mCurrentRectInfo[i].isMovedBackword()) {
				/*
				 * Center aligned grid.
				 */
				mCurrentRectInfo[i].movedinPlace();

				int xOffset = 0;
				int yOffset = 0;
				int fromXOffset = 0;
				int fromYOffset = 0;
				fromXOffset = (mCurrentRectInfo[i].mPreviousIntialRect
						.centerX() - mCurrentRectInfo[i].mInitialRect.centerX());
				fromYOffset = (mCurrentRectInfo[i].mPreviousIntialRect
						.centerY() - mCurrentRectInfo[i].mInitialRect.centerY());

				tempAnimation[i - l] = new TransformAnimation(
						mCurrentRectInfo[i].mView, fromXOffset, fromYOffset,
						xOffset, yOffset, duration, offset);

			} else {
				Log.d(TAG, "wrong position check....2");
			}

			durationOffToAdd++;
			tempAnimation[i - l].startAnimation();
		}

		// Update mCurrentRectInfo array
		mCurrentRectInfo[toPos] = temp;
	}

	/**
	 * Positions are adapter positions with -1 meaning none; mDraggedScroll is the signed scroll
	 * step, 0 when idle; mPrevDragOverposition has no initial -1, so it reads 0 until startDrag
	 * sets it.
	 */
	static class SharedArea {
		private int mChildcount = -1;
		private int mDraggedScroll = 0;
		private int mFirstVisiblePos = -1;

		private int mDragOverPosition = -1;
		private int mDropOnPosition = -1;
		private int mDragPosition = -1;
		private int mPrevDragOverposition;

	}

	/**
	 * One grid slot: its own rectangle, the neighbouring slots' rectangles used as slide targets,
	 * the view shown there, and whether that view is displaced forward, backward or neither; the
	 * two flags are never both true.
	 */
	private static class MovedInfo {
		public Rect mInitialRect = new Rect();

		public Rect mNextRect = new Rect();

		public Rect mPreviousIntialRect = new Rect();

		private boolean mMovedForward = false;

		private boolean mMovedBackWard = false;

		public View mView = null;

		public void movedForward() {
			mMovedForward = true;
			mMovedBackWard = false;
		}

		public void movedBackWard() {
			mMovedForward = false;
			mMovedBackWard = true;
		}

		public void movedinPlace() {
			mMovedForward = false;
			mMovedBackWard = false;
		}

		public boolean isMovedForward() {
			return mMovedForward;
		}

		public boolean isMovedBackword() {
			return mMovedBackWard;
		}

		public boolean isMoved() {
			return (mMovedForward || mMovedBackWard);
		}

	}

	/**
	 * Wraps a TranslateAnimation whose from and to values are pixel offsets from the view's
	 * laid-out position, so offsets of 0 mean the view sits in its own slot.
	 */
	private class TransformAnimation {

		int mFromX = 0, mToX = 0;
		int mFromY = 0, mToY = 0;
		int mDuration = 0, mOffset = 0;
		private View mAnimationView;
		public TranslateAnimation animation;

		TransformAnimation(View v, int fromX, int fromY, int toX, int toY,
				int duration, int offset) {
			mAnimationView = v;
			mFromX = fromX;
			mFromY = fromY;
			mToX = toX;
			mToY = toY;
			mDuration = duration;
			mOffset = offset;
			// ABSOLUTE values are pixel deltas from the view's laid-out spot.
			animation = new TranslateAnimation(Animation.ABSOLUTE, mFromX, Animation.ABSOLUTE, mToX,
					Animation.ABSOLUTE, mFromY, Animation.ABSOLUTE, mToY);

		}

		private void startAnimation() {
			animation.setDuration(mDuration);
			animation.setStartOffset(mOffset);
			// Fill-after keeps each view at its end offset, which is how displaced items stay
			// shifted until the adapter is reordered.
			animation.setFillAfter(true);
			mAnimating = true;

			// The reset message is queued ahead of the countdown runnable, so each new animation
			// restarts the estimate at 200 ms before counting resumes.
			mMainHandler.sendEmptyMessage(ACTION_RESET_ANIMATION_TIME);
			mMainHandler.removeCallbacks(mAnimationTimeHandler);
			mMainHandler.post(mAnimationTimeHandler);

			mAnimationView.startAnimation(animation);
		}
	}

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the view.
	 */
	private Handler mMainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Commits the pending move, if any, then clears every position to -1 and drops
			// duplicate completion messages so a later drop starts clean.
			case ACTION_DROP_COMPLETED:
				if (mDragView != null) {
					mDragView.setVisibility(View.VISIBLE);
				}
				synchronized (mSharedArea) {

					if (mSharedArea.mDragPosition != -1) {
						insert(mSharedArea.mDropOnPosition,
								mSharedArea.mDragPosition);
					}
					mSharedArea.mDropOnPosition = -1;
					mSharedArea.mDragPosition = -1;
					mSharedArea.mDragOverPosition = -1;
					mSharedArea.mPrevDragOverposition = -1;
				}
				mAnimating = false;
				mMainHandler.removeMessages(ACTION_DROP_COMPLETED);
				break;
			case ACTION_MAKE_DRAGVIEW_INVISIBLE:
				if (mDragView != null) {
					mDragView.setVisibility(View.INVISIBLE);
				}
				mMainHandler.removeMessages(ACTION_MAKE_DRAGVIEW_INVISIBLE);
				break;
			case ACTION_DRAG_ENDED:
				if (mDragView != null) {
					mDragView.setVisibility(View.VISIBLE);
				}
				mMainHandler.removeMessages(ACTION_DRAG_ENDED);
				break;
			case ACTION_RESET_ANIMATION_TIME:
				mAnimationTimeLeft = ANIMATION_DURATION;
				break;
			}
		}
	};

	/**
	 * Subtracts 10 ms every 10 ms; starting from 200 it clears mAnimating after 19 ticks, when the
	 * value reaches 10, and does not repost at that point.
	 */
	private class AnimationTimeHandler implements Runnable {
		public void run() {
			if (mAnimationTimeLeft > ANIMATION_DECREASE_OFFSET) {
				mAnimationTimeLeft -= ANIMATION_DECREASE_OFFSET;
				if (mAnimationTimeLeft > ANIMATION_DECREASE_OFFSET) {
					mMainHandler.postDelayed(mAnimationTimeHandler,
							ANIMATION_DECREASE_OFFSET);
				} else {
					mAnimating = false;
				}
			}
		}
	}

	private AnimationTimeHandler mAnimationTimeHandler;

	public void refreshView() {
		mEffectAdapter.refreshView();
	}

	public EffectAdapter getEffectAdapter() {
		return mEffectAdapter;
	}

	/**
	 * Called on every drop that changes the order, after the drag itself has finished.
	 */
	public void setEnableItemsInParentView() {
		((ManageEffectActivity) mContext).setEnableItems();
	}
}
