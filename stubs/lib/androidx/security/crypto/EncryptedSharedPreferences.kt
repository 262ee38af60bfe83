// Stand-in for androidx.security:security-crypto (not served by the registries here): no Android keystore
// exists off a device, so the preferences are the app's plain SharedPreferences and the master key is an alias only.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences

object MasterKeys {
    const val AES256_GCM_SPEC = "AES256_GCM"

    fun getOrCreate(keySpec: String) = "_androidx_security_master_key_$keySpec"
}

object EncryptedSharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }

    enum class PrefValueEncryptionScheme { AES256_GCM }

    /**
     * Schemes ignored; the library encrypts keys and values.
     */
    @Suppress("UNUSED_PARAMETER")
    fun create(
        fileName: String,
        masterKeyAlias: String,
        context: Context,
        keyScheme: PrefKeyEncryptionScheme,
        valueScheme: PrefValueEncryptionScheme
    ): SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}
