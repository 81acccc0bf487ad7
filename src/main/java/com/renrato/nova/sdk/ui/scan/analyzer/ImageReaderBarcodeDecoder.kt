/*
 * Finds a barcode or QR code in the newest frame of an ImageReader. createDecoder uses the decoder
 * from the SDK config if there is one, and otherwise ZXingImageReaderDecoder. It wraps any plain
 * IBarCodeDecoder so it can reach analysisImageReader. That method copies the YUV_420_888 planes
 * into a YV12 byte array through YuvFormatConverter, then passes the array to decode.
 */
package com.renrato.nova.sdk.ui.scan.analyzer

import android.graphics.ImageFormat
import android.media.ImageReader
import com.fshows.android.stark.utils.FsLogUtil
import com.renrato.nova.sdk.ext.isDebuggable
import com.renrato.nova.sdk.globalSdkConfig
import com.renrato.nova.sdk.ui.scan.analyzer.impl.ZXingImageReaderDecoder

/**
 * 从ImageReader读取YUV数据并交给IBarCodeDecoder解码
 */
abstract class ImageReaderBarcodeDecoder : IBarCodeDecoder {

    companion object {
        /**
         * A configured decoder that is already an ImageReaderBarcodeDecoder is returned as is; any
         * other is wrapped in an object that forwards decode to it.
         */
        fun createDecoder(): ImageReaderBarcodeDecoder {
            val decoder =
                globalSdkConfig.barcodeOrQrDecoder?.get() ?: ZXingImageReaderDecoder()
            return decoder as? ImageReaderBarcodeDecoder ?: object : ImageReaderBarcodeDecoder() {
                override fun decode(data: ByteArray?, width: Int, height: Int): String? {
                    return decoder.decode(data, width, height)
                }
            }
        }

        private const val LogTag = ":= ImageReaderAnalyzer"

        /**
         * Shared by every instance through the companion object, so the frame size is logged once
         * per process in debug builds.
         */
        @Volatile
        private var onceFlag = false
    }

    fun analysisImageReader(
        imageReader: ImageReader
    ): String? {
        // Returns null when no new frame is ready.
        val image = imageReader.acquireLatestImage() ?: return null
        return image.use {
            val width = it.width
            val height = it.height
            if (isDebuggable() && !onceFlag) {
                FsLogUtil.debug(LogTag, "width:$width, height:$height")
                onceFlag = true
            }
            if (ImageFormat.YUV_420_888 != imageReader.imageFormat) {
                FsLogUtil.error(
                    LogTag,
                    "expect YUV_420_888, now = ${imageReader.imageFormat}"
                )
                null
            } else {
                val yB = it.planes[0].buffer.remaining()
                // Sized at 1.5 times the Y plane's remaining bytes; for an unpadded 640x480 frame
                // that is 307200 + 153600 = 460800 bytes.
                val data = ByteArray(yB + (yB shr 1))
                YuvFormatConverter.readYuvDataToBuffer(it, ImageFormat.YV12, data).takeIf { it }
                    ?.let {
                        // Errors thrown while decoding, such as ZXing reporting that no code was
                        // found, give null.
                        runCatching {
                            decode(data, width, height)
                        }.getOrNull()
                    }
            }
        }
    }

}
