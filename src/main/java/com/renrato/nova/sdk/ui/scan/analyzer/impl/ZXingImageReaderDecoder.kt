/*
 * Decodes QR codes, Code 128 and EAN-13 from a YUV frame with ZXing. Only the luma plane is read;
 * it is binarized and passed to a MultiFormatReader set up once per instance.
 */
package com.renrato.nova.sdk.ui.scan.analyzer.impl

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.renrato.nova.sdk.ui.scan.analyzer.ImageReaderBarcodeDecoder

/**
 * [IBarCodeDecoder]的ZXing实现，使用[MultiFormatReader]进行解码
 */
class ZXingImageReaderDecoder : ImageReaderBarcodeDecoder() {

    /**
     * The hints limit the reader to three formats. decodeWithState keeps them, so they do not have
     * to be set again for each frame.
     */
    private val reader = MultiFormatReader().apply {
        val hints = mapOf<DecodeHintType, Any>(
            DecodeHintType.POSSIBLE_FORMATS to ArrayList<BarcodeFormat>().also {
                it.add(BarcodeFormat.QR_CODE)
                it.add(BarcodeFormat.CODE_128)
                it.add(BarcodeFormat.EAN_13)
            }
        )
        setHints(hints)
    }

    override fun decode(data: ByteArray?, width: Int, height: Int): String? {
        // PlanarYUVLuminanceSource reads only the first width*height bytes, the Y plane, so the
        // chroma order does not affect decoding.
        val source = PlanarYUVLuminanceSource(
            data,
            width,
            height,
            0,
            0,
            width,
            height,
            false
        )
        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
        // If ZXing finds no code, it throws NotFoundException instead of returning null. Callers
        // have to catch it.
        return reader.decodeWithState(binaryBitmap)?.text
    }

}
