/*
 * Wraps the optional list of labels shown after a scan.
 */
package com.renrato.nova.sdk.model.domain.response

/**
 * 扫码后需要显示的标签信息
 */
class ScanCodeExtraInfo {
    /**
     * 需要显示的标签
     */
    var labels: List<ScanCodeLabelInfo>? = null
        private set
}
