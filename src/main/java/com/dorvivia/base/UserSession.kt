/*
 * Stores the whole User as one Gson JSON string in private preferences and parses it back on every
 * read, so each getter returns a fresh copy, and changes to that copy last only once passed to
 * save.
 */
package com.dorvivia.base

import android.content.Context
import com.google.gson.Gson

/**
 * The signed-in user, kept in private preferences so the session survives a restart.
 */
object UserSession {
    private const val PREFS = "user_session"
    private const val KEY_USER = "user"

    /** The backend address; a run points it elsewhere with -Dapp.baseUrl=... */
    private const val BASE_URL_SETTING = "app.baseUrl"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    private val gson = Gson()

    private val prefs
        get() = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getUser(): User = prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, User::class.java) } ?: User()

    @JvmStatic
    fun getUserInfo(): UserInfo = getUser().let { user -> user.userInfo ?: UserInfo().also { it.uid = user.uid } }

    /**
     * Logged in means only that the stored access token is non-null and non-empty; nothing here
     * checks whether the token is still accepted.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean = !getUser().accessToken.isNullOrEmpty()

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    @JvmStatic
    fun save(user: User) = prefs.edit().putString(KEY_USER, gson.toJson(user)).apply()

    @JvmStatic
    fun clear() = prefs.edit().remove(KEY_USER).apply()

    @JvmStatic
    fun getBaseUrl(): String = System.getProperty(BASE_URL_SETTING) ?: DEFAULT_BASE_URL
}
