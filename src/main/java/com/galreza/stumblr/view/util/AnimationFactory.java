/*
 * Builds a two-stage 3D flip for a ViewFlipper: the outgoing child turns from flat to edge-on in
 * HALF ms, and the incoming child, delayed by HALF ms, turns from the opposite edge-on angle back
 * to flat, so the halves play back to back for 600 ms in all.
 */
package com.galreza.stumblr.view.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

/** Card-flip transitions: the shown view turns away on its vertical axis and the next one turns in. */
public final class AnimationFactory {

    private static final long HALF = 300;

    public enum FlipDirection {
        /**
         * The sign sets which way the outgoing view turns; the incoming one starts at the mirrored
         * angle.
         */
        LEFT_RIGHT(1), RIGHT_LEFT(-1);

        final int sign;

        FlipDirection(int sign) {
            this.sign = sign;
        }
    }

    private AnimationFactory() {
    }

    /** Flips the flipper to its next child (back to the first after the last). */
    public static void flipTransition(ViewFlipper flipper, FlipDirection direction) {
        // The pivot is the flipper's centre, so it must be laid out; with zero size the turn
        // pivots on the top-left corner.
        float cx = flipper.getWidth() / 2f, cy = flipper.getHeight() / 2f;
        Animation out = new Flip(0, 90 * direction.sign, cx, cy);
        out.setInterpolator(new AccelerateInterpolator());
        Animation in = new Flip(-90 * direction.sign, 0, cx, cy);
        in.setInterpolator(new DecelerateInterpolator());
        in.setStartOffset(HALF);
        flipper.setOutAnimation(out);
        flipper.setInAnimation(in);
        flipper.showNext();
    }

    private static class Flip extends Animation {
        private final float from, to, cx, cy;
        private final Camera camera = new Camera();

        Flip(float from, float to, float cx, float cy) {
            this.from = from;
            this.to = to;
            this.cx = cx;
            this.cy = cy;
            setDuration(HALF);
        }

        @Override
        protected void applyTransformation(float time, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(from + (to - from) * time);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin, so the centre is moved to the origin before the
            // rotation and back after it.
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
        }
    }
}
