/*
 * Feeds synthetic YUV_420_888 camera frames through the SDK's YUV converter and barcode decoders.
 * luminance renders a QR code, or flat grey, into a size × size luma array. frame wraps that array
 * in planes that can carry row padding and either separate or interleaved chroma. decode packs the
 * planes into a YV12 buffer and passes it to a decoder. The tests check the text that comes out,
 * the exact luma copy, and that a decoder supplied by the host config is the one that gets called.
 */
package com.renrato.nova.sdk.ui.scan

import android.graphics.ImageFormat
import android.media.Image
import androidx.core.util.Supplier
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.ui.scan.analyzer.IBarCodeDecoder
import com.renrato.nova.sdk.ui.scan.analyzer.ImageReaderBarcodeDecoder
import com.renrato.nova.sdk.ui.scan.analyzer.YuvFormatConverter
import com.renrato.nova.sdk.ui.scan.analyzer.impl.ZXingImageReaderDecoder
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrameDecodingTest {
    /**
     * Square frame side in pixels; it is even, so the half-size chroma planes divide exactly.
     */
    private val size = 240
    private val link = "https://developer.toutiao.com/api/apps/trade/v2/share?app_id=tt1&encrypted_data=dyEnc001&out_order_no=DY20241201001"

    /** A YUV_420_888 frame as a camera gives it, with optional row padding and interleaved chroma. */
    private class Frame(private val w: Int, private val h: Int, private val planes: Array<Plane>) : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() {}
    }

    private class FramePlane(private val buffer: ByteBuffer, private val rowStride: Int, private val pixelStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer(): ByteBuffer = buffer
    }

    /**
     * A null text gives flat mid-grey with no code; otherwise QR modules become 0 where dark and
     * 0xFF where light. The matrix is indexed (x, y), so i % size is the column and i / size the
     * row.
     */
    private fun luminance(text: String?): ByteArray {
        if (text == null) return ByteArray(size * size) { 0x80.toByte() }
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        return ByteArray(size * size) { i -> if (matrix[i % size, i / size]) 0 else 0xFF.toByte() }
    }

    private fun frame(y: ByteArray, padding: Int, interleaved: Boolean): Frame {
        val yStride = size + padding
        // The last row carries no trailing padding: with size 240 and padding 16 the plane holds
        // 256 × 239 + 240 = 61424 bytes.
        val yPlane = ByteArray(yStride * (size - 1) + size)
        for (row in 0 until size) System.arraycopy(y, row * size, yPlane, row * yStride, size)
        val c = size / 2
        val chroma = if (interleaved) {
            val cStride = size + padding
            // One shared buffer holds both chroma planes: U starts at offset 0 and V at offset 1,
            // each with pixel stride 2 and one byte shorter than the array. slice resets each
            // view's position to 0.
            val uv = ByteArray(cStride * (c - 1) + size) { 0x80.toByte() }
            arrayOf(FramePlane(ByteBuffer.wrap(uv, 0, uv.size - 1).slice(), cStride, 2),
                FramePlane(ByteBuffer.wrap(uv, 1, uv.size - 1).slice(), cStride, 2))
        } else {
            // Planar chroma: two separate c × c planes with pixel stride 1 and no padding.
            arrayOf(FramePlane(ByteBuffer.wrap(ByteArray(c * c) { 0x80.toByte() }), c, 1),
                FramePlane(ByteBuffer.wrap(ByteArray(c * c) { 0x80.toByte() }), c, 1))
        }
        return Frame(size, size, arrayOf(FramePlane(ByteBuffer.wrap(yPlane), yStride, 1), *chroma))
    }

    /** What ImageReaderBarcodeDecoder does with a frame from the ImageReader. */
    private fun decode(image: Image, decoder: ImageReaderBarcodeDecoder): String? {
        val yBytes = image.planes[0].buffer.remaining()
        // Sized as luma bytes plus half, the YV12 size for an unpadded frame. With padding the
        // luma count includes the padding, so 61424 becomes 92136, more than the 86400 bytes a 240
        // × 240 frame needs.
        val data = ByteArray(yBytes + (yBytes shr 1))
        assertTrue(YuvFormatConverter.readYuvDataToBuffer(image, ImageFormat.YV12, data))
        // runCatching turns any decoder exception into null, so a frame with no code reads as null
        // whether the decoder throws or returns nothing.
        return runCatching { decoder.decode(data, image.width, image.height) }.getOrNull()
    }

    @Test
    fun aQrCodeInACameraFrameDecodesToItsText() {
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig())
        // No host decoder is configured, so createDecoder must return a built-in decoder that
        // reads the link.
        assertEquals(link, decode(frame(luminance(link), 0, false), ImageReaderBarcodeDecoder.createDecoder()))
    }

    @Test
    fun paddedRowsAndInterleavedChromaKeepTheLuminanceAndAFrameWithoutCodeGivesNull() {
        val y = luminance("QYK20241201003")
        val image = frame(y, 16, true)
        val data = ByteArray(size * size * 3 / 2)
        assertTrue(YuvFormatConverter.readYuvDataToBuffer(image, ImageFormat.YV12, data))
        // The converter must drop the row padding: the first size × size bytes must equal the
        // unpadded luminance exactly.
        assertArrayEquals(y, data.copyOf(size * size))

        assertEquals("QYK20241201003", decode(frame(y, 16, true), ZXingImageReaderDecoder()))
        // A flat grey frame must give null rather than a false match.
        assertNull(decode(frame(luminance(null), 0, false), ZXingImageReaderDecoder()))
    }

    @Test
    fun aHostDecoderIsUsedAndWrapped() {
        val seen = mutableListOf<Int>()
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig().apply {
            // The Supplier in the config is expected to take priority when createDecoder picks a
            // decoder.
            barcodeOrQrDecoder = Supplier {
                object : IBarCodeDecoder {
                    override fun decode(data: ByteArray?, width: Int, height: Int): String? {
                        seen += width
                        return "host:${data?.get(0)}"
                    }
                }
            }
        })
        // data[0] is the top-left luma byte, which lies in the QR writer's light quiet zone, 0xFF,
        // read as the signed byte -1. So host:-1 shows the host decoder received the converted
        // luma, and seen shows it got the width 240.
        assertEquals("host:-1", decode(frame(luminance(link), 0, false), ImageReaderBarcodeDecoder.createDecoder()))
        assertEquals(listOf(size), seen)
    }
}
