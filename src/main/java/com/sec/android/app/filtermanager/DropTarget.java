/*
 * Callbacks that let a drag listener ask whether a drop is accepted, report drag movement and
 * deliver drops.
 */
package com.sec.android.app.filtermanager;

public interface DropTarget {
    void onDrop(DragSource source, float relativeX, float relativeY, Object dragInfo);
    boolean isDropAccepted(float relativeX, float relativeY, Object dragInfo);
    void onDragOver(DragSource source, float relativeX, float relativeY, Object dragInfo);
}
