/*
 * Callers must treat both a null result and a thrown exception as no code found.
 */
package com.renrato.nova.sdk.ui.scan.analyzer

/**
 * 条码/二维码解码器: data 为 YUV 数据, 前 width*height 字节为亮度; 未识别时返回 null 或抛出异常
 */
interface IBarCodeDecoder {
    fun decode(data: ByteArray?, width: Int, height: Int): String?
}
