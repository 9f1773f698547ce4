/*
 * Turns frames written to a Surface as YUV_420_888 into RGBA byte arrays with RenderScript. The
 * constructor builds a YUV input allocation, whose Surface a producer gets from getInputSurface,
 * and an RGBA output allocation of the same width and height. Each buffer arrival calls
 * onBufferAvailable, which pulls the buffer in. Only while a callback is set does it run the
 * YUV-to-RGB intrinsic into the output, copy the result out and pass it on with the fixed frame
 * size. release destroys the RenderScript objects, so nothing else may be called after it.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class YuvFrameConverter implements Allocation.OnBufferAvailableListener {
    interface FrameCallback {
        void onFrame(byte[] frameData, Size frameSize);
    }

    private final Allocation inputAllocation;
    private final Allocation outputAllocation;
    private final RenderScript mainRS;
    private final Size frameSize;

    private ScriptIntrinsicYuvToRGB yuvConverter;
    private FrameCallback frameCallback;

    public YuvFrameConverter(Activity activity, Size frameSize) {
        mainRS = RenderScript.create(activity);

        Type.Builder yuvBuilder = new Type.Builder(mainRS, Element.YUV(mainRS));
        yuvBuilder.setX(frameSize.getWidth());
        yuvBuilder.setY(frameSize.getHeight());
        yuvBuilder.setYuvFormat(ImageFormat.YUV_420_888);

        // IO input gives the allocation a Surface that a producer can feed, and script usage lets
        // the intrinsic read from it.
        inputAllocation = Allocation.createTyped(mainRS, yuvBuilder.create(), Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);
        inputAllocation.setOnBufferAvailableListener(bufferListener);

        this.frameSize = frameSize;

        this.yuvConverter = ScriptIntrinsicYuvToRGB.create(
                mainRS,
                Element.createPixel(mainRS, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV)
        );
        this.yuvConverter.setInput(this.inputAllocation);

        Type.Builder rgbBuilder = new Type.Builder(mainRS, Element.RGBA_8888(mainRS));
        rgbBuilder.setX(frameSize.getWidth());
        rgbBuilder.setY(frameSize.getHeight());

        this.outputAllocation = Allocation.createTyped(mainRS, rgbBuilder.create(), Allocation.USAGE_SCRIPT);
    }

    final Surface getInputSurface() {
        return this.inputAllocation.getSurface();
    }

    final void clearFrameCallback() {
        this.frameCallback = null;
    }

    final void release() {
        this.inputAllocation.destroy();
        this.outputAllocation.destroy();
        this.yuvConverter.destroy();
        this.mainRS.destroy();
    }

    final void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * Field initializers run before the constructor body, so this already holds this instance when
     * the constructor registers it as the buffer listener.
     */
    private final Allocation.OnBufferAvailableListener bufferListener = this;

    @Override
    public final void onBufferAvailable(Allocation allocation) {
        // The new buffer is received on every notification, even when no callback is set.
        this.inputAllocation.ioReceive();

        // The field is read once so that a concurrent clearFrameCallback cannot null it between
        // the check and the call.
        FrameCallback callback = this.frameCallback;
        if (callback != null) {
            this.yuvConverter.forEach(this.outputAllocation);

            // A fresh array is made for each frame and sized from the output allocation, so the
            // callback may keep it.
            byte[] rgbaData = new byte[this.outputAllocation.getBytesSize()];
            this.outputAllocation.copyTo(rgbaData);

            callback.onFrame(rgbaData, this.frameSize);
        }
    }
}
