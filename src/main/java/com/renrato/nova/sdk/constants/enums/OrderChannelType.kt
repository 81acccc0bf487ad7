package com.renrato.nova.sdk.constants.enums

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.renrato.nova.sdk.R

/**
 * 记录：渠道分类
 */
@Keep
enum class OrderChannelType(
    val channelName: String,
    @DrawableRes val channelLogo: Int,
    val channelTypeCode: Int,
    val channelType: String,
) {
    //全部
    All(
        "全部平台",
        -1,
        -1,
        ""
    ),

    //未知
    UnKnown(
        "未知",
        -1,
        0,
        ""
    ),

    // 扫码：抖音核销
    DouyinOpenLoop(
        "抖音",
        R.mipmap.ic_ticket_logo,
        1,
        "TIKTOK"
    ),

    // 扫码：口碑核销
    Amap(
        "高德",
        -1,
        2,
        "KOUBEI"
    ),

    // 扫码：抖音闭环核销
    DouyinClosedLoop(
        "抖音",
        R.mipmap.ic_ticket_logo,
        3,
        ""
    ),

    // 扫码：支付宝核销
    Alipay(
        "支付宝",
        R.mipmap.ic_alipay_logo,
        4,
        "ALIPAY"
    ),
    // 卡包核销商圈卡
    FubeiQyk(
        "商圈卡",
        R.mipmap.ic_guang_logo,
        5,
        ""
    ),

    //美团核销
    MeiTuan(
        "美团",
        -1,
        6,
        "MEITUAN"
    ),
}
