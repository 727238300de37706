/*
 * Translates Android drag events on one view into calls on a paired DragSource and DropTarget,
 * passing the view itself as the drag info. A drag must pass isDragAllowed at start. After that,
 * location, exit, drop and end events are forwarded. The mDropped flag makes sure a drop is still
 * delivered when the drag ends without a drop event.
 */
package com.sec.android.app.filtermanager;

import android.view.DragEvent;
import android.view.View;

public class EffectDragListener implements View.OnDragListener {
    private DragSource mDragSource;
    private DropTarget mDropTarget;
    /**
     * True once ACTION_DROP has been seen for the current drag. It is reset on start and on exit.
     */
    private boolean mDropped = false;
    public EffectDragListener(DragSource dragSource, DropTarget dropTarget) {
        this.mDragSource = dragSource;
        this.mDropTarget = dropTarget;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                mDropped = false;
                // Returning false here declines the drag, so the view stops taking part in it.
                if (mDragSource.isDragAllowed(event.getX(), event.getY(), v)) {
                    mDragSource.initializeViewsForDrag();
                    mDragSource.onDragStart(event.getX(), event.getY(), v);
                }
                else
                    return false;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                mDropped = false;
                // On exit, the target gets a drag-over with -1,-1 coordinates instead of a real
                // position.
                if (mDropTarget.isDropAccepted(-1, -1, v)) {
                    mDropTarget.onDragOver(mDragSource, -1, -1, v);
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // A drag that ended without ACTION_DROP on this view is still offered to the
                // target as a drop at -1,-1. This happens after an exit, or when no drop event
                // arrived.
                if (!mDropped) {
                    if (mDropTarget.isDropAccepted(-1, -1, v)) {
                        mDropTarget.onDrop(mDragSource, -1, -1, v);
                    }
                }

                mDragSource.onDragEnded(event.getX(), event.getY(), v);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                mDropTarget.onDragOver(mDragSource, event.getX(), event.getY(), v);
                break;

            case DragEvent.ACTION_DROP:
                mDropped = true;
                if (mDropTarget.isDropAccepted(event.getX(), event.getY(), v)) {
                    mDropTarget.onDrop(mDragSource, event.getX(), event.getY(), v);
                }
        }

        // Every other event, and a started drag that was allowed, reports the event as handled.
        return true;
    }
}
