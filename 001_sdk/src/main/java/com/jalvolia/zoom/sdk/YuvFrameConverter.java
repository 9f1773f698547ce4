/*
 * Converts camera frames from YUV to RGBA bytes with RenderScript. The camera writes into the
 * Surface from getSurface, and each arriving buffer triggers onBufferAvailable, which latches it
 * into the input allocation. While a FrameListener is set, it runs the intrinsic into an RGBA
 * allocation and delivers a copy of its bytes along with the preview size. release frees all
 * RenderScript objects, after which the surface and converter must not be used.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;
import android.view.Surface;

@TargetApi(21)
final class YuvFrameConverter implements Allocation.OnBufferAvailableListener {
    private final Allocation inputAllocation;
    private final Allocation rgbaAllocation;
    private final RenderScript rs;
    private final android.util.Size previewSize;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private FrameListener frameListener;

    public YuvFrameConverter(Activity context, android.util.Size previewSize) {
        rs = RenderScript.create(context);
        Type.Builder inputTypeBuilder = new Type.Builder(rs, Element.YUV(rs));
        inputTypeBuilder.setX(previewSize.getWidth());
        inputTypeBuilder.setY(previewSize.getHeight());
        inputTypeBuilder.setYuvFormat(ImageFormat.YUV_420_888);
        // USAGE_IO_INPUT lets the allocation act as a Surface consumer, and USAGE_SCRIPT lets the
        // intrinsic read it.
        inputAllocation = Allocation.createTyped(rs, inputTypeBuilder.create(), Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);
        inputAllocation.setOnBufferAvailableListener(bufferListener);
        this.previewSize = previewSize;

        this.yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(rs, Element.createPixel(rs, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
        this.yuvToRgbScript.setInput(this.inputAllocation);

        // Same size as the input at 4 bytes per pixel, so a 640x480 preview gives 640*480*4 =
        // 1,228,800 bytes per frame.
        this.rgbaAllocation = Allocation.createTyped(rs,
            new Type.Builder(rs, Element.RGBA_8888(rs))
                .setX(previewSize.getWidth())
                .setY(previewSize.getHeight())
                .create(),
            Allocation.USAGE_SCRIPT
        );

    }

    final Surface getSurface() {
        return this.inputAllocation.getSurface();
    }

    final void clearFrameListener() {
        this.frameListener = null;
    }

    final void release() {
        this.inputAllocation.destroy();
        this.rgbaAllocation.destroy();
        this.yuvToRgbScript.destroy();
        // The context is destroyed last because the allocations and the script were created from
        // it.
        this.rs.destroy();
    }

    final void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Field initializers run before the constructor body, so this already holds the instance when
     * the constructor registers it.
     */
    private final Allocation.OnBufferAvailableListener bufferListener = this;

    @Override
    public final void onBufferAvailable(Allocation allocation) {
        // Latching happens even with no listener, so each queued buffer is consumed.
        inputAllocation.ioReceive();

        // Reading the field once keeps a clearFrameListener call between the null check and
        // onFrame from nulling it mid-use.
        final FrameListener finalFrameListener = frameListener;
        if (finalFrameListener != null) {
            YuvFrameConverter.this.yuvToRgbScript.forEach(YuvFrameConverter.this.rgbaAllocation);
            // A fresh array is allocated per frame, so the listener may keep it past the call.
            byte[] outBytes = new byte[YuvFrameConverter.this.rgbaAllocation.getBytesSize()];
            YuvFrameConverter.this.rgbaAllocation.copyTo(outBytes);
            finalFrameListener.onFrame(outBytes, previewSize);
        }
    }

    interface FrameListener {
        void onFrame(byte[] data, android.util.Size dimensions);
    }
}
