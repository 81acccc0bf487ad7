/*
 * Copies a YUV_420_888 Image into a flat byte array and reorders the chroma into NV21 or YV12. The
 * private reader first writes each plane tightly packed, as Y then U then V. It drops pixelStride
 * gaps and rowStride padding. The public overload then rearranges the last third of the array for
 * the output format that was asked for.
 */
package com.renrato.nova.sdk.ui.scan.analyzer

import android.graphics.ImageFormat
import android.media.Image
import com.fshows.android.stark.utils.FsLogUtil
import kotlin.math.min

object YuvFormatConverter {

    private const val LogTag = ":= YuvFormatConverter"

    /**
     * 注意需要保证buffer够大，否则会抛出越界异常
     */
    private fun readYuvDataToBuffer(image: Image, data: ByteArray): Boolean {
        // Writes the planes back to back, starting at index 0. It returns false when the format is
        // wrong or a plane has no buffer. data must hold width*height*3/2 bytes.
        if (image.format != ImageFormat.YUV_420_888) {
            FsLogUtil.error(LogTag, "format error, only support ImageFormat.YUV_420_888")
            return false
        }

        val imageWidth = image.width
        val imageHeight = image.height
        val planes = image.planes
        var channelOffset = 0
        // 每个通道依次读取数据（YUV_420_888的数据顺序是YUV，strip里存储的是行像素）
        for (i in planes.indices) {
            // stride信息：pixelStride是像素点的跨度，对于plane0（亮度）这个值总是1，但对于plane1/plane2（色度通道，UV通道）这个值可能不是1
            // 所以需要跳过"空位"使用，rowStride是一行像素占用的空间，需要跳过"padding"，一般情况下yuv数据的size是w*h*3/2，读取时
            // 会有几种不同的地址变换动作
            //   1、plane0的对齐，即w+x => w*z，z是>w的
            //   2、plane1/2的跳过，即pixelStride!=1，repeat( .[0].UU.[2].UU.[4].UU.[6] ) = (.UU)2
            //   3、plane1/2的对齐，即w/2+x => w/2*z，z是>w/2的
            val buffer = planes[i].buffer ?: return false
            val rowStride = planes[i].rowStride
            val pixelStride = planes[i].pixelStride
            // Chroma planes are subsampled by 2 both ways, so a 640x480 image reads 640x480 luma
            // and then two 320x240 chroma planes.
            val w = if (i == 0) imageWidth else imageWidth / 2
            val h = if (i == 0) imageHeight else imageHeight / 2

            when {
                // Only when the plane is already packed can it be copied in one bulk get.
                pixelStride == 1 && rowStride == w -> {
                    // 无空位且无padding，直接读
                    buffer.get(data, channelOffset, w * h)
                    channelOffset += w * h
                }
                else -> {
                    // 逐行读取，按pixelStride跳过空位，按rowStride跳过padding
                    val rowData = ByteArray(rowStride)
                    // Each row except the last is read as a full rowStride. The buffer may end
                    // before the last row's padding, so that row is read separately and may be
                    // shorter.
                    for (j in 0 until h - 1) {
                        buffer.get(rowData, 0, rowStride)
                        var pixelOffset = 0
                        for (k in 0 until w) {
                            data[channelOffset++] = rowData[pixelOffset]
                            pixelOffset += pixelStride
                        }
                    }

                    // 最后一行的读取注意边界
                    buffer.get(rowData, 0, min(rowStride, buffer.remaining()))
                    var lastIndex = 0
                    for (k in 0 until w) {
                        data[channelOffset++] = rowData[lastIndex]
                        lastIndex += pixelStride
                    }
                }
            }
        }
        return true
    }

    /**
     * Throws for any output format other than NV21 or YV12. It returns false if reading fails or
     * throws, for example when data is too small.
     */
    fun readYuvDataToBuffer(image: Image, format: Int, data: ByteArray): Boolean {
        if (!(format == ImageFormat.NV21 || format == ImageFormat.YV12)) {
            throw IllegalArgumentException("output only support ImageFormat.NV21 and ImageFormat.YV12 for now")
        }
        // 读取出现异常时返回false
        return runCatching {
            readYuvDataToBuffer(image, data)
        }.getOrDefault(false).takeIf { it }?.run {
            // 读取后的数据为[yyyy][uu][vv]，按输出格式重排UV数据

            when (format) {
                ImageFormat.NV21 -> {
                    // [yyyy][uu][vv] => nv21: [yyyy][vuvu]
                    val array = ByteArray(data.size / 3)
                    // For a 640x480 frame, data.size is 460800. U then starts at 460800/6*4 =
                    // 307200, and V starts at 384000.
                    var offsetU = data.size / 6 * 4
                    var offsetV = data.size / 6 * 5
                    // Interleaves the two chroma planes as V then U into the scratch array. The
                    // scratch array is then copied over the chroma region.
                    for (i in 0 until array.size - 1 step 2) {
                        array[i] = data[offsetV++]
                        array[i + 1] = data[offsetU++]
                    }
                    // copy array
                    val off = (data.size / 3) * 2
                    for (i in off until data.size) {
                        data[i] = array[i - off]
                    }
                }
                ImageFormat.YV12 -> {
                    // 交换U、V平面 => yv12: [yyyy][vv][uu]
                    val array = ByteArray(data.size / 6)
                    // Swaps the two 76800-byte chroma blocks through a scratch copy, so V comes
                    // before U.
                    val offsetU = data.size / 6 * 4
                    val offsetV = data.size / 6 * 5
                    System.arraycopy(data, offsetU, array, 0, array.size)
                    System.arraycopy(data, offsetV, data, offsetU, array.size)
                    System.arraycopy(array, 0, data, offsetV, array.size)
                }
            }
            true
        } ?: false
    }

}
