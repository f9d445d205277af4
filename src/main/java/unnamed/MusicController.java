/*
 * Bridges Android media sessions to a connected band. It tracks which player app is active, keeps
 * a MediaInfo snapshot of its track and playback state, and turns band commands into media key
 * events, transport-control calls or volume steps. init registers a session listener and a
 * callback on the chosen controller. Those callbacks, notification events and onDeviceCommand
 * update activePackage and metadata, then call syncMediaInfo, which debounces sending onto a
 * private HandlerThread. Nothing is sent until a START command sets running, and only while the
 * band is connected.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.app_notification.AppNotificationService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicController {
    /**
     * Steps STREAM_MUSIC by a tenth of its range, at least 1, clamped to 0..max. With max 15 the
     * step is max(1.5, 1) truncated to 1; with max 30 it is 3; with max 5 it is max(0.5, 1) = 1.
     * Flag 0 sets the volume without showing the system volume panel.
     */
    public static void adjustVolume(boolean up) {
        final AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float oneStep = 0.1f;

            int delta = (int) Math.max(oneStep * maxVolume, 1);

            int newVolume = (up ? currentVolume + delta : currentVolume - delta);

            newVolume = Math.min(maxVolume, Math.max(0, newVolume));

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    /**
     * Only Mi Band 4 or later gets media control. getActiveSessions is queried with the
     * AppNotificationService component, so the notification listener must be enabled; if it is
     * not, initialized is cleared so that a later call tries again.
     */
    public void init() {
        if (!MainService.bandManager.isMiBand4OrLater()){
            return;
        }

        Log.d("", "MusicControl.Init");

        if (!AppUtils.isNotificationListenerEnabled(MainService.appContext)) {
            this.initialized = false;
            return;
        }

        if (this.initialized) {
            Log.d("", "MusicControl.Init already init");
            return;
        }

        // Set before the SDK check, so below API 21 init counts as done and later calls return
        // early without registering anything.
        this.initialized = true;

        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        // A copy-on-write list lets the main-thread callback registration add entries while
        // onDeviceCommand iterates, without locking.
        callbacks = new CopyOnWriteArrayList<>();

        registerSessionListener();
        registerActiveController();
    }

    @TargetApi(21)
    public void registerSessionListener() {
        Log.d("", "MusicControl.RegisterMediaController");
        final MediaSessionManager sessionManager = (MediaSessionManager) MainService.appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the sessions listener is added from the main thread, which
        // has a looper to deliver its callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionManager != null) {
                    try {
                        sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                            @Override
                            public void onActiveSessionsChanged(List<MediaController> controllers) {
                                // An empty session list is ignored, so the previously chosen
                                // controller and its metadata stay in place.
                                if (controllers == null || controllers.size() == 0) {
                                    return;
                                }
                                refreshSessions(MusicController.this);
                            }
                        };

                        Log.d("", "addOnActiveSessionsChangedListener");
                        sessionManager.addOnActiveSessionsChangedListener(sessionsListener, new ComponentName(MainService.appContext, AppNotificationService.class));
                    } catch (Exception ex) {
                        // A failure clears initialized so that the next init or START command
                        // tries to register again.
                        initialized = false;
                        AppUtils.logError("MusicControl exception2=" + ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Static entry used by the sessions listener to re-run controller selection on this instance.
     */
    public static void refreshSessions(MusicController controller) {
        controller.registerActiveController();
    }


    /**
     * Chooses the session to follow, refreshes and sends its metadata, then tracks a callback for
     * it. The chosen controller starts as the first active session. The loop then walks the
     * sessions in order and stops at the first one whose package equals activePackage or that is
     * playing. Example: with sessions [A paused, B playing], a null activePackage picks B, while
     * activePackage A picks A, because A is checked first.
     */
    @TargetApi(21)
    public final void registerActiveController() {
        final MediaSessionManager sessionManager = (MediaSessionManager) MainService.appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (sessionManager != null) {
            try {
                List<MediaController> sessions = sessionManager.getActiveSessions(new ComponentName(MainService.appContext, AppNotificationService.class));

                if (sessions.size() == 0) {
                    return;
                }

                mediaController = sessions.get(0);

                for (MediaController ctrl : sessions) {
                    if (activePackage != null && activePackage.equals(ctrl.getPackageName())) {
                        mediaController = ctrl;
                        break;
                    }

                    PlaybackState state = ctrl.getPlaybackState();
                    if (state == null) {
                        continue;
                    }
                    if (state.getState() == PlaybackState.STATE_PLAYING) {
                        mediaController = ctrl;
                        break;
                    }
                }

                activePackage = mediaController.getPackageName();

                // The metadata is sent before the callback exists, so the band gets the current
                // state without waiting for a change event.
                updateMetadata(mediaController);
                syncMediaInfo(false);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Posted to the main looper because registerCallback without a handler delivers
                // updates on the registering thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ControllerCallback equality is by package name, so contains refuses a
                        // second callback for a tracked app even when its MediaController object
                        // is new.
                        ControllerCallback callback = new ControllerCallback(mediaController);
                        if (!callbacks.contains(callback)) {
                            mediaController.registerCallback(callback);
                            callbacks.add(callback);
                        }
                    }
                });
            } catch (Exception ex) {
                AppUtils.logError("MusicControl exception1=" + ex.getMessage());
            }
        }
    }

    /**
     * Creates the snapshot lazily so callers can write its fields without a null check; an
     * existing snapshot is kept.
     */
    public void ensureMetadata() {
        if (metadata == null) {
            metadata = new MediaInfo();
        }
    }

    /**
     * Packages for which this returns true are controlled with media key events,
     * all others through the MediaController transport controls.
     *
     * @param packageName the player's package name
     * @return false for an empty name and for fm.xiami.main, true otherwise
     */
    public final boolean isValidPackage(String packageName) {
        return !TextUtils.equals(packageName, "") && !TextUtils.equals(packageName, "fm.xiami.main");
    }

    public int lastVolume = 0;

    /**
     * Copies title, artist, album and duration from the controller into metadata. With no
     * controller metadata it returns before changing anything, so the previous track info stays.
     * State and position change only when the controller also reports a PlaybackState.
     */
    @TargetApi(21)
    public void updateMetadata(MediaController controller) {
        MediaMetadata mediaMetadata = controller.getMetadata();
        if (mediaMetadata == null) {
            return;
        }

        String title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        String album = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
        long length = mediaMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION);

        ensureMetadata();

        this.metadata.title = title;
        this.metadata.artist = artist;
        this.metadata.album = album;
        this.metadata.duration = length;

        PlaybackState state = controller.getPlaybackState();
        if (state != null){
            this.metadata.state = PairingHelper.PlaybackStatus.fromState(state.getState());
            this.metadata.position = state.getPosition();
        }
    }

    /**
     * Per-controller callback: each event makes its package the active one, refreshes metadata and
     * schedules a sync. Equality by package name lets callbacks.contains and callbacks.remove
     * treat callbacks for the same app as one.
     */
    @TargetApi(21)
    public class ControllerCallback extends MediaController.Callback {
        public MediaController controller;

        public ControllerCallback(MediaController controller) {
            super();
            this.controller = controller;
        }

        public String getPackageName() {
            if (controller == null) {
                return null;
            }
            return controller.getPackageName();
        }

        /**
         * Returns 0 when there is no controller or it reports no playback state.
         */
        public long getPlaybackPosition() {
            if (controller != null && controller.getPlaybackState() != null) {
                return controller.getPlaybackState().getPosition();
            }

            return 0;
        }


        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ControllerCallback)) {
                return false;
            }
            return TextUtils.equals(((ControllerCallback) o).controller.getPackageName(), controller.getPackageName());
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            Log.d("", "MusicControl.OnMetadataChanged");
            // Taking the package here lets a player that changes track or state become the one
            // whose package the play, pause and skip methods use to choose key events or transport
            // controls.
            activePackage = controller.getPackageName();
            updateMetadata(controller);
            syncMediaInfo(false);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            Log.d("", "MusicControl.OnPlaybackStateChanged");
            activePackage = controller.getPackageName();
            updateMetadata(controller);
            syncMediaInfo(false);
        }

        @Override
        public String toString() {
            return controller.getPackageName();
        }

        /**
         * Marks playback STOPPED and stops tracking this callback before the removal check.
         * onNotificationRemoved then does not stop at its PAUSED or BUFFERING test, and can go on
         * to set DISABLE and sync after its delay.
         */
        @Override
        public void onSessionDestroyed() {
            Log.d("", "MusicControl.OnSessionDestroyed");
            ensureMetadata();
            metadata.state = PairingHelper.PlaybackStatus.fromState(PlaybackState.STATE_STOPPED);
            callbacks.remove(this);

            onNotificationRemoved(controller.getPackageName());
        }
    }

    // sends a media key press (down and up) through the AudioManager
    public final void sendKeyCode(int keyCode) {
        // changeAction copies the down event with ACTION_UP and the same times, so the two events
        // form a single press.
        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        dispatchMediaKey(downEvent);
        dispatchMediaKey(KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP));
    }

    /**
     * Exceptions from dispatchMediaKeyEvent are printed and swallowed, so a failed key press does
     * not reach the caller.
     */
    @TargetApi(19)
    public final void dispatchMediaKey(KeyEvent event) {
        final AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                audioManager.dispatchMediaKeyEvent(event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads activePackage of the shared MainService.musicController. If isValidPackage accepts it,
     * a media key is sent. A null package also counts as valid, since TextUtils.equals(null, "")
     * is false, so with no known player a key event is sent. Otherwise, on API 21 and later, the
     * current controller's transport controls are used, and nothing happens without a controller.
     * The pause, next and previous methods below follow the same routing.
     */
    public void startPlayback() {
        if (this.isValidPackage(MainService.musicController.activePackage)){
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) return;

        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
    }

    public final void pausePlayback() {
        if (this.isValidPackage(MainService.musicController.activePackage)){
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_PAUSE);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) return;

        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    public void skipToNext() {
        if (this.isValidPackage(MainService.musicController.activePackage)){
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) return;

        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
        }
    }

    public void skipToPrevious() {
        if (this.isValidPackage(MainService.musicController.activePackage)){
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) return;

        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
        }
    }

    /**
     * Starts a dedicated MusicControl HandlerThread that runs debounced sync jobs and delayed
     * notification-removal checks off the main thread.
     */
    public MusicController() {
        HandlerThread handlerThread = new HandlerThread("MusicControl");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        started = new AtomicBoolean(false);
    }

    /**
     * Every non-null command first goes to dispatchCommand, which has no case for START or STOP.
     * START then forces a fresh init, sets running and started, and sends a snapshot with position
     * 0; the state is NOTIFICATION_DISABLE when the listener is off. STOP only clears running,
     * which turns later syncMediaInfo calls into no-ops. running is set even when init returns
     * early for older bands.
     */
    public void onDeviceCommand(PairingHelper.DeviceCommand command) {
        Log.d("", "MusicControl.OnDeviceCommand command=" + command);
        if (command == null) return;

        this.dispatchCommand(command);

        if (command == PairingHelper.DeviceCommand.START) {
            Log.d("", "MusicControl.OnDeviceCommand Start");
            // Clearing initialized first makes init register again instead of returning at its
            // already-initialized check.
            this.initialized = false;
            this.init();
            this.running = true;
            this.started.set(true);

            this.ensureMetadata();

            if (!AppUtils.isNotificationListenerEnabled(MainService.appContext)) {
                metadata.state = PairingHelper.PlaybackStatus.NOTIFICATION_DISABLE;
            }

            if (callbacks != null && callbacks.size() > 0) {
                for (ControllerCallback controller : callbacks) {
                    if (TextUtils.equals(controller.getPackageName(), activePackage)) {
                        controller.getPlaybackPosition();
                    }
                }
            }

            this.metadata.position = 0;

            this.syncMediaInfo(false);
        } else if (command == PairingHelper.DeviceCommand.STOP) {
            Log.d("", "MusicControl.OnDeviceCommand Stop");
            this.running = false;
        }
    }

    /**
     * Handler on the MusicControl thread. syncMediaInfo clears all of its pending work, so it
     * should carry only jobs that the next sync may drop.
     */
    public Handler handler;

    /**
     * Controller picked by registerActiveController; the play, pause and skip methods send their
     * transport-control calls to it.
     */
    public MediaController mediaController;
    /**
     * Callbacks registered on controllers, at most one per package by ControllerCallback equality;
     * null until init gets past its API level check.
     */
    public List<ControllerCallback> callbacks;
    /**
     * Set true on each START command; nothing in this class resets it.
     */
    public AtomicBoolean started;

    /**
     * Current snapshot of the followed player; null until ensureMetadata creates it, and
     * syncMediaInfo sends nothing while it is null.
     */
    public MediaInfo metadata;
    public MediaInfo lastSentMetadata;

    /**
     * Label of the player taken from its notification: "" when the package lookup fails, null
     * after a removal check disables the player.
     */
    public String activeAppLabel;
    /**
     * Package of the player last seen as active, set by session selection, controller callbacks
     * and notifications; it decides key-event versus transport-control routing.
     */
    public String activePackage;

    /**
     * Debounces sends. removeCallbacksAndMessages(null) cancels everything pending on handler,
     * including a delayed onNotificationRemoved check. A MusicSyncRunnable is then posted after 0
     * ms for volume-only syncs or 50 ms otherwise, so several changes within 50 ms produce one
     * send. Nothing happens below API 21, with no snapshot, before START, or while the band is
     * disconnected.
     */
    public void syncMediaInfo(boolean onlyVolume) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (metadata == null || !running) {
            return;
        }

        BtClient bandManager = MainService.bandManager;
        if (bandManager == null || !bandManager.isConnected()) {
            return;
        }

        Log.d("", "MusicControl.SyncMediaInfo onlyVolume=" + onlyVolume);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new MusicSyncRunnable(this, onlyVolume), onlyVolume ? 0 : 50);
    }

    /**
     * True between START and STOP commands; syncMediaInfo sends only while it is set.
     */
    public boolean running = false;
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    /**
     * True once init has registered, or below API 21 has given up; cleared on START or on
     * registration failure so that init runs again.
     */
    public boolean initialized = false;


    /**
     * Treats the posting app as the active player only while music is playing and only if it has
     * an ACTION_MEDIA_BUTTON receiver, then caches its label. It neither changes metadata nor
     * syncs.
     */
    public void onNotificationPosted(StatusBarNotification sbn) {
        final AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        String packageName = sbn.getPackageName();
        boolean musicActive = audioManager.isMusicActive();

        if (!musicActive){
            return;
        }

        PackageManager pm = MainService.appContext.getPackageManager();
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setPackage(packageName);
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(mediaButtonIntent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return; // non-media app
        }

        activePackage = packageName;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            activeAppLabel = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            activeAppLabel = "";
        }
    }


    /**
     * Decides 500 ms later on handler, using the audio state at that time. If music is active, or
     * the state is PAUSED or BUFFERING, nothing happens. Otherwise, for an app with a media button
     * receiver, tracked callbacks are cleared, the state becomes DISABLE and is synced, and the
     * label is cleared; activePackage keeps its value. A syncMediaInfo call within the 500 ms
     * cancels this check.
     */
    public void onNotificationRemoved(final String packageName) {
        final MusicController musicController = this;

        if (this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    final AudioManager audioManager = (AudioManager) MainService.appContext.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager == null) {
                        return;
                    }
                   musicController.ensureMetadata();

                    PairingHelper.PlaybackStatus state = musicController.metadata.state;
                    boolean musicActive = audioManager.isMusicActive();

                    if (musicActive || state == PairingHelper.PlaybackStatus.PAUSED || state == PairingHelper.PlaybackStatus.BUFFERING) {
                        return;
                    }

                    Log.d("", "notificationRemoved: " + packageName);

                    PackageManager pm = MainService.appContext.getPackageManager();
                    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    mediaButtonIntent.setPackage(packageName);
                    List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(mediaButtonIntent, 0);
                    if (resolveInfos == null || resolveInfos.isEmpty()) {
                        return; // non-media app
                    }

                    if (musicController.callbacks != null) {
                        musicController.callbacks.clear();
                    }

                    musicController.ensureMetadata();
                    musicController.metadata.state = PairingHelper.PlaybackStatus.DISABLE;
                    musicController.syncMediaInfo(false);
                    musicController.activeAppLabel = null;
                }
            }, 500);

        }
    }

    /**
     * Replaces the snapshot with a new empty MediaInfo, discarding all track, state and position
     * values.
     */
    public void reset() {
        metadata = null;
        this.ensureMetadata();
    }

    /**
     * Maps playback and volume commands to their actions; commands without a case, such as START
     * and STOP, do nothing here.
     */
    public void dispatchCommand(PairingHelper.DeviceCommand command) {
        switch (command) {
            case PLAY:
                this.startPlayback();
                break;
            case PAUSE:
                this.pausePlayback();
                break;
            case NEXT:
                this.skipToNext();
                break;
            case PREV:
                this.skipToPrevious();
                break;
            case VOL_UP:
                adjustVolume(true);
                break;
            case VOL_DOWN:
                adjustVolume(false);
                break;
        }
    }
}
