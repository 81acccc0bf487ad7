// Stand-in for the OkGo HTTP library: the cache mode the SDK sets. The stand-in caches nothing.
package com.lzy.okgo.cache

/**
 * Only NO_CACHE exists here, while OkGo's enum has more modes.
 */
enum class CacheMode { NO_CACHE }
