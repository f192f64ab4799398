/*
 * Stores configuration from Dart as Gson JSON strings in the plugin preferences and answers the
 * plugin's checks by reading them back as maps. The enable and set status maps are merged into
 * what is already stored, so each call changes only the profiles it names. processEOCN combines
 * the stored copy map, a minimum gap in minutes and a last time per number to decide whether to
 * start the activity.
 */
package com.dordatix.autoprofile.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.dordatix.autoprofile.PluginUtils
import com.dordatix.autoprofile.autodetectprofilerepository.managers.AutoProfileTuneRepository
import com.dordatix.autoprofile.autoprofiledetection.AutoDetectConstants
import com.dordatix.autoprofile.digitalstarrepository.DigitalStarCopyConstants
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider
import com.google.gson.Gson

/**
 * Stores the configuration Dart sends and answers the plugin's checks from it.
 */
object NativeConnectorHandler {

    private const val KEY_CALL_DIGITAL_STAR_COPY = "app_config_call_digital_star_copy"
    private const val KEY_PROFILE_LIST_IDS = "app_config_profile_list_ids"
    private const val KEY_TUNE_ENABLE_STATUS = "auto_profile_tune_enable_status"
    private const val KEY_TUNE_SET_STATUS = "auto_profile_tune_set_status"
    private const val KEY_MINIMUM_GAP = "digital_star_minimum_gap"
    private const val KEY_LAST_EOCN_PREFIX = "digital_star_last_eocn_"

    private val gson = Gson()

    fun updateAppConfigCallDigitalStarCopy(context: Context, arguments: Any?): Boolean {
        // Whatever arrives is stored as its JSON and replaces the previous value; processEOCN
        // later reads its enabled key.
        return SharedPrefProvider.getInstance(context).writeSharedStringValue(KEY_CALL_DIGITAL_STAR_COPY, gson.toJson(arguments))
    }

    fun updateAppConfigProfileListIds(context: Context, arguments: Any?): Boolean {
        return SharedPrefProvider.getInstance(context).writeSharedStringValue(KEY_PROFILE_LIST_IDS, gson.toJson(arguments))
    }

    fun updateAppConfigProfileListIdsWithMap(context: Context, arguments: MutableMap<*, *>): Boolean {
        // The map variant goes to AutoProfileTuneRepository instead of a key written here, and its
        // result is returned unchanged.
        return AutoProfileTuneRepository(context).saveProfileListIdsWithMap(arguments)
    }

    fun updateAutoProfileTuneEnableStatus(context: Context, arguments: MutableMap<*, *>): Boolean {
        return updateStatus(context, KEY_TUNE_ENABLE_STATUS, arguments)
    }

    fun updateAutoProfileTuneSetStatus(context: Context, arguments: MutableMap<*, *>): Boolean {
        return updateStatus(context, KEY_TUNE_SET_STATUS, arguments)
    }

    /** Each profile keeps its status until Dart sends that profile again. */
    private fun updateStatus(context: Context, key: String, arguments: Map<*, *>): Boolean {
        // Copies the stored map, or an empty one on first use, then lays the new entries over it;
        // e.g. stored {low_battery=true, roaming=true} plus {roaming=false} saves
        // {low_battery=true, roaming=false}.
        val statuses = HashMap<Any?, Any?>(readMap(context, key) ?: emptyMap<Any?, Any?>())
        statuses.putAll(arguments)
        return SharedPrefProvider.getInstance(context).writeSharedStringValue(key, gson.toJson(statuses))
    }

    /** True when the stored enable status has true for the profile key. */
    fun isAutoProfileEnabled(context: Context, key: String): Boolean {
        // Compares with true rather than casting, so a missing map, a missing key or a non-boolean
        // value all answer false.
        return readMap(context, KEY_TUNE_ENABLE_STATUS)?.get(key) == true
    }

    /** True when the profile of the state is enabled. */
    fun isResponseAllowed(
        context: Context,
        state: AppConstants.AutoProfileState,
        status: AppConstants.AutoProfileStatus,
    ): Boolean {
        // The when must cover every AutoProfileState, so a new state does not compile until it
        // maps to a profile; status does not affect the result.
        val profile =
            when (state) {
                AppConstants.AutoProfileState.SILENT -> AutoDetectConstants.PROFILE_TUNES.SILENT
                AppConstants.AutoProfileState.LOW_BATTERY -> AutoDetectConstants.PROFILE_TUNES.LOWBATTERY
                AppConstants.AutoProfileState.ROAMING -> AutoDetectConstants.PROFILE_TUNES.ROAMING
                AppConstants.AutoProfileState.MEETING -> AutoDetectConstants.PROFILE_TUNES.MEETING
            }
        return isAutoProfileEnabled(context, profile.value())
    }

    fun resetAllData(context: Context): Boolean {
        // Clears every key in the file, including last call times and the minimum gap, so later
        // checks fall back to their defaults.
        SharedPrefProvider.getInstance(context).clearAll()
        return true
    }

    /**
     * At the end of a call, opens the launcher activity with the call's details when the digital
     * star copy is enabled and the minimum gap since the last one for this number has passed.
     */
    fun processEOCN(context: Context, number: String, callType: String) {
        val prefs = SharedPrefProvider.getInstance(context)
        if (readMap(context, KEY_CALL_DIGITAL_STAR_COPY)?.get("enabled") != true) {
            return
        }
        val now = System.currentTimeMillis()
        // Converts minutes to milliseconds, e.g. 30 gives 1,800,000; an unset gap reads 0, so
        // every call passes.
        val minimumGapMillis = prefs.readSharedIntValue(KEY_MINIMUM_GAP, 0) * 60_000L
        val lastTime = prefs.readSharedLongValue(KEY_LAST_EOCN_PREFIX + number, 0L)
        // A number never seen reads 0, so its first call passes; a later call inside the gap
        // returns without updating the stored time.
        if (now - lastTime < minimumGapMillis) {
            return
        }
        // The time is stored before the activity starts, so the gap counts from this call even if
        // starting the activity throws.
        prefs.writeSharedLongValue(KEY_LAST_EOCN_PREFIX + number, now)

        val intent = Intent(context, PluginUtils.getMainActivityClass(context))
        intent.action = "action_eocn_detected"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (callType == DigitalStarCopyConstants.CALL_TYPE_INCOMING) {
            intent.putExtra("caller_msisdn", number)
        } else {
            intent.putExtra("called_msisdn", number)
        }
        intent.putExtra("call_type", callType)
        val contactName = findContactName(context, number)
        if (contactName != null) {
            intent.putExtra("contact_name", contactName)
        }
        context.startActivity(intent)
    }

    private fun readMap(context: Context, key: String): Map<*, *>? {
        // A missing key gives null without parsing, which callers treat as disabled or empty.
        val json = SharedPrefProvider.getInstance(context).readSharedStringValue(key) ?: return null
        return gson.fromJson(json, Map::class.java)
    }

    /** The contact's display name for the number, or null (also without READ_CONTACTS). */
    private fun findContactName(context: Context, number: String): String? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        // Any failure during the lookup is printed and yields null, so processEOCN still starts
        // the activity, just without contact_name.
        return try {
            // The number is URL-encoded into the phone lookup filter path, and only the first
            // matching row's display name is used.
            val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
            context.contentResolver
                .query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
