package com.lanrirex.duallevel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import android.opengl.GLES20;

/**
 * One textured square, drawn with OpenGL ES 2.0. Its vertices are top-left, bottom-left,
 * bottom-right and top-right, drawn as a triangle fan.
 */
public class Spirit {
    private static final String VERTEX_SHADER_CODE =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 aTexCoord;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "  vTexCoord = aTexCoord;" +
            "}";
    private static final String FRAGMENT_SHADER_CODE =
            "precision mediump float;" +
            "uniform sampler2D sTexture;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);" +
            "}";
    private static final int COORDS_PER_VERTEX = 3;
    private static final float[] UNIT_SQUARE_COORDS = { -1, 1, 0, -1, -1, 0, 1, -1, 0, 1, 1, 0 };
    /**
     * The first row of an uploaded bitmap is at t = 0, so the top vertices take t = 0 and the
     * bitmap shows upright.
     */
    private static final float[] TEXTURE_COORDS = { 0, 0, 0, 1, 1, 1, 1, 0 };

    protected int mTextureID;
    protected float mXOffset;
    protected float mYOffset;
    protected float[] squareCoords = new float[UNIT_SQUARE_COORDS.length];
    protected float[] posCoords;

    private final int mProgram;
    private final FloatBuffer mVertexBuffer = newFloatBuffer(UNIT_SQUARE_COORDS.length);
    private final FloatBuffer mTextureBuffer = newFloatBuffer(TEXTURE_COORDS.length);

    /**
     * Compiles the shader program, so it must run on the GL thread.
     */
    public Spirit(int textureID, float xOffset, float yOffset) {
        mTextureID = textureID;
        mXOffset = xOffset;
        mYOffset = yOffset;
        mTextureBuffer.put(TEXTURE_COORDS).position(0);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_CODE));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_CODE));
        GLES20.glLinkProgram(mProgram);
    }

    private static FloatBuffer newFloatBuffer(int length) {
        return ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Sets squareCoords anew to the square with corners at plus and minus level, centred on the
     * origin, so that a following move does not add to an earlier one.
     */
    public void scale(float level) {
        for (int nIdx = 0; nIdx < squareCoords.length; nIdx++) {
            squareCoords[nIdx] = UNIT_SQUARE_COORDS[nIdx] * level;
        }
    }

    /**
     * Unscaled, so a plain Spirit at offset 0 covers the whole view.
     */
    public void moveTo(float x, float y, float z) {
        scale(1.0f);
        for (int nIdx = 0; nIdx < squareCoords.length; nIdx += 3) {
            squareCoords[nIdx] += mXOffset + x;
            squareCoords[nIdx + 1] += mYOffset + y;
        }
    }

    public SpiritId hitTest(float x, float y) {
        return SpiritId.SPIRIT_NONE;
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);

        mVertexBuffer.put(squareCoords).position(0);
        int positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        int texCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, squareCoords.length / COORDS_PER_VERTEX);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}
