/*
 * Runs a foreground service that mirrors the playback values in its companion fields (title,
 * artist, album, duration, position, playing) into a media session and a media-style notification.
 * Other code writes those fields and calls scheduleNotificationUpdate on the live instance. That
 * call either renders at once, when forced or when the playing flag has changed, or folds repeated
 * calls into a single render 300 ms later. Each render pushes metadata and playback state to the
 * session, builds a notification with previous, play/pause and next actions, and calls
 * startForeground. A failed render clears the cached snapshot and stops the service.
 */
package com.talvazo.melody

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.Rating
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.MediaControllerImplApi21
import android.support.v4.media.session.MediaControllerImplApi29
import android.support.v4.media.session.MediaSessionCallback
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.MediaSessionImplApi21
import android.support.v4.media.session.MediaSessionImplApi28
import android.support.v4.media.session.MediaSessionImplApi29
import android.support.v4.media.session.PlaybackStateApi21
import android.support.v4.media.session.PlaybackStateApi22
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent

import androidx.media.session.MediaButtonReceiver

import mediacompat.ExtrasBundle

import app.mediacontrol.CallbackAdapter

import mediastyle.MediaStyle

import notification.NotificationAction
import notification.NotificationBuilder

import support.ActiveListeners

class MelodyPlaybackService : Service() {
    /**
     * Set at the end of createMediaSession, which onCreate calls. Every render and media button
     * dispatch reads it, so they depend on onCreate having run first.
     */
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Every delayed render is posted here. removeCallbacksAndMessages(null) drops all pending
     * posts at once, so anything else posted to this handler would be dropped too.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * True while a delayed render is queued, so further calls inside the 300 ms window do not
     * queue more.
     */
    @JvmField var renderPending = false
    /**
     * Becomes true only after startForeground succeeds. While it is false, onStartCommand forces
     * an immediate render and showPlaybackNotification skips its duplicate check.
     */
    @JvmField var foregroundStarted = false
    /**
     * Null means nothing has been rendered yet, or the last render failed. Null never equals
     * playing, so the next schedule call renders immediately.
     */
    @JvmField var lastPlaying: Boolean? = null
    /**
     * This field and the four below hold the values from the last successful render, and
     * showPlaybackNotification compares against them to skip renders that would change nothing.
     */
    private var lastTitle = ""
    private var lastArtist = ""
    private var lastAlbum = ""
    private var lastDuration = 0L
    private var lastPosition = 0L

    override fun onCreate() {
        super.onCreate()
        // Registers the instance before anything else, because scheduleNotificationUpdate and
        // renderNotificationSafely do nothing unless instance is this object.
        instance = this

        // Falls back to the app name so the first notification never has an empty title. The
        // fallback applies only when nothing has set a title yet.
        if (title.isEmpty()) {
            title = getString(R.string.app_name)
        }

        // The channel is created before the session and before any notification can be posted on
        // it.
        createNotificationChannelSafely()
        createMediaSession()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Re-registers the instance if onDestroy of an earlier instance has cleared it.
        if (instance == null) {
            instance = this
        }

        if (intent?.action == Intent.ACTION_MEDIA_BUTTON) {
            handleMediaButtonSafely(intent)
        }

        // Forces a render until the service is in the foreground. Later starts go through the
        // normal 300 ms coalescing. START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        scheduleNotificationUpdate(force = !foregroundStarted)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Clears the instance only when it is this object, so a newer instance stays registered.
        if (instance === this) {
            instance = null
        }
        renderPending = false
        // Drops any queued render so none runs after destruction.
        mainHandler.removeCallbacksAndMessages(null)

        // Deactivates and releases the session inside runCatching, so a failure is logged and
        // super.onDestroy still runs.
        runCatching {
            mediaSession.impl.frameworkSession.isActive = false
            val listenerIterator = mediaSession.activeListeners.iterator()
            if (listenerIterator.hasNext()) {
                listenerIterator.next()
                throw ClassCastException()
            }
            mediaSession.release()
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to release media session", throwable)
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun createNotificationChannelSafely() {
        // Notification channels exist only from Android O on, so earlier versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        runCatching {
            // Low importance posts without sound. Public lock-screen visibility and a hidden badge
            // suit a playback control.
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.melody_playback_channel),
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = getString(R.string.melody_playback_channel_description)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(false)
            }
            // A failure here is logged and swallowed, so onCreate goes on to build the session.
            notificationManager.createNotificationChannel(channel)
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to create notification channel", throwable)
        }
    }

    private fun createMediaSession() {
        // Builds the session step by step: an implementation chosen by API level, a media button
        // receiver, a controller for its token, flags, the service callback, and finally
        // activation.
        val session = MediaSessionCompat()
        session.activeListeners = ArrayList()
        if (TextUtils.isEmpty(TAG)) {
            throw IllegalArgumentException("tag must not be null or empty")
        }

        val receiverComponent: ComponentName? = MediaButtonReceiver.getMediaButtonReceiverComponent(this)
        // As the warning says, a null component means no unique registered receiver was found. The
        // session then gets a null media button receiver.
        if (receiverComponent == null) {
            Log.w(
                "MediaSessionCompat",
                "Couldn't find a unique registered media button receiver in the given context.",
            )
        }
        val mediaButtonIntent = if (receiverComponent != null) {
            val buttonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
            buttonIntent.component = receiverComponent
            // From Android S on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is
            // passed there and 0 below that.
            PendingIntent.getBroadcast(
                this,
                0,
                buttonIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0,
            )
        } else {
            null
        }

        // Q and later use the Api29 implementation, P uses Api28, and anything older uses Api21.
        session.impl = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaSessionImplApi29(this)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> MediaSessionImplApi28(this)
            else -> MediaSessionImplApi21(this)
        }
        // Uses the current thread's looper when it has one, otherwise the main looper.
        val callbackHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        session.impl.setCallback(MediaSessionCallback(), callbackHandler)
        session.impl.frameworkSession.setMediaButtonReceiver(mediaButtonIntent)

        val token = session.impl.token
        val controller = ExtrasBundle()
        // A null token throws here. The exception is not caught, so it escapes onCreate.
        if (token == null) {
            throw IllegalArgumentException("sessionToken must not be null")
        }
        // The controller delegate follows the same split: Api29 on Q and later, Api21 otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            controller.delegate = MediaControllerImplApi29(this, token)
        } else {
            controller.delegate = MediaControllerImplApi21(this, token)
        }
        session.controller = controller

        // Largest artwork size, computed once for all sessions.
        if (MediaSessionCompat.maxBitmapSize == 0) {
            // Converts 320 dp to pixels and rounds to nearest. For example, density 3.0 gives 960
            // + 0.5, which becomes 960. Density 2.625 gives 840 + 0.5 = 840.5, which becomes 840.
            MediaSessionCompat.maxBitmapSize = (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                320.0f,
                resources.displayMetrics,
            ) + 0.5f).toInt()
        }

        // Declares that the session handles media buttons and transport controls.
        session.impl.frameworkSession.setFlags(
            MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS,
        )
        // Replaces the first callback with one built from this service. Handler() binds to the
        // calling thread's looper, which is the main thread in onCreate.
        session.impl.setCallback(MediaSessionCallback(this), Handler())
        // The session is activated only after its callback and flags are in place.
        session.impl.frameworkSession.isActive = true

        // The session is stored only when its active listener list is empty. Otherwise
        // ActiveListeners.notifyChanged runs instead.
        val listenerIterator = session.activeListeners.iterator()
        if (!listenerIterator.hasNext()) {
            mediaSession = session
            return
        }
        listenerIterator.next()
        ActiveListeners.notifyChanged()
    }

    @Suppress("DEPRECATION")
    private fun handleMediaButtonSafely(intent: Intent) {
        // Only intents that carry a KeyEvent extra are dispatched. A null event throws, and the
        // failure is logged here instead of reaching onStartCommand.
        runCatching {
            val session = mediaSession
            var event: KeyEvent? = null
            if (Intent.ACTION_MEDIA_BUTTON == intent.action &&
                intent.hasExtra(Intent.EXTRA_KEY_EVENT)
            ) {
                event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                val controller = session.controller
                if (event == null) {
                    throw IllegalArgumentException("KeyEvent may not be null")
                }
                (controller.delegate as MediaControllerImplApi21).frameworkController.dispatchMediaButtonEvent(event)
            }
            event
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to handle media button", throwable)
        }
    }

    fun scheduleNotificationUpdate(force: Boolean) {
        // Calls reaching a stale or destroyed instance are ignored.
        if (instance !== this) return

        // Example: calls at 0, 100 and 250 ms with playing unchanged produce one render at 300 ms.
        // If playing flips at 100 ms, the queued render is cancelled and a render happens at once.
        val shouldForceRender = force || lastPlaying != playing

        if (shouldForceRender) {
            renderPending = false
            mainHandler.removeCallbacksAndMessages(null)
            renderNotificationSafely()
            return
        }

        // A render is already queued and will read the newest field values when it runs.
        if (renderPending) return

        renderPending = true
        mainHandler.postDelayed({
            renderPending = false
            renderNotificationSafely()
        }, 300L)
    }

    private fun renderNotificationSafely() {
        // Also covers a delayed render that fires after another instance has replaced this one.
        if (instance !== this) return

        runCatching {
            showPlaybackNotification()
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to render media notification", throwable)
            // Resetting these makes the next schedule call force a full render instead of matching
            // the stale snapshot.
            foregroundStarted = false
            lastPlaying = null

            runCatching {
                // STOP_FOREGROUND_REMOVE takes the notification down, and stopSelf ends the
                // service.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }.onFailure { stopThrowable ->
                Log.e(TAG, "Failed to stop after render error", stopThrowable)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun showPlaybackNotification() {
        // Album is read once so the comparison, the metadata and the stored snapshot all use the
        // same value.
        val albumValue = album
        // Returns early only when the service is already in the foreground and every displayed
        // value matches the last render.
        if (foregroundStarted &&
            lastPlaying == playing &&
            lastTitle == title &&
            lastArtist == artist &&
            lastAlbum == albumValue &&
            lastDuration == duration &&
            lastPosition == position
        ) {
            return
        }

        val session = mediaSession
        // The wrapped Bundle collects the metadata before it goes into MediaMetadataCompat.
        val metadataBuilder = ExtrasBundle(1)
        val metadataBundle = metadataBuilder.delegate as Bundle
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, title)
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, albumValue)
        val durationValue = duration
        val keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE
        // METADATA_KEYS_TYPE maps keys to type codes, with 0 for long as the conversion below
        // uses. If duration were registered with another type, this throws, and
        // renderNotificationSafely catches it.
        if (keyTypes.containsKey(MediaMetadata.METADATA_KEY_DURATION) &&
            keyTypes.get(MediaMetadata.METADATA_KEY_DURATION) != 0
        ) {
            throw IllegalArgumentException("The android.media.metadata.DURATION key cannot be used to put a long")
        }
        metadataBundle.putLong(MediaMetadata.METADATA_KEY_DURATION, durationValue)
        val metadata = MediaMetadataCompat(metadataBundle)
        val metadataImpl = session.impl
        metadataImpl.metadata = metadata
        val metadataSession: MediaSession = metadataImpl.frameworkSession
        val metadataExtras = metadata.bundle
        // Converts the compat metadata to the framework form once and caches it.
        if (metadata.frameworkMetadata == null) {
            val builder = MediaMetadata.Builder()
            for (key in metadataExtras.keySet()) {
                val type = MediaMetadataCompat.METADATA_KEYS_TYPE.get(key) ?: -1
                when (type) {
                    0 -> builder.putLong(key, metadataExtras.getLong(key, 0L))
                    1 -> builder.putText(key, metadataExtras.getCharSequence(key))
                    2 -> builder.putBitmap(key, metadataExtras.getParcelable<Bitmap>(key))
                    3 -> builder.putRating(key, metadataExtras.getParcelable<Rating>(key))
                    else -> {
                        val value = metadataExtras.get(key)
                        if (value == null || value is CharSequence) {
                            builder.putText(key, value as CharSequence?)
                        } else if (value is Long) {
                            builder.putLong(key, value)
                        } else if (value is Bitmap) {
                            builder.putBitmap(key, value)
                        } else if (value is Rating) {
                            builder.putRating(key, value)
                        }
                    }
                }
            }
            metadata.frameworkMetadata = builder.build()
        }
        metadataSession.setMetadata(metadata.frameworkMetadata)

        val customActionList = ArrayList<PlaybackStateCompat.CustomAction>()
        val playingNow = playing
        // Only playing and paused are reported. A speed of 1 or 0 lets controllers advance the
        // position from updateTime only while playing. For example, position 10000 at time T reads
        // as 15000 at T+5000.
        val stateValue = if (playingNow) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED
        val positionValue = position
        val speed = if (playingNow) 1.0f else 0.0f
        val updateTime = SystemClock.elapsedRealtime()
        // Arguments in order: state, position, buffered position 0, speed, action mask, error code
        // 0, no error message, update time, an empty custom action list, active queue item -1, no
        // extras.
        val stateCompat = PlaybackStateCompat(
            stateValue,
            positionValue,
            0L,
            speed,
            PlaybackState.ACTION_PLAY or
                PlaybackState.ACTION_PAUSE or
                PlaybackState.ACTION_SKIP_TO_NEXT or
                PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                PlaybackState.ACTION_SEEK_TO or
                PlaybackState.ACTION_PLAY_PAUSE,
            0,
            null,
            updateTime,
            customActionList,
            -1L,
            null,
        )
        val stateImpl = session.impl
        stateImpl.playbackState = stateCompat
        // Pushes the new state to every registered controller callback.
        synchronized(stateImpl.lock) {
            var callbackIndex = stateImpl.controllerCallbacks.beginBroadcast() - 1
            while (callbackIndex >= 0) {
                val callback = stateImpl.controllerCallbacks.getBroadcastItem(callbackIndex)
                try {
                    callback.onPlaybackStateChanged(stateCompat)
                } catch (ignored: RemoteException) {
                }
                callbackIndex--
            }
            stateImpl.controllerCallbacks.finishBroadcast()
        }
        val stateFwkSession: MediaSession = stateImpl.frameworkSession
        // The framework state is built from the compat fields and cached on stateCompat.
        // stateCompat is new on every render, so the state is rebuilt each time.
        if (stateCompat.frameworkState == null) {
            val builder = PlaybackStateApi21.createBuilder()
            PlaybackStateApi21.setState(builder, stateCompat.state, stateCompat.position, stateCompat.speed, stateCompat.updateTime)
            PlaybackStateApi21.setBufferedPosition(builder, stateCompat.bufferedPosition)
            PlaybackStateApi21.setActions(builder, stateCompat.actions)
            PlaybackStateApi21.setErrorMessage(builder, stateCompat.errorMessage)
            val customActions = stateCompat.customActions
            val size = customActions.size
            var actionIndex = 0
            while (actionIndex < size) {
                val action = customActions[actionIndex]
                actionIndex++
                val actionBuilder = PlaybackStateApi21.createCustomActionBuilder(action.action, action.name, action.icon)
                PlaybackStateApi21.setExtras(actionBuilder, action.extras)
                PlaybackStateApi21.addCustomAction(builder, PlaybackStateApi21.build(actionBuilder))
            }
            PlaybackStateApi21.setActiveQueueItemId(builder, stateCompat.activeItemId)
            PlaybackStateApi22.setExtras(builder, stateCompat.extras)
            stateCompat.frameworkState = PlaybackStateApi21.build(builder)
        }
        stateFwkSession.setPlaybackState(stateCompat.frameworkState)

        // Starting an activity from a service needs NEW_TASK. SINGLE_TOP with CLEAR_TOP brings
        // back an existing MainActivity rather than stacking a new one.
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
        }
        // IMMUTABLE stops receivers from altering the intent. UPDATE_CURRENT refreshes the extras
        // of an existing PendingIntent with the same request code.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notificationBuilder = NotificationBuilder(this, CHANNEL_ID)
        notificationBuilder.visibility = Notification.VISIBILITY_PUBLIC
        notificationBuilder.notification.icon = android.R.drawable.ic_media_play
        notificationBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(title)
        notificationBuilder.contentText = NotificationBuilder.limitCharSequenceLength(artist)
        notificationBuilder.contentIntent = contentIntent
        // The notification can be dismissed only while paused. ONLY_ALERT_ONCE stops repeated
        // renders from alerting again.
        notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, playing)
        notificationBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true)
        val mediaStyle = MediaStyle()
        mediaStyle.sessionToken = mediaSession.impl.token
        // Indices 0, 1 and 2 refer to the actions in the order they are added below: previous,
        // play/pause, next.
        mediaStyle.compactViewActions = intArrayOf(0, 1, 2)
        notificationBuilder.setStyle(mediaStyle)
        notificationBuilder.actions.add(
            NotificationAction(
                android.R.drawable.ic_media_previous,
                getString(R.string.melody_previous),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_SKIP_TO_PREVIOUS),
            ),
        )
        // The middle action shows pause while playing and play while paused, and sends the
        // matching media button.
        notificationBuilder.actions.add(
            if (playing) {
                NotificationAction(
                    android.R.drawable.ic_media_pause,
                    getString(R.string.melody_pause),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_PAUSE),
                )
            } else {
                NotificationAction(
                    android.R.drawable.ic_media_play,
                    getString(R.string.melody_play),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_PLAY),
                )
            },
        )
        notificationBuilder.actions.add(
            NotificationAction(
                android.R.drawable.ic_media_next,
                getString(R.string.melody_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_SKIP_TO_NEXT),
            ),
        )
        val notification = notificationBuilder.build()

        // From Q on, startForeground is told this is a media playback foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // The snapshot is written only after startForeground returns. An exception anywhere above
        // leaves the previous snapshot unchanged.
        foregroundStarted = true
        lastPlaying = playing
        lastTitle = title
        lastArtist = artist
        lastAlbum = albumValue
        lastDuration = duration
        lastPosition = position
    }

    companion object {
        /**
         * The same id on every render makes startForeground replace the existing notification
         * instead of adding another.
         */
        private const val NOTIFICATION_ID = 3001
        private const val TAG = "MelodyPlayback"
        private const val CHANNEL_ID = "umi_melody"

        /**
         * Set in onCreate and onStartCommand and cleared in onDestroy. Renders and schedule calls
         * act only on the instance stored here.
         */
        @Volatile
        @JvmField
        var instance: MelodyPlaybackService? = null

        @Volatile
        @JvmField
        var player: CallbackAdapter? = null

        /**
         * Written by other code before it calls scheduleNotificationUpdate. Unlike instance and
         * player, this field and the ones below are not volatile.
         */
        @JvmField
        var title: String = ""

        @JvmField
        var artist: String = ""

        @JvmField
        var album: String = ""

        @JvmField
        var duration: Long = 0L

        @JvmField
        var playing: Boolean = false

        @JvmField
        var position: Long = 0L
    }
}
