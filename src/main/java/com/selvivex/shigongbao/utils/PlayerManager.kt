/*
 * Starts PlayerService with an audio URL through a lazily created, process-wide singleton. One
 * Intent is reused across calls, so each call overwrites its voiceUrl extra before starting the
 * service again.
 */
package com.selvivex.shigongbao.utils

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.selvivex.shigongbao.App
import com.selvivex.shigongbao.service.PlayerService

class PlayerManager {

    private var intent: Intent? = null

    fun play(sourceUrl: String) {
        if (intent == null)
            intent = Intent(App.appContext, PlayerService::class.java)
        intent?.putExtra("voiceUrl", sourceUrl)
        // The service is started from whatever activity ActivityUtils reports as topmost.
        ActivityUtils.getTopActivity().startService(intent)
    }

    companion object {
        @Volatile
        private var instance: PlayerManager? = null

        @get:JvmName("defaultInstance") val default get() = getDefault()

        fun getDefault(): PlayerManager? {
            // Double-checked locking: the volatile field lets the unlocked first check see a fully
            // built instance, and the lock stops two threads from creating separate ones.
            if (instance == null) {
                synchronized(PlayerManager::class.java) {
                    if (instance == null)
                        instance = PlayerManager()
                }
            }
            return instance
        }
    }
}
