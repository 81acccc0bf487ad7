/*
 * Store name of a reply; the private setter leaves filling it to deserialisation.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep

@Keep
class DouyinScanCodeStoreResponse {
    /**
     * 门店名称
     */
    var storeName: String? = null
        private set
}
