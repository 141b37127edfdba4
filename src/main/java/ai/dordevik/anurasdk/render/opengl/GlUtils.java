/*
 * Static helpers for GLES 2.0: compiling and linking a shader program, creating or refilling an
 * RGBA texture, and choosing texture coordinates for a rotation and flips. Each coordinate table
 * holds four (u, v) pairs in the same vertex order as VERTEX_COORDS, so the two arrays can be fed
 * together to a four-vertex triangle strip covering the viewport. The methods that issue GL calls
 * need a current GL context on the calling thread.
 */
package ai.dordevik.anurasdk.render.opengl;

import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * OpenGL utilities. It is used to create GLES 2.0 object or operations, e.g. create texture,
 * create program, update pixel to GPU memory.
 */
public class GlUtils
{
    private static final String TAG = "GlUtils";

    private static final float[] DEFAULT_TEX_COORDS = new float[]{
             0f,  0f,
             1f,  0f,
             0f,  1f,
             1f,  1f,
    };
    /**
     * Each rotated table shifts which texture corner each vertex samples one step around the quad,
     * while the vertex order stays the same.
     */
    private static final float[] TEX_COORDS_90 = new float[]{
            1f,  0f,
            1f,  1f,
            0f,  0f,
            0f,  1f,
    };
    private static final float[] TEX_COORDS_180 = new float[]{
            1f,  1f,
            0f,  1f,
            1f,  0f,
            0f,  0f,
    };
    private static final float[] TEX_COORDS_270 = new float[]{
            0f,  1f,
            0f,  0f,
            1f,  1f,
            1f,  0f,
    };

    /**
     * Vertex coordinates
     */
    public static final float[] VERTEX_COORDS = new float[]{
            -1, -1,
            +1, -1,
            -1, +1,
            +1, +1,
    };

    /**
     * Create program by the vertex shader and fragment shader
     * @param vss vertex shader source code
     * @param fss fragment shader source code
     * @return program ID
     */
    public static int createProgram(String vss, String fss)
    {
        int[] linkStatus = new int[1];
        int vShader = compileShader(vss, GLES20.GL_VERTEX_SHADER);
        // Every failure returns 0, and each object created so far is deleted first.
        if (vShader == 0) {
            AnuLogUtil.e(TAG, "Load program failed on loading vertex shader");
            return 0;
        }
        int fShader = compileShader(fss, GLES20.GL_FRAGMENT_SHADER);
        if (fShader == 0) {
            AnuLogUtil.e(TAG, "Load program failed on loading fragment Shader");
            GLES20.glDeleteShader(vShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            AnuLogUtil.e(TAG, "Load program failed on creating program");
            GLES20.glDeleteShader(vShader);
            GLES20.glDeleteShader(fShader);
            return 0;
        }

        GLES20.glAttachShader(program, vShader);
        GLES20.glAttachShader(program, fShader);

        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // GL_LINK_STATUS is GL_TRUE (1) on success, so any value that is not positive counts as a
        // failure.
        if (linkStatus[0] <= 0) {
            AnuLogUtil.e(TAG, "Load program failed on linking");
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Shaders are deleted on every path; a program keeps its attached shaders alive until it
        // is itself deleted, so this only releases the handles early.
        if (vShader != 0) {
            GLES20.glDeleteShader(vShader);
        }
        if (fShader != 0) {
            GLES20.glDeleteShader(fShader);
        }
        return program;
    }

    public static int loadTexture(ByteBuffer buffer, int w, int h, int textureId)
    {
        // The buffer must hold w × h × 4 bytes of RGBA data; for example, 1280 × 720 needs
        // 3,686,400 bytes.
        int outTextureId;
        // -1 means no texture yet: a new one is generated and its storage allocated with
        // glTexImage2D. Any other id is bound and overwritten in place with glTexSubImage2D, which
        // needs w and h to fit the size first allocated. Linear filtering without mipmaps and
        // clamped edges are the settings GLES 2.0 allows for textures whose sides are not powers
        // of two.
        if (textureId == -1)  {
            int[] textures = new int[1];
            //生成纹理
            GLES20.glGenTextures(1,textures,0);
            //绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
            //设置放大过滤为线性插值
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            //设置缩小过滤为线性插值
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
            //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
            outTextureId = textures[0];
            //根据以上指定的参数，生成一个2D纹理
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,w,h,0,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,buffer);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            outTextureId = textureId;
        }
        return outTextureId;
    }

    /**
     * Get texture coordinates of the rotation
     * @param rotation 0, 90, 180, 270
     * @param flipHorizontal flip horizontal or not
     * @param flipVertical flip vertical or not
     * @return texture coordinates
     */
    public static float[] getTextureCoords(int rotation, boolean flipHorizontal, boolean flipVertical)
    {
        // The tables are cloned so that flips never alter the shared static arrays.
        float[] tex;
        switch (rotation) {
            case 90:
                tex = TEX_COORDS_90.clone();
                break;
            case 180:
                tex = TEX_COORDS_180.clone();
                break;
            case 270:
                tex = TEX_COORDS_270.clone();
                break;
            // Any other angle, including 0, -90 or 360, falls back to the unrotated table.
            default:
                tex = DEFAULT_TEX_COORDS.clone();
        }
        // Even indexes hold u and odd ones hold v; a horizontal flip swaps u between 0 and 1, a
        // vertical flip does the same for v.
        if (flipHorizontal) {
            tex[0] = invertFlag(tex[0]);
            tex[2] = invertFlag(tex[2]);
            tex[4] = invertFlag(tex[4]);
            tex[6] = invertFlag(tex[6]);
        }
        if (flipVertical) {
            tex[1] = invertFlag(tex[1]);
            tex[3] = invertFlag(tex[3]);
            tex[5] = invertFlag(tex[5]);
            tex[7] = invertFlag(tex[7]);
        }
        return tex;
    }

    /**
     * Compile shader
     * @param shaderSrc shader source
     * @param shaderType vertex shader or fragment shader
     * @return shader ID, 0 represent fail to compile.
     */
    private static int compileShader(String shaderSrc, int shaderType)
    {
        int[] compiled = new int[1];
        // 0 is returned both when creation fails and when compilation fails, matching the 0 checks
        // in createProgram.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return shader;
        }
        GLES20.glShaderSource(shader, shaderSrc);
        GLES20.glCompileShader(shader);
        // The compile status is read back because glCompileShader reports nothing by itself; the
        // info log explains a failure.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Load shader failed on compilation")
                    .append(GLES20.glGetShaderInfoLog(shader)).toString());
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    private static float invertFlag(float flag)
    {
        // Only exactly 0 is treated as 0; every table entry is 0 or 1, so this swaps them.
        if (flag == 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
