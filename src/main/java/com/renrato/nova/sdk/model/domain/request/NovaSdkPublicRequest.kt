/*
 * Base for SDK request bodies; every field is read from globalSdkConfig at construction, so later
 * config changes don't reach existing requests.
 */
package com.renrato.nova.sdk.model.domain.request

import androidx.annotation.Keep
import com.renrato.nova.sdk.globalSdkConfig

@Keep
open class NovaSdkPublicRequest constructor(lite:Boolean = false) {
    var appId:String = globalSdkConfig.appId
    var thirdUid:String = globalSdkConfig.thirdUid
    var thirdStoreId:String = globalSdkConfig.thirdStoreId        //第三方门店id
    var poiId:String = globalSdkConfig.poiId
    /**
     * With lite set, this and both operator fields stay null.
     */
    var thirdStoreName:String? = if (lite) null else globalSdkConfig.thirdStoreName //门店名
    val thirdOperatorId:String? = if (lite) null else globalSdkConfig.thirdOperatorId
    val thirdOperatorName:String? = if (lite) null else globalSdkConfig.thirdOperatorName
}
