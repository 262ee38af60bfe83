/*
 * Gathers device and app facts for the rest of the SDK: cached identifiers, the app version, the
 * OS platform name and version, hashes of the app's signing certificate, and a sorted parameter
 * string. UUID goes through the DigitalStorage singleton so the value survives restarts. The
 * platform name, read once by reflection, decides which source OS_VERSION is read from. Small
 * helpers check for the main thread or main process and post work to the main looper.
 */
package com.elterix.transit.rta.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import com.elterix.logan.Logan
import com.elterix.transit.rta.Transit
import java.lang.reflect.Method
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Base64
import java.util.Collections

object AppUtils {
    /**
     * Computed on first access and cached afterwards; it can be null when the settings lookup
     * finds no value.
     */
    val ANDROID_ID: String? by lazy {
        Settings.System.getString(
            Transit.context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }
    /**
     * Falls back to an empty string when the package manager, the package info or its version name
     * is null.
     */
    val VERSION: String by lazy {
        Transit.context.packageManager?.getPackageInfo(Transit.context.packageName ?: "", 0)?.versionName ?: ""
    }
    /**
     * Read once when the object is initialized, unlike the lazy properties around it.
     */
    val model = Build.MODEL
    val manufacturer = Build.MANUFACTURER

    // Generated once and kept in storage so it stays the same across launches.
    val UUID: String by lazy {
        // The first access creates DigitalStorage's preferences lazily, so an error while building
        // the encrypted file surfaces here.
        val ds = DigitalStorage.instance
        var value = ds.getDecryptedString("AppUtils_UUID")
        // A blank stored value is treated as missing and replaced, just like null.
        if (value.isNullOrBlank()) {
            value = java.util.UUID.randomUUID().toString()
            ds.putEncryptedString("AppUtils_UUID", value)
        }
        value
    }

    /**
     * Makes a new value on each call and strips the hyphens, so a 36-character UUID becomes 32 hex
     * characters.
     */
    fun generateUuid(): String {
        return java.util.UUID.randomUUID().toString().replace("-", "")
    }

    // Huawei devices report their OS brand through BuildEx; anything else is treated as plain Android.
    private val PLATFORM_NAME: String by lazy {
        try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            // Passing the class as the receiver calls a static method; any failure, such as a
            // missing class or a non-String result, falls through to "ANDROID".
            buildExClass.getMethod("getOsBrand").invoke(buildExClass) as String
        } catch (e: Exception) {
            "ANDROID"
        }
    }

    /**
     * A platform name other than these two gives an empty version string.
     */
    val OS_VERSION: String by lazy {
        when (getPlatformName()) {
            "ANDROID" -> Build.VERSION.RELEASE
            "HARMONY" -> readHarmonyVersionProperty()
            else -> ""
        }
    }

    fun getPlatformName(): String {
        return PLATFORM_NAME
    }

    // Reads the HarmonyOS version from the hidden SystemProperties class via reflection.
    private fun readHarmonyVersionProperty(): String {
        return try {
            val systemClass: Class<*> = Class.forName("android.os.SystemProperties")
            val getMethod: Method? = systemClass.getDeclaredMethod("get", String::class.java)
            val key = "hw_sc.build.platform.version"
            // Any reflection failure is caught below and turned into an empty string.
            getMethod?.invoke(systemClass, key).toString()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The callback is always queued, even when already on the main thread, so it runs later rather
     * than inline.
     */
    fun runOnMainThread(callback: Runnable) {
        val mainThreadHandler = Handler(Looper.getMainLooper())
        mainThreadHandler.post(callback)
    }

    /**
     * Finds this pid's process name and compares it with the package name; if the pid is not in
     * the list, the name stays "" and the result is false.
     */
    fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        var mainProcessName = ""
        val am: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes: MutableList<ActivityManager.RunningAppProcessInfo> = am.runningAppProcesses
        for (rpi in processes) {
            if (rpi.pid == pid) {
                mainProcessName = rpi.processName
            }
        }
        return mainProcessName == context.packageName
    }

    fun isMainThread(): Boolean {
        // A thread without a looper gets null here, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    enum class SignAlgorithmType {
        MD5,
        SHA1,
        SHA256
    }

    /**
     * From API 28 reads the signing certificates, before that the legacy signatures; returns the
     * Base64 digest, e.g. SHA256 gives 32 bytes, which is a 44-character string, and MD5 gives 24
     * characters; returns null if the package or the algorithm is not found.
     */
    @SuppressLint("PackageManagerGetSignatures")
    fun getAppSignatureHash(context: Context, algorithmType: SignAlgorithmType) : String? {
        try {
            val packageName = context.packageName
            val packageManager = context.packageManager
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES)
                packageInfo.signingInfo!!.apkContentsSigners
            } else {
                val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES)
                packageInfo.signatures!!
            }

            // Only the first signer is hashed.
            val cert = signatures[0].toByteArray()

            val algorithm = when (algorithmType) {
                SignAlgorithmType.MD5 -> "MD5"
                SignAlgorithmType.SHA1 -> "SHA-1"
                SignAlgorithmType.SHA256 -> "SHA-256"
            }

            try {
                val md = MessageDigest.getInstance(algorithm)
                md.update(cert)
                val digest = md.digest()
                // Standard Base64 alphabet with padding, not the URL-safe variant.
                return Base64.getEncoder().encodeToString(digest)
            } catch (e: NoSuchAlgorithmException) {
                return null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logan.error(e)
        }
        return null
    }

    /**
     * Keys are sorted and null or blank values skipped, and each pair is prefixed with "&", e.g.
     * {b="2", a="1", c=" "} gives "&a=1&b=2"; an empty map gives "" and a null map gives null.
     */
    fun buildSignString(params: Map<String, String>?): String? {
        if (params == null) return null
        try {
            val contentBuffer = StringBuffer()
            val keys: MutableList<String> = ArrayList(params.keys)
            // Natural String order is case-sensitive, so uppercase keys sort before lowercase
            // ones.
            Collections.sort(keys)
            for (key in keys) {
                val value = params[key]
                if (value != null && !value.isBlank()) {
                    contentBuffer.append("&$key=$value")
                }
            }
            return contentBuffer.toString()
        } catch (e: Exception) {
            Logan.debug("buildSignString has an exception:" + e.message)
            return null
        }
    }
}
