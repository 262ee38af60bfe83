/*
 * Stores strings in an encrypted SharedPreferences file whose master key lives in the Android
 * Keystore, and Base64-encodes values on top of that before writing them. One shared instance
 * comes from the companion's lazy value, and the preferences are built lazily on first use.
 * initPreferences forces that build early and turns security or I/O failures into a
 * TransitException carrying the init error code. Writes go through apply, which is asynchronous,
 * or commit, which is synchronous.
 */
package com.elterix.transit.rta.utils

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.elterix.logan.Logan
import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Base64

class DigitalStorage {
    /**
     * If creation throws, the lazy value stays uninitialized, so the next access tries again.
     */
    private val storedPreferences: SharedPreferences by lazy {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // Key names use deterministic AES-SIV so the same key can be looked up again; values use
        // AES-GCM.
        val sharedPreferences = EncryptedSharedPreferences.create(
            "secret_shared_prefs_file",
            masterKeyAlias,
            Transit.context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        Logan.debug("masterKeyAlias:$masterKeyAlias")

        sharedPreferences
    }

    fun getPreferences(): SharedPreferences {
        return storedPreferences
    }

    /**
     * Other exception types pass through unchanged.
     */
    fun initPreferences() {
        try {
            getPreferences()
        } catch (error: GeneralSecurityException) {
            throw TransitException(
                TransitErrorCode.ERROR_INIT_SDK,
                Transit.context.getString(R.string.transit_sdk_error_init_preferences_create_general_security_exception)
            )
        } catch (error: IOException) {
            throw TransitException(
                TransitErrorCode.ERROR_INIT_SDK,
                Transit.context.getString(R.string.transit_sdk_error_init_preferences_create_io_exception)
            )
        }
    }

    fun putEncryptedString(key: String, value: String) {
        // Empty strings skip Base64, and the read side returns them unchanged, so they round-trip.
        if (value.isEmpty()) {
            getPreferences().edit().putString(key, value).apply()
            return
        }
        // Kotlin's toByteArray uses UTF-8, e.g. "abc" is stored as "YWJj".
        val encryptedValue = Base64.getEncoder().encodeToString(value.toByteArray())
        getPreferences().edit().putString(key, encryptedValue).apply()
    }

    /**
     * Same as putEncryptedString, but commit blocks until the write finishes; its boolean result
     * is ignored.
     */
    fun commitEncryptedString(key: String, value: String) {
        if (value.isEmpty()) {
            getPreferences().edit().putString(key, value).commit()
            return
        }
        val encryptedValue = Base64.getEncoder().encodeToString(value.toByteArray())
        getPreferences().edit().putString(key, encryptedValue).commit()
    }

    fun getDecryptedString(key: String): String? {
        return getDecryptedStringOrDefault(key, null)
    }

    fun getDecryptedStringOrDefault(key: String, defaultValue: String?): String? {
        // The default is used only when the key is absent; a stored empty string is returned as
        // "".
        val encryptedString = getPreferences().getString(key, null) ?: return defaultValue

        return if (encryptedString.isEmpty()) {
            encryptedString
        } else {
            // Throws IllegalArgumentException if the stored text is not valid Base64, e.g. a value
            // written directly through getPreferences.
            String(Base64.getDecoder().decode(encryptedString))
        }
    }

    companion object {
        /**
         * The default lazy is synchronized, so concurrent first calls share one instance.
         */
        private val storage: Lazy<DigitalStorage> = lazy { DigitalStorage() }

        val instance: DigitalStorage
            get() {
                return storage.value
            }
    }
}
