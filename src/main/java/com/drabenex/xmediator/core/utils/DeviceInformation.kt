/*
 * Derives a device identifier by MD5-hashing the Android ID and returning it as uppercase hex, or
 * an empty string when no ID is available.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DeviceInformation(private val context: Context) {

    fun getDeviceId(): String {
        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // TextUtils.isEmpty covers both null and empty, so either yields "" rather than a hash.
        return if (TextUtils.isEmpty(androidId)) "" else androidId.md5().uppercase()
    }

    private fun String.md5(): String = try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(toByteArray())
        val messageDigest = digest.digest()
        val hexString = StringBuilder()
        for (byte in messageDigest) {
            // Masking with 0xFF maps negative bytes to 0..255, e.g. -1 becomes ff; the padding
            // loop keeps two digits, e.g. 10 becomes 0a.
            var h = Integer.toHexString(0xFF and byte.toInt())
            while (h.length < 2) h = "0$h"
            hexString.append(h)
        }
        hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        // If MD5 is unavailable, the result is "", which uppercases to "".
        e.printStackTrace()
        ""
    }
}
