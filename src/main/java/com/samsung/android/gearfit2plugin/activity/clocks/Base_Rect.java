/*
 * Draws one textured, color-tinted quad with OpenGL ES 2.0. The constructor packs four vertices of
 * interleaved x, y, z, u, v floats into a direct native-order buffer. drawSquare then points the
 * position and UV attributes into that buffer, sets the color and MVP uniforms, and binds the
 * texture to unit 0. It draws a four-vertex triangle strip and unbinds the program. The caller
 * supplies the program and all attribute and uniform handles.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class Base_Rect {
    private static final int mBytesPerFloat = 4;
    private final static int mPositionDataSize = 3;
    /**
     * Five floats per vertex give a stride of 20 bytes.
     */
    private final static int mStrideBytes = (mPositionDataSize + 2) * mBytesPerFloat;
    private final static int mPositionOffset = 0;
    private FloatBuffer SquareDataBuffer;
    /**
     * This is an offset in floats (3), not bytes, because it is passed to FloatBuffer.position.
     */
    private int mUVOffset = mPositionOffset + mPositionDataSize;

    public Base_Rect() {
        int numP = 4, numC = 5;
        float SquareData[] = new float[numP * numC];

        // GLES20 vertex pointers taking a Buffer need direct memory in native byte order.
        SquareDataBuffer = ByteBuffer.allocateDirect(mBytesPerFloat * numP * numC).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Vertex order is bottom-left, top-left, bottom-right, top-right, which the strip turns
        // into two triangles. v is 1 at y = -1, so the texture's first row lands at the top.
        SquareData[0] = -1.0f; SquareData[1] =-1.0f; SquareData[2] =1.0f;   SquareData[3] =0.0f;   SquareData[4] =1.0f;
        SquareData[5] =-1.0f;  SquareData[6] =1.0f; SquareData[7] =1.0f;    SquareData[8] =0.0f;   SquareData[9] =0.0f;
        SquareData[10] =1.0f; SquareData[11]=-1.0f; SquareData[12]=1.0f;    SquareData[13]=1.0f;   SquareData[14]=1.0f;
        SquareData[15]=1.0f;  SquareData[16]=1.0f;  SquareData[17]=1.0f;    SquareData[18]=1.0f;   SquareData[19]=0.0f;

        SquareDataBuffer.put(SquareData).position(0);
    }

    public void drawSquare(float[] mvpMatrix, int texture, int program, int positionHandle,
                           int uvHandle, int mMVPMatrixHandle, int mColorHandle, float[] color) {

        GLES20.glUseProgram(program);

        SquareDataBuffer.position(mPositionOffset);
        GLES20.glVertexAttribPointer(positionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, mStrideBytes, SquareDataBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        // The buffer's position at this call sets where the attribute starts, so it must be moved
        // before each pointer call.
        SquareDataBuffer.position(mUVOffset);
        GLES20.glVertexAttribPointer(uvHandle, 2, GLES20.GL_FLOAT, false, mStrideBytes, SquareDataBuffer);
        GLES20.glEnableVertexAttribArray(uvHandle);

        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glUseProgram(0);
    }
}
