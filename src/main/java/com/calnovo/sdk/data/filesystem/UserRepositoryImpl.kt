/*
 * Each getter and setter goes straight to SharedPreferences. Writes use apply(), so they return
 * before the disk write but show up in reads at once. The id keys and the setting keys share this
 * one preferences file.
 */
package com.calnovo.sdk.data.filesystem

import android.content.SharedPreferences
import com.calnovo.sdk.domain.repository.UserRepository

/**
 * The SDK's user and settings, kept in its own preferences file.
 */
class UserRepositoryImpl(private val preferences: SharedPreferences) : UserRepository {

    /**
     * With user 0 and guest 7, this returns 7; with user 5 it returns 5; with neither stored it
     * returns 0.
     */
    override fun getUserId(): Long = preferences.getLong(USER_ID, 0).takeIf { it > 0 } ?: preferences.getLong(GUEST_ID, 0)

    override fun setUserId(userId: Long) = preferences.edit().putLong(USER_ID, userId).apply()

    override fun setGuestId(guestId: Long) = preferences.edit().putLong(GUEST_ID, guestId).apply()

    override fun getProjectId() = preferences.getInt(PROJECT_ID, 0)

    override fun setProjectId(projectId: Int) = preferences.edit().putInt(PROJECT_ID, projectId).apply()

    override fun getCydenexId() = preferences.getInt(CYDENEX_ID, 0)

    override fun setCydenexId(cydenexId: Int) = preferences.edit().putInt(CYDENEX_ID, cydenexId).apply()

    override fun getAccessToken(): String? = preferences.getString(ACCESS_TOKEN, null)

    /**
     * A null token removes the key, so the getter returns null again.
     */
    override fun setAccessToken(token: String?) = preferences.edit().putString(ACCESS_TOKEN, token).apply()

    override fun getSetting(key: String, default: Boolean) = preferences.getBoolean(key, default)

    override fun setSetting(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    private companion object {
        const val USER_ID = "user_id"
        const val GUEST_ID = "guest_id"
        const val PROJECT_ID = "project_id"
        const val CYDENEX_ID = "cydenex_id"
        const val ACCESS_TOKEN = "access_token"
    }
}
