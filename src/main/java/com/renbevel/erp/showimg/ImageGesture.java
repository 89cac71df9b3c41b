/*
 * Shows a picture full-screen in a Dialog and lets the user move, zoom and rotate it by touch.
 * show builds the dialog with a GestureImageView and a close label, then has Glide load the URL
 * into the view. The view keeps two matrices: gestureMatrix collects every pan, pinch and twist in
 * view coordinates, and applyMatrix rebuilds drawMatrix each time as a centred fit followed by
 * gestureMatrix. onTouchEvent passes each event to the scale and tap detectors first, then handles
 * panning and rotation itself from the fingers' centroid and angle.
 */
package com.renbevel.erp.showimg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Full-screen picture viewer. The picture is loaded from its URL with Glide; one finger moves it,
 * two fingers pinch to zoom and twist to rotate, a double tap puts it back, and a single tap or
 * back closes the viewer.
 */
public class ImageGesture {

    /**
     * Opens the viewer for the picture at url. A second call within the NoDoubleClickUtils window
     * (a repeated tap on the same link) is ignored.
     */
    public static void show(Context context, String url) {
        // Returns before anything is built, so a repeated tap opens no second dialog.
        if (!NoDoubleClickUtils.isClickAllowed(context)) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        GestureImageView imageView = new GestureImageView(context);
        // GestureImageView calls performClick on a confirmed single tap, which reaches this
        // listener and closes the viewer.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextSize(16);
        close.setTextColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Added after the image, so it is drawn on top and receives touches at its own corner
        // first.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        dialog.show();
        // Loading starts after the dialog is shown; when the drawable arrives, the
        // setImageDrawable override fits it to the view.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * An ImageView whose picture is fitted to the view and then moved, scaled and rotated by
     * touch through one matrix.
     */
    static class GestureImageView extends ImageView implements OnRotateListener {
        /**
         * scale is clamped between these values; rotation and panning have no limits.
         */
        private static final float MIN_SCALE = 0.5f;
        private static final float MAX_SCALE = 8f;
        private final Matrix gestureMatrix = new Matrix();
        private final Matrix drawMatrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector tapDetector;
        /**
         * The running zoom relative to the fitted size, kept to clamp the next pinch.
         */
        private float scale = 1f;
        private float rotation = 0f;
        /**
         * Centroid of the fingers at the previous event; each move pans by the change since then.
         */
        private float lastFocusX, lastFocusY;
        private float lastAngle;
        private float focusX, focusY;

        GestureImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // Clamps the resulting zoom, then reduces the factor to match. For example, at
                    // scale 7 a factor of 1.5 would give 10.5, so the target becomes 8 and the
                    // factor applied is 8/7.
                    float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                    factor = target / scale;
                    scale = target;
                    // Scaling about the pinch focus keeps the point under the fingers fixed on
                    // screen.
                    gestureMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    return true;
                }
            });
            tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Only fires once a double tap has been ruled out, so a double tap resets the
                    // view without also closing it.
                    return performClick();
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Clears every pan, zoom and turn, so only the centred fit from applyMatrix
                    // remains.
                    gestureMatrix.reset();
                    scale = 1f;
                    rotation = 0f;
                    applyMatrix();
                    return true;
                }
            });
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // Refits as soon as Glide delivers the picture, since a new drawable has new intrinsic
            // dimensions.
            applyMatrix();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Refits when the view size changes, for example on first layout, since the fit
            // depends on the view size.
            applyMatrix();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            tapDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP) {
                // The set of fingers changed: start measuring moves and turns afresh.
                int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                updateFocus(event, skip);
                lastFocusX = focusX;
                lastFocusY = focusY;
                // A base angle is taken only when at least two fingers remain; one finger can only
                // pan.
                if (event.getPointerCount() - (skip < 0 ? 0 : 1) >= 2) {
                    lastAngle = angle(event, skip);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                updateFocus(event, -1);
                // Panning by the centroid's change means two-finger zooms and turns also move the
                // picture with the fingers.
                gestureMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                lastFocusX = focusX;
                lastFocusY = focusY;
                if (event.getPointerCount() >= 2) {
                    float current = angle(event, -1);
                    float delta = current - lastAngle;
                    lastAngle = current;
                    // atan2 jumps by 360 when the fingers cross the negative x axis.
                    float adjust = delta;
                    if (adjust > 180) {
                        adjust -= 360;
                    } else if (adjust < -180) {
                        adjust += 360;
                    }
                    // Both the raw and the corrected delta are passed on, but onRotate turns the
                    // matrix by the corrected one.
                    onRotate(delta, adjust, rotation + adjust);
                }
                applyMatrix();
            }
            return true;
        }

        @Override
        public void onRotate(float deltaAngle, float adjustDeltaAngle, float currentRotationDegrees) {
            // Keeps the tracked rotation within (-360, 360); the matrix itself is turned by the
            // delta about the current centroid.
            rotation = currentRotationDegrees % 360;
            gestureMatrix.postRotate(adjustDeltaAngle, focusX, focusY);
        }

        private void updateFocus(MotionEvent event, int skip) {
            float sumX = 0, sumY = 0;
            int count = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == skip) {
                    continue;
                }
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
            if (count > 0) {
                focusX = sumX / count;
                focusY = sumY / count;
            }
        }

        /**
         * Angle in degrees of the line from the first to the second finger still down.
         */
        private float angle(MotionEvent event, int skip) {
            // Chooses the first two pointer indices other than skip: skip 0 gives pointers 1 and
            // 2, skip 1 gives 0 and 2, and -1 gives 0 and 1.
            int first = skip == 0 ? 1 : 0;
            int second = first + 1 == skip ? first + 2 : first + 1;
            double dx = event.getX(second) - event.getX(first);
            double dy = event.getY(second) - event.getY(first);
            return (float) Math.toDegrees(Math.atan2(dy, dx));
        }

        /**
         * Fits the picture inside the view, centred, then applies the gestures on top.
         */
        private void applyMatrix() {
            Drawable drawable = getDrawable();
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Waits until both a picture and a measured size exist; the setImageDrawable and
            // onSizeChanged hooks call this again later.
            if (drawable == null || viewWidth == 0 || viewHeight == 0) {
                return;
            }
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            drawMatrix.reset();
            // A drawable without intrinsic size, such as a plain colour, is left unscaled.
            if (dw > 0 && dh > 0) {
                // Uses the smaller ratio, so the whole picture fits. A 540x540 picture in a
                // 1080x1920 view gets fit 2, becomes 1080x1080 and is moved down by 420 px.
                float fit = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
                drawMatrix.postScale(fit, fit);
                drawMatrix.postTranslate((viewWidth - dw * fit) / 2f, (viewHeight - dh * fit) / 2f);
            }
            // postConcat applies gestureMatrix after the fit, so gestures act in view coordinates
            // on the already-fitted picture.
            drawMatrix.postConcat(gestureMatrix);
            setImageMatrix(drawMatrix);
        }
    }
}
