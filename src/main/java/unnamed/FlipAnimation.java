/*
 * Rotates a view about its Y axis from fromDegrees to toDegrees with a 3D camera, moving it along
 * Z as the animation runs. initialize creates the Camera that applyTransformation needs, and the
 * animation framework calls it before any frame is applied.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = 610.0F;
        this.reverse = reverse;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = this.fromDegrees
                + (this.toDegrees - this.fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translate and rotate from piling up on the reused
        // camera.
        camera.save();
        float depth;
        // With depth D at time 0.25, reverse pushes the view 0.25·D away and the other mode
        // 0.75·D. Reverse recedes over time, while the other mode comes back to zero depth.
        if (this.reverse) {
            depth = this.depth;
            camera.translate(0.0F, 0.0F, depth * interpolatedTime);
        } else {
            depth = this.depth * (1.0F - interpolatedTime);
            camera.translate(0.0F, 0.0F, depth);
        }

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Translating before and after makes the rotation pivot on (centerX, centerY) instead of
        // the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
