/*
 * Subclasses build the program in onInit, usually through initFromAssets, which reads both shader
 * sources, compiles and links them, then looks up the attribute and uniform locations. draw then
 * binds the two coordinate buffers, the matrix and the input texture, and draws four vertices. The
 * coordinate buffers are made once in the constructor, and the matrix starts as identity.
 * setInputTexture and setMatrix only store values for the next draw, so they may come before or
 * after init, but draw needs init to have run.
 */
package com.brilano.algorithm.algkernel;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES20 program drawing one texture on a quad (triangle strip). The shaders come from assets
 * and use attributes a_position and a_texcoord, uniform u_matrix and sampler u_texture. The GL
 * calls (init, draw) must run on the GL thread.
 */
public abstract class ShaderFilter {
    private static final String TAG = "Alg Info: ShaderFilter";

    /**
     * Clip-space corners in the order bottom-left, top-left, bottom-right, top-right, so a
     * four-vertex triangle strip covers the whole viewport with two triangles.
     */
    private static final float VERTICES[] = {
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
    };

    // A bitmap texture has its first row at the top, so the quad's v runs downwards.
    private static final float TEXTURE_COORDS[] = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    private final Resources resources;
    private final FloatBuffer vertexBuffer;
    /**
     * Protected so a subclass can swap in other texture coordinates; draw reads the field again on
     * every call.
     */
    protected FloatBuffer textureBuffer;
    /**
     * Stays 0 until initFromAssets runs.
     */
    protected int program;
    protected int textureUniform;
    private int positionAttribute;
    private int texcoordAttribute;
    private int matrixUniform;
    /**
     * A GL texture name, 0 until setInputTexture is called.
     */
    private int inputTexture;
    /**
     * Holds the caller's array itself, so later writes to that array show up in the next draw.
     */
    private float[] matrix;

    public ShaderFilter(Resources res) {
        resources = res;
        vertexBuffer = floatBuffer(VERTICES);
        textureBuffer = floatBuffer(TEXTURE_COORDS);
        matrix = new float[16];
        // With the identity matrix, draw passes the quad's positions through unchanged when
        // setMatrix was never called.
        Matrix.setIdentityM(matrix, 0);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so the 8 values here take 32 bytes; GL reads the buffer directly,
        // so it must be direct and in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(values)).position(0);
        return buffer;
    }

    /**
     * Builds the program; call once on the GL thread.
     */
    public void init() {
        onInit();
    }

    protected abstract void onInit();

    protected void initFromAssets(String vertexAsset, String fragmentAsset) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, readAsset(vertexAsset)));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, readAsset(fragmentAsset)));
        // Both shaders are attached before linking, and the locations below are looked up only
        // after it, because they exist only in a linked program; a name the shaders do not use
        // gives -1.
        GLES20.glLinkProgram(program);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_position");
        texcoordAttribute = GLES20.glGetAttribLocation(program, "a_texcoord");
        matrixUniform = GLES20.glGetUniformLocation(program, "u_matrix");
        textureUniform = GLES20.glGetUniformLocation(program, "u_texture");
    }

    private String readAsset(String name) {
        try (InputStream in = resources.getAssets().open(name)) {
            // The array is sized from available(); the loop reads until it is full or the stream
            // ends, and only the bytes actually read are decoded.
            byte[] data = new byte[in.available()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            // Wrapped in an unchecked exception so init and its callers need no IOException
            // handling.
            throw new RuntimeException("Shader asset " + name + " not readable", e);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile failure is only logged; the handle is still returned and attached to the
        // program.
        if (compiled[0] == 0) {
            Log.e(TAG, "Shader compile error: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void setInputTexture(int texture) {
        inputTexture = texture;
    }

    protected int getInputTexture() {
        return inputTexture;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    /**
     * Texture unit 0 is made active and the sampler is pointed at the same unit 0; the two must
     * agree.
     */
    protected void bindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(textureUniform, 0);
    }

    protected void applyMatrix() {
        // GLES20 requires the transpose flag to be false, so the 16 values are read as a
        // column-major matrix.
        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, matrix, 0);
    }

    public void draw() {
        // The program must be current before the uniform calls in applyMatrix and bindTexture,
        // since uniforms are set on the current program.
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        // Two floats per vertex; stride 0 means the values are packed tightly.
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texcoordAttribute);
        GLES20.glVertexAttribPointer(texcoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        applyMatrix();
        bindTexture();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled again so a later draw with another program does not read them.
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texcoordAttribute);
    }
}
