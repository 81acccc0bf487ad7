/*
 * Reads globalSdkConfig on every call, so it follows any later init.
 */
package config

import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.globalSdkConfig

object SdkConfigHolder {
    fun obtainConfig(): NovaSdkConfig = globalSdkConfig
}
