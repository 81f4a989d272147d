/*
 * Draws an external OES camera texture through shaders loaded from asset files, extending
 * ShaderFilter with an extra texture-coordinate matrix uniform. The constructor fills the
 * inherited texture buffer with fixed coordinates and sets the coordinate matrix to identity.
 * onInit loads the OES shaders and looks up that uniform, and bindTexture and applyMatrix then
 * feed each draw. setRotation builds a rotate-and-flip transform and passes it to setMatrix.
 */
package com.brilano.algorithm.algkernel;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;

public class OesTextureFilter extends ShaderFilter {
    private static final float TEXTURE_COORDS2[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private int coordMatrixLocation;
    private float[] coordMatrix;

    /**
     * Rewinds to position 0 after the put, so reads start at the first coordinate.
     */
    private void initBuffers() {
        ((Buffer) textureBuffer).clear();
        ((Buffer) textureBuffer.put(TEXTURE_COORDS2)).position(0);
    }

    @Override
    protected void bindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getInputTexture());
        GLES20.glUniform1i(textureUniform, 0);
    }

    @Override
    protected void onInit() {
        initFromAssets("oes_vertex_shader.txt", "oes_fragment_shader.txt");
        coordMatrixLocation = GLES20.glGetUniformLocation(program, "u_coord_matrix");
    }

    @Override
    protected void applyMatrix() {
        super.applyMatrix();
        // Nothing in this class reassigns coordMatrix after construction, so this uploads
        // identity.
        GLES20.glUniformMatrix4fv(coordMatrixLocation, 1, false, coordMatrix, 0);
    }

    public void setRotation(int degree, float surfaceTextureOrientation, boolean front) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.setRotateM(matrix, 0, - surfaceTextureOrientation, 0.0f, 0.0f, 1.0f);
        // Mirrors X. Degree 0 and front each flip Y, so when both hold the two flips cancel.
        Matrix.scaleM(matrix, 0, -1f, 1f, 1f);

        if ( degree == 0 ) {
            Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
        }

        if ( front ) {
            Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
        }

        setMatrix(matrix);
    }

    public OesTextureFilter(Resources res) {
        super(res);
        initBuffers();
        coordMatrix = new float[16];
        Matrix.setIdentityM(coordMatrix, 0);
    }
}
