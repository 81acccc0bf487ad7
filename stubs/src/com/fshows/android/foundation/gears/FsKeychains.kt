// Stand-in for the unpublished com.fshows.android.foundation keychain: it reads an item from a
// setting on this machine (a Java system property of the item's name) and answers "" when unset.
// No item value is written anywhere in this project.
package com.fshows.android.foundation.gears

object FsKeychains {
    @JvmStatic
    fun getKeychainItemValue(name: String): String = System.getProperty(name).orEmpty()
}
