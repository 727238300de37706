/*
 * Callbacks that let a drag listener check, prepare, start and finish a drag from a view.
 */
package com.sec.android.app.filtermanager;

public interface DragSource {
    void initializeViewsForDrag();
    boolean isDragAllowed(float x, float y, Object dragInfo);
    void onDragStart(float downX, float downY, Object dragInfo);
    void onDragEnded(float downX, float downY, Object dragInfo);

}
