// Stand-in for the OkGo HTTP library: its cache modes. The stand-in caches nothing.
package com.lzy.okgo.cache

enum class CacheMode { DEFAULT, NO_CACHE, REQUEST_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST }
