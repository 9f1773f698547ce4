package com.jalvolia.zoom.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;
import android.view.Surface;

/**
 * Converts YUV frames to RGBA bytes using a RenderScript intrinsic function
 */
@TargetApi(21)
final class YuvFrameConverter implements Allocation.OnBufferAvailableListener {
    private ScriptIntrinsicYuvToRGB converter; // converts YUV input to RGBA
    private final Allocation inputAllocation;  // YUV input, filled through its surface
    private final Allocation outputAllocation; // RGBA receiver allocation (copy to)
    private final Size frameSize;
    private final RenderScript renderScript;
    private Code listener;

    /**
     * Receives each newly converted frame.
     * */
    interface Code {
        void onFrame(byte[] frame, Size size);
    }

    /**
     * Initialize a converter and allocate memory for rendering scripts
     *
     * @param context  context for RenderScript
     * @param frameSize processed frame size
     */
    YuvFrameConverter(Context context, Size frameSize) {
        RenderScript rs = RenderScript.create(context);
        renderScript = rs;
        Type.Builder yuvIn = new Type.Builder(rs, Element.YUV(rs));
        yuvIn.setX(frameSize.getWidth());
        yuvIn.setY(frameSize.getHeight());
        yuvIn.setYuvFormat(ImageFormat.YUV_420_888);
        // USAGE_IO_INPUT lets a producer such as the camera write frames into this allocation
        // through getInputSurface().
        int usage = Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT;
        inputAllocation = Allocation.createTyped(rs, yuvIn.create(), usage);
        // bufferListener is a field initializer, which Java runs before this constructor body, so
        // it already refers to this object here.
        inputAllocation.setOnBufferAvailableListener(bufferListener);
        this.frameSize = frameSize;
        converter = ScriptIntrinsicYuvToRGB.create(rs, Element.createPixel(rs,
                Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
        converter.setInput(inputAllocation);
        // RGBA_8888 is 4 bytes per pixel. For example, 640x480 gives 1,228,800 bytes per converted
        // frame.
        Type.Builder rgbOut = new Type.Builder(rs, Element.RGBA_8888(rs));
        rgbOut.setX(frameSize.getWidth()
        ).setY(frameSize.getHeight());
        outputAllocation = Allocation.createTyped(rs, rgbOut.create(),
                Allocation.USAGE_SCRIPT);
    }

    /**
     * Render surface (allocated in constructors)
     */
    final Surface getInputSurface() {
        return inputAllocation.getSurface();
    }

    /**
     * Removes listener from receiving further frames
     */
    final void clearListener() {
        listener = null;
    }

    /**
     * Destroys the allocations, the script and the RenderScript context once the camera is done with them
     */
    final void release() {
        inputAllocation.destroy();
        outputAllocation.destroy();
        converter.destroy();
        renderScript.destroy();
    }

    /**
     * Assign listener to this converter, any previous will be overwritten
     */
    final void setListener(Code code) {
        listener = code;
    }

    /**
     * Render allocation is copied for byte-reading/conversion when buffer is available
     */
    private final Allocation.OnBufferAvailableListener bufferListener = this;

    public final void onBufferAvailable(Allocation bufferAllocation) {
        // Latches the newest buffer from the surface. It is called even without a listener, so
        // incoming frames are still consumed.
        inputAllocation.ioReceive();
        // Reads the listener once, so clearListener() between the null check and the call cannot
        // leave a null reference.
        Code code = listener;
        if (code != null) {
            converter.forEach(outputAllocation);
            // A fresh array for every frame, so the receiver may keep it without it being
            // overwritten by the next frame.
            byte[] data = new byte[outputAllocation.getBytesSize()];
            outputAllocation.copyTo(data);
            code.onFrame(data, frameSize);
        }
    }
}
