/*
 * Callback for a rotation step, giving raw and adjusted deltas plus the current total.
 */
package com.renbevel.erp.showimg;

/**
 * 旋转回调,仅包内可见.
 */
interface OnRotateListener {
    void onRotate(float deltaAngle,float adjustDeltaAngle, float currentRotationDegrees);
}
