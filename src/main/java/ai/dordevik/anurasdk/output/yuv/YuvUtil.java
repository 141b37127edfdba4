/*
 * Wraps a RenderScript script named "nura_yuv_util", loaded from 32- and 64-bit bitcode, so Java
 * code can set its globals and launch its kernels. Setters write values, allocations or a packed
 * boolean into numbered slots through setVar. Each forEach method launches one numbered kernel
 * over an output allocation, after checking that the allocation's element is compatible with U8_4.
 * The setters are synchronized on the instance; the forEach methods are not.
 */
package ai.dordevik.anurasdk.output.yuv;

import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import java.lang.reflect.Field;

public class YuvUtil extends ScriptC {
    /**
     * One packer, created on first use, is reused for every boolean written to slot 9.
     */
    private FieldPacker bool;

    /**
     * Kept from the constructor so each kernel launch can check its output element.
     */
    private Element u8Element;

    // Queries the runtime pointer size; the result is not used
    static {
        if (Build.VERSION.SDK_INT >= 23) {
            android.os.Process.is64Bit();
        } else {
            // Below API 23 the pointer size is read from a private RenderScript field by
            // reflection; any Throwable is swallowed, so a missing or inaccessible field cannot
            // stop class loading.
            try {
                Field declaredField = RenderScript.class.getDeclaredField("sPointerSize");
                declaredField.setAccessible(true);
                declaredField.getInt(null);
            } catch (Throwable e) {
            }
        }
    }

    public YuvUtil(RenderScript rs) {
        // The base class binds the script to rs using the bitcode that matches the runtime's
        // pointer size.
        super(rs, "nura_yuv_util", YuvScriptInfo.getBitCode32(), YuvScriptInfo.getBitCode64());
        // These element lookups are discarded; only the U8_4 element is kept.
        Element.ALLOCATION(rs);
        Element.I32(rs);
        Element.BOOLEAN(rs);
        u8Element = Element.U8_4(rs);
        Element.F32_4(rs);
    }

    /**
     * Each setter passes its value straight to the slot number in its name.
     */
    public synchronized void setVar7(int v) {
        setVar(7, v);
    }

    public synchronized void setVar6(int v) {
        setVar(6, v);
    }

    public synchronized void setVar8(int v) {
        setVar(8, v);
    }

    public synchronized void setVar10(int v) {
        setVar(10, v);
    }

    public synchronized void setVar4(Allocation v) {
        setVar(4, v);
    }

    public synchronized void setVar2(Allocation v) {
        setVar(2, v);
    }

    public synchronized void setVar3(Allocation v) {
        setVar(3, v);
    }

    public synchronized void setVar1(Allocation v) {
        setVar(1, v);
    }

    public synchronized void setVar5(Allocation v) {
        setVar(5, v);
    }

    /**
     * The shared packer is reset and refilled instead of reallocated; synchronization keeps two
     * callers from interleaving reset and addBoolean.
     */
    public synchronized void setVar9(boolean v) {
        if (bool != null) {
            bool.reset();
        } else {
            bool = new FieldPacker(1);
        }
        bool.addBoolean(v);
        setVar(9, bool);
    }

    /**
     * @param aout   Allocation to hold the output.
     */
    public void forEach_copyU32(Allocation aout) {
        // An output that is not U8_4-compatible throws here, before anything is launched.
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Launches kernel 1 with no input allocation and no launch options, so the kernel runs
        // over every cell of aout.
        forEach(1, (Allocation) null, aout, (FieldPacker) null, (Script.LaunchOptions) null);
    }

    /**
     * Same check and launch as above, with kernel slot 2.
     */
    public void forEach_source(Allocation aout) {
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(2, (Allocation) null, aout, (FieldPacker) null, (Script.LaunchOptions) null);
    }

    /**
     * Kernel slot 3, same U8_4 check.
     */
    public void forEach_copyU8(Allocation aout) {
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(3, (Allocation) null, aout, (FieldPacker) null, (Script.LaunchOptions) null);
    }

    /**
     * Kernel slot 4, same U8_4 check.
     */
    public void forEach_copyV8(Allocation aout) {
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(4, (Allocation) null, aout, (FieldPacker) null, (Script.LaunchOptions) null);
    }

    /**
     * Kernel slot 5, same U8_4 check.
     */
    public void forEach_copyY8(Allocation aout) {
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(5, (Allocation) null, aout, (FieldPacker) null, (Script.LaunchOptions) null);
    }

    /**
     * Kernel slot 6, same U8_4 check; the output type is checked against U8_4 like the others.
     */
    public void forEach_copyV32(Allocation aout) {
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(6, (Allocation) null, aout, (FieldPacker) null, (Script.LaunchOptions) null);
    }
}
