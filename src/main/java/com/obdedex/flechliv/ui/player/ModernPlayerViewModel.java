/*
 * Wraps one ExoPlayer for a full-screen player driven by gestures rather than on-screen controls.
 * The constructor reads the audio stream limits and saved brightness, and onStart must come next:
 * it reads the launch Bundle, builds the player with custom buffering and track-selection rules,
 * attaches it to a controller-less PlayerView and prepares a source chosen by videoType.
 * Player.Listener callbacks and a one-second main-thread poll push state into paired
 * ObservableBoolean and LiveData fields, and fill the quality list once. Gesture and control
 * methods change stream volume, window brightness, position, speed and track limits, saving
 * choices through PrefManager, and onDestroy releases the player and the handler.
 */
package com.obdedex.flechliv.ui.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.obdedex.flechliv.Provider.PrefManager;
import com.obdedex.flechliv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewModel pour le lecteur vidéo moderne
 * Gère les gestes tactiles (volume, luminosité, seek) sans les contrôles ExoPlayer
 */
public class ModernPlayerViewModel extends BaseObservable implements Player.Listener {

    private static final String TAG = "ModernPlayerViewModel";

    // Player components
    public ExoPlayer mExoPlayer;
    /**
     * Created in initializePlayer; changeVideoQuality rewrites its parameters and
     * detectAvailableQualities reads its mapped track info, so both need onStart to have run.
     */
    private DefaultTrackSelector mTrackSelector;
    private PlayerView mPlayerView;
    private DefaultBandwidthMeter bandwidthMeter;
    private Activity mActivity;
    /**
     * Application context used for the player, audio service and preferences; the Activity itself
     * is only needed for the window brightness in setBrightness.
     */
    private Context mContext;

    // State management - utilisation d'ObservableField pour data binding
    private ObservableBoolean isLoading = new ObservableBoolean(false);
    private ObservableBoolean isPlaying = new ObservableBoolean(false);
    private ObservableBoolean isBuffering = new ObservableBoolean(false);
    private ObservableBoolean hasError = new ObservableBoolean(false);
    /**
     * Written only by toggleGestureControls; the gesture handlers read the plain boolean
     * isGestureControlsEnabled instead.
     */
    private ObservableBoolean isGestureEnabled = new ObservableBoolean(true);

    // MutableLiveData pour les callbacks et observations externes
    public MutableLiveData<Boolean> isLoadingLiveData = new MutableLiveData<>(false);
    /**
     * Written with setValue, which LiveData allows only on the main thread; the progress Runnable
     * is posted to the main looper for that reason.
     */
    public MutableLiveData<Boolean> hasErrorLiveData = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> isBufferingLiveData = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> isPlayingLiveData = new MutableLiveData<>(false);

    // Player info
    public MutableLiveData<String> currentPosition = new MutableLiveData<>("00:00");
    /**
     * Formatted by formatTime and refreshed once per second by updateProgressInfo.
     */
    public MutableLiveData<String> duration = new MutableLiveData<>("00:00");
    public MutableLiveData<Integer> bufferPercentage = new MutableLiveData<>(0);
    /**
     * Updated by changePlaybackSpeed and saved again in onDestroy.
     */
    public MutableLiveData<Float> playbackSpeed = new MutableLiveData<>(1.0f);
    public MutableLiveData<String> videoQuality = new MutableLiveData<>("Auto");

    // Volume and brightness - synchronisation avec SharedPreferences
    public MutableLiveData<Integer> volumeLevel = new MutableLiveData<>(50);
    /**
     * Percent values 0 to 100 for display: volume is currentVolume*100/maxVolume and brightness is
     * (int)(currentBrightness*100); for example 7 of 15 steps shows 46.
     */
    public MutableLiveData<Integer> brightnessLevel = new MutableLiveData<>(50);

    // Quality selection
    public MutableLiveData<List<VideoQuality>> availableQualities = new MutableLiveData<>(new ArrayList<>());
    private String currentQuality = "Auto";
    /**
     * Empty until the first detection; that emptiness is the one-time guard checked by
     * updateProgressInfo and onPlaybackStateChanged, and findQualityByName searches this list.
     */
    private List<VideoQuality> detectedQualities = new ArrayList<>();

    // Playback data
    private String videoType;
    private String mUrl;
    private String videoImage;
    /**
     * Parsed in prepareMediaSource as a pipe-separated list of "Name: value" request headers
     * rather than sent as one header.
     */
    private String referer;
    /**
     * When empty, prepareMediaSource falls back to a user agent built by ExoPlayer's Util.
     */
    private String userAgent;
    private String videoTitle;
    private String videoSubTitle;
    private boolean isLive = false;
    /**
     * Set from outside through setIsInProgress and cleared when playback reaches STATE_ENDED.
     */
    private boolean isInProgress = false;

    // Update handlers
    private Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * Gate for the polling loop: the Runnable reposts itself only while this is true, and
     * startProgressUpdates posts only when it is false, which prevents two chains running at once.
     */
    private boolean progressUpdatesActive = false;

    // Gesture controls - synchronisation avec Activity
    public boolean isGestureControlsEnabled = true;
    /**
     * Window brightness as a fraction; gestures and steps keep it between 0.01 and 1.0, while the
     * saved preference is applied as stored.
     */
    public float currentBrightness = 0.5f;
    /**
     * Counted in STREAM_MUSIC steps, not percent; the initial 50 is replaced in
     * initializeAudioManager whenever an AudioManager is available.
     */
    public int currentVolume = 50;
    public int maxVolume = 100;

    // Audio manager pour le volume système
    public AudioManager audioManager;

    // Available speeds
    private float[] availableSpeeds = {0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f};
    /**
     * Index into availableSpeeds, where 3 is 1.0f; it only changes when changePlaybackSpeed
     * receives a value that equals an entry exactly.
     */
    private int currentSpeedIndex = 3; // 1.0f par défaut

    // Buffer configuration constants
    private static final int MIN_BUFFER_MS = 2000;
    /**
     * Passed to DefaultLoadControl in the order min, max, for-playback, after-rebuffer: playback
     * starts once 1 s is buffered (2 s after a stall) and loading keeps between 2 s and 30 s
     * ahead, with time limits taking priority over the byte target.
     */
    private static final int MAX_BUFFER_MS = 30000;
    private static final int BUFFER_FOR_PLAYBACK_MS = 1000;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2000;

    private PrefManager prefManager;

    /**
     * The order matters: the audio manager is set up before anything reads maxVolume, and
     * loadUserPreferences runs last because setBrightness writes to the Activity window stored on
     * the line above.
     */
    public ModernPlayerViewModel(Activity activity) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.prefManager = new PrefManager(mContext);

        initializeAudioManager();
        initializeProgressHandler();
        loadUserPreferences();
    }

    private void initializeAudioManager() {
        // The application context is enough for the audio service; without it, volume gestures
        // become no-ops because handleVolumeGesture checks for null.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Validation des valeurs pour éviter les crashes
            if (maxVolume <= 0) maxVolume = 15; // Valeur par défaut
            // Fallbacks keep the later division by maxVolume defined; for example a max of 0
            // becomes 15 and a negative current volume then becomes 7.
            if (currentVolume < 0) currentVolume = maxVolume / 2;

            // Integer percent, so 10 of 15 steps gives 66.
            volumeLevel.setValue((currentVolume * 100) / maxVolume);
            Log.d(TAG, "Audio manager initialized. Max: " + maxVolume + ", Current: " + currentVolume);
        } else {
            Log.e(TAG, "AudioManager is null!");
        }
    }

    private void initializeProgressHandler() {
        progressHandler = new Handler(Looper.getMainLooper());
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgressInfo();
                // Reschedules every 1000 ms only while the flag is set and a player exists, so the
                // chain ends by itself once the player is released and nulled.
                if (mExoPlayer != null && progressUpdatesActive) {
                    progressHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    private void loadUserPreferences() {
        // Charger les préférences utilisateur
        currentBrightness = prefManager.getFloat("brightness", 0.5f);
        isGestureControlsEnabled = prefManager.getBoolean("gesture_controls", true);

        // Appliquer la luminosité immédiatement
        setBrightness(currentBrightness);
        brightnessLevel.setValue((int)(currentBrightness * 100));
    }

    /**
     * Initialize player with bundle data
     */
    public void onStart(PlayerView playerView, Bundle bundle) {
        // Bundle data must be read before the player is built and the source prepared; passing 0
        // means no seek, since only positive positions are applied.
        this.mPlayerView = playerView;
        extractBundleData(bundle);
        initializePlayer();
        configurePlayerView();
        prepareMediaSource(0L);
    }

    /**
     * With a null bundle every field stays null, and prepareMediaSource then stops at the
     * empty-URL check before videoType is read.
     */
    private void extractBundleData(Bundle bundle) {
        if (bundle != null) {
            mUrl = bundle.getString("videoUrl");
            isLive = bundle.getBoolean("isLive", false);
            // Defaults to "mp4", which createOptimizedVideoSource maps to a progressive source.
            videoType = bundle.getString("videoType", "mp4");
            videoTitle = bundle.getString("videoTitle", "Unknown");
            videoSubTitle = bundle.getString("videoSubTitle", "");
            videoImage = bundle.getString("videoImage", "");
            referer = bundle.getString("referer", "");
            // This key is all lowercase, unlike the camel-case keys above.
            userAgent = bundle.getString("useragent", "");
        }
    }

    /**
     * The bandwidth meter starts adaptive selection from a 1 Mbit/s estimate until real transfer
     * samples come in.
     */
    private void initializePlayer() {
        // Create bandwidth meter
        bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext)
                .setInitialBitrateEstimate(1000000L)
                .setSlidingWindowMaxWeight(2000)
                .build();

        // Create track selector without quality restrictions initially
        mTrackSelector = new DefaultTrackSelector(mContext);
        // Parameters are set on the selector before it is handed to the player builder, so the
        // first track choice already uses them.
        configureTrackSelector();

        // Create load control for optimized buffering
        LoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        BUFFER_FOR_PLAYBACK_MS,
                        BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                )
                .setTargetBufferBytes(-1) // Auto target buffer
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(5000, true) // Garde 5s en arrière
                .build();

        // Create player
        mExoPlayer = new ExoPlayer.Builder(mContext)
                .setTrackSelector(mTrackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build();

        // Routes playback state, isPlaying and error callbacks into the set*State helpers;
        // stopAndReleasePlayer removes this listener again before release.
        mExoPlayer.addListener(this);

        // Keep player resources allocated while paused
        mExoPlayer.setForegroundMode(true);
    }

    /**
     * Lifts every size and bitrate cap so the adaptive selection is limited only by the bandwidth
     * meter; changeVideoQuality later narrows these limits.
     */
    private void configureTrackSelector() {
        // Permettre la sélection automatique de qualité
        DefaultTrackSelector.Parameters.Builder parametersBuilder = mTrackSelector.buildUponParameters();
        
        // Permettre toutes les qualités initialement
        parametersBuilder.setMaxVideoBitrate(Integer.MAX_VALUE);
        parametersBuilder.setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
        parametersBuilder.setMaxAudioBitrate(Integer.MAX_VALUE);
        
        // Configuration pour la sélection manuelle de qualité
        parametersBuilder.setForceLowestBitrate(false);
        // Neither the lowest nor the highest bitrate is forced; tunneling is off and adaptation
        // stays within tracks that share MIME type, sample rate and channel count.
        parametersBuilder.setForceHighestSupportedBitrate(false);
        parametersBuilder.setTunnelingEnabled(false);
        parametersBuilder.setAllowVideoMixedMimeTypeAdaptiveness(false);
        parametersBuilder.setAllowAudioMixedMimeTypeAdaptiveness(false);
        parametersBuilder.setAllowAudioMixedSampleRateAdaptiveness(false);
        parametersBuilder.setAllowAudioMixedChannelCountAdaptiveness(false);
        
        mTrackSelector.setParameters(parametersBuilder.build());
    }

    /**
     * Configure la PlayerView sans les contrôles ExoPlayer
     */
    private void configurePlayerView() {
        // With the controller, clicks and focus all disabled, the view only renders, and every
        // user action must come through the gesture and control methods of this class.
        mPlayerView.setPlayer(mExoPlayer);

        // Désactiver les contrôles ExoPlayer
        mPlayerView.setUseController(false);

        // Désactiver clic et focus
        mPlayerView.setClickable(false);
        mPlayerView.setFocusable(false);

        // Adapter la vidéo à la vue en conservant le ratio
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // Fond noir derrière la surface
        mPlayerView.setShutterBackgroundColor(Color.BLACK);

        Log.d(TAG, "Player view configured without any controls");
    }

    /**
     * resumeWindow is a position in milliseconds; only values above 0 cause a seek. Each call
     * builds a new data source factory and replaces the player's source, and it needs the player
     * created by onStart.
     */
    public void prepareMediaSource(long resumeWindow) {
        Log.d(TAG, "SerieActivityyy "+mUrl);
        Log.d(TAG, "SerieActivityyy "+referer);
        Log.d(TAG, "SerieActivityyy "+userAgent);
        // An empty URL raises the error flag without touching the player.
        if (mUrl == null || mUrl.isEmpty()) {
            Log.e(TAG, "URL is null or empty");
            setErrorState(true);
            return;
        }

        Log.d(TAG, "Preparing media source: " + mUrl);
        // Cleared later by the READY or IDLE callback or by onPlayerError.
        setLoadingState(true);

        // Configuration User-Agent
        String finalUserAgent;
        // A user agent from the bundle wins; otherwise the fallback is built from the app context
        // and the label passed here.
        if (userAgent != null && !userAgent.isEmpty()) {
            finalUserAgent = userAgent;
        } else {
            finalUserAgent = Util.getUserAgent(mContext, "ModernPlayer2025");
        }

        // Optimized HTTP DataSource Factory
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(finalUserAgent)
                .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
                .setAllowCrossProtocolRedirects(true)
                .setKeepPostFor302Redirects(true);

        // Custom headers given as "Name: value|Name: value"
        if (referer != null && !referer.isEmpty()) {
            // Example: "A: b|C: d:e|junk" splits on '|' into three parts; the split with limit 2
            // keeps "d:e" whole, so A maps to b, C maps to d:e, and "junk" is dropped because it
            // has no colon.
            Map<String, String> headers = new HashMap<>();

            String[] headerParts = referer.split("\\|");

            for (String headerPart : headerParts) {
                headerPart = headerPart.trim();

                // Parts with no colon, an empty name or an empty value are skipped; a repeated
                // name overwrites the earlier value in the HashMap.
                if (headerPart.contains(":")) {
                    String[] keyValue = headerPart.split(":", 2);
                    if (keyValue.length == 2) {
                        String key = keyValue[0].trim();
                        String value = keyValue[1].trim();

                        if (!key.isEmpty() && !value.isEmpty()) {
                            headers.put(key, value);
                            Log.d(TAG, "Added header: " + key + " = " + value);
                        }
                    }
                }
            }

            // Request properties are applied only when at least one valid header was found.
            if (!headers.isEmpty()) {
                httpDataSourceFactory.setDefaultRequestProperties(headers);
            }
        }

        // Create media item with optimized settings
        Uri videoUri = Uri.parse(mUrl);
        // The same factory, carrying the user agent, timeouts, cross-protocol redirects and any
        // headers, feeds whichever source type is chosen.
        MediaSource mediaSource = createOptimizedVideoSource(videoUri, httpDataSourceFactory);

        // Prepare player
        mExoPlayer.setMediaSource(mediaSource);
        // Seeking right after prepare is allowed; the position is applied before the first frame
        // is rendered.
        mExoPlayer.prepare();

        // Resume position if needed
        if (resumeWindow > 0) {
            mExoPlayer.seekTo(resumeWindow);
        }

        // Autoplay starts as soon as enough is buffered; polling starts now so position and buffer
        // values update during the initial buffering.
        mExoPlayer.setPlayWhenReady(true);
        startProgressUpdates();
    }

    /**
     * The switch lowercases videoType, so "M3U8" and "hls" both select HLS and "dash" selects
     * DASH; any other string, including unknown ones, falls to the progressive source.
     */
    private MediaSource createOptimizedVideoSource(Uri videoUri, DefaultHttpDataSource.Factory dataSourceFactory) {
        MediaItem mediaItem = MediaItem.fromUri(videoUri);

        switch (videoType.toLowerCase()) {
            case "hls":
            case "m3u8":
                // Chunkless preparation builds the track list from the playlist data without first
                // downloading media segments.
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(mediaItem);

            case "dash":
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mediaItem);

            case "mp4":
            case "mkv":
            case "webm":
            case "avi":
            default:
                // The progressive loader checks whether to keep loading after each 1 MiB read.
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setContinueLoadingCheckIntervalBytes(1024 * 1024)
                        .createMediaSource(mediaItem);
        }
    }

    /**
     * Updates the bindable flag and its LiveData together; because of setValue it must run on the
     * main thread.
     */
    private void setLoadingState(boolean loading) {
        isLoading.set(loading);
        isLoadingLiveData.setValue(loading);
        Log.d(TAG, "Loading state set to: " + loading);
    }

    /**
     * The player stays allocated and can be prepared again; stop moves it to IDLE, whose callback
     * clears the loading and buffering flags.
     */
    public void stopPlayer() {
        if (mExoPlayer != null) {
            Log.d(TAG, "Stopping player");

            // Arrêter complètement la lecture
            mExoPlayer.stop();
            mExoPlayer.setPlayWhenReady(false);

            // Mettre à jour l'état
            setPlayingState(false);

            // ARRÊTER les mises à jour
            stopProgressUpdates();
        }
    }

    /**
     * Polling stops first, then the player is stopped, detached, released and nulled, so every
     * null-guarded method becomes a no-op and isPlayerActive returns false. The four flags are
     * reset even if release threw.
     */
    public void stopAndReleasePlayer() {
        Log.d(TAG, "Stopping and releasing player completely");

        // Arrêter les mises à jour
        stopProgressUpdates();

        if (mExoPlayer != null) {
            try {
                // Arrêter la lecture
                mExoPlayer.stop();
                mExoPlayer.setPlayWhenReady(false);

                // Nettoyer le player
                mExoPlayer.clearMediaItems();
                mExoPlayer.removeListener(this);
                mExoPlayer.release();
                mExoPlayer = null;

                Log.d(TAG, "Player stopped and released successfully");
            } catch (Exception e) {
                Log.e(TAG, "Error stopping player", e);
            }
        }

        setPlayingState(false);
        setLoadingState(false);
        setBufferingState(false);
        setErrorState(false);
    }


    /**
     * Cleared on READY and by stopAndReleasePlayer; set by onPlayerError or an empty URL.
     */
    private void setErrorState(boolean error) {
        hasError.set(error);
        hasErrorLiveData.setValue(error);
        Log.d(TAG, "Error state set to: " + error);
    }

    /**
     * Set by the BUFFERING callback and cleared by READY, IDLE, ENDED and errors.
     */
    private void setBufferingState(boolean buffering) {
        isBuffering.set(buffering);
        isBufferingLiveData.setValue(buffering);
        Log.d(TAG, "Buffering state set to: " + buffering);
    }

    /**
     * Also driven by onIsPlayingChanged, so play and pause values can be overwritten by the
     * player's own report.
     */
    private void setPlayingState(boolean playing) {
        isPlaying.set(playing);
        isPlayingLiveData.setValue(playing);
        Log.d(TAG, "Playing state set to: " + playing);
    }

    /**
     * Gestion des gestes
     */
    public void handleVolumeGesture(float deltaY, boolean isSwipeUp) {
        // An upward swipe (negative deltaY) raises the volume. Example with maxVolume 15: deltaY
        // -150 gives 0.05, times 15 is 0.75, which rounds to one step up; deltaY -30 gives 0.15,
        // which rounds to 0, so small moves change nothing.
        if (!isGestureControlsEnabled || audioManager == null) return;

        // Calculer le changement en pourcentage plus fin pour plus de contrôle
        float volumeChange = -deltaY / 3000f; // Réduit pour plus de contrôle
        volumeChange = Math.max(-0.05f, Math.min(0.05f, volumeChange)); // Limiter à ±5%

        int volumeStep = Math.round(maxVolume * volumeChange);
        int newVolume = currentVolume + volumeStep;
        // Keeps the result within the stream's valid range 0 to maxVolume before it reaches
        // AudioManager.
        newVolume = Math.max(0, Math.min(maxVolume, newVolume));

        setVolume(newVolume);
    }

    public void handleBrightnessGesture(float deltaY, boolean isSwipeUp) {
        // Example: deltaY -60 gives +0.02, so 0.50 becomes 0.52; any move beyond 90 pixels is
        // capped at ±0.03 per call.
        if (!isGestureControlsEnabled) return;

        // Calculer le changement en pourcentage plus fin
        float brightnessChange = -deltaY / 3000f; // Réduit pour plus de contrôle
        brightnessChange = Math.max(-0.03f, Math.min(0.03f, brightnessChange)); // Limiter à ±3%

        float newBrightness = currentBrightness + brightnessChange;
        // The floor is 0.01 rather than 0 so the window never goes fully dark.
        newBrightness = Math.max(0.01f, Math.min(1.0f, newBrightness));

        setBrightness(newBrightness);
    }

    public void handleSeekGesture(float deltaX, boolean isSwipeRight) {
        // 30 ms per unit of deltaX, so deltaX 100 jumps 3 s forward and -100 jumps 3 s back.
        if (!isGestureControlsEnabled || mExoPlayer == null) return;

        // Sensibilité ajustée pour le seek (30ms par pixel de mouvement)
        long seekAmount = Math.round(deltaX * 30);
        long currentPosition = mExoPlayer.getCurrentPosition();
        long newPosition = currentPosition + seekAmount;
        long duration = mExoPlayer.getDuration();

        // Skipped while the duration is unknown, because C.TIME_UNSET is negative; this blocks
        // gesture seeking on streams without a known duration.
        if (duration > 0) {
            newPosition = Math.max(0, Math.min(duration, newPosition));
            mExoPlayer.seekTo(newPosition);
        }
    }

    /**
     * Réglage du volume
     */
    private void setVolume(int volume) {
        // Callers clamp the value first; flags 0 changes the system stream volume without showing
        // the system volume panel.
        currentVolume = volume;

        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        // Convertir en pourcentage pour l'affichage (0-100)
        int volumePercent = (volume * 100) / maxVolume;
        // Integer percent, so 1 of 15 steps shows 6.
        volumeLevel.setValue(volumePercent);

        // Sauvegarder la préférence
        prefManager.setInt("volume", volume);

        Log.d(TAG, "Volume changed to: " + volume + " (" + volumePercent + "%)");
    }

    public void increaseVolume() {
        // One stream step per call, stopping at maxVolume.
        setVolume(Math.min(maxVolume, currentVolume + 1));
    }

    public void decreaseVolume() {
        setVolume(Math.max(0, currentVolume - 1));
    }

    /**
     * Réglage de la luminosité
     */
    public void setBrightness(float brightness) {
        // No clamping happens here, so callers must keep the value in range; screenBrightness
        // affects only this Activity's window, not the system setting.
        currentBrightness = brightness;

        if (mActivity != null && mActivity.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            mActivity.getWindow().setAttributes(layoutParams);
        }

        // Convertir en pourcentage pour l'affichage
        int brightnessPercent = (int)(brightness * 100);
        // Truncated rather than rounded, so 0.519 shows 51.
        brightnessLevel.setValue(brightnessPercent);

        // Sauvegarder la préférence
        prefManager.setFloat("brightness", brightness);

        Log.d(TAG, "Brightness changed to: " + brightness + " (" + brightnessPercent + "%)");
    }

    public void increaseBrightness() {
        // Steps of 0.05; for example 0.98 becomes 1.0.
        setBrightness(Math.min(1.0f, currentBrightness + 0.05f)); // Step plus petit
    }

    public void decreaseBrightness() {
        // For example 0.04 becomes 0.01, not 0.
        setBrightness(Math.max(0.01f, currentBrightness - 0.05f)); // Step plus petit
    }

    /**
     * Playback controls - Simplifiés car pas de contrôles UI
     */
    public void play() {
        // The playing flag is set right away, before the player confirms it; onIsPlayingChanged
        // then reports the player's actual state.
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
            setPlayingState(true);
            startProgressUpdates();
            Log.d(TAG, "Play called - player state: playing");
        }
    }

    public void pause() {
        // Loading continues while paused, and the progress poll keeps running because it is not
        // stopped here.
        if (mExoPlayer != null) {
            // Seulement mettre la lecture en pause, le player reste actif
            mExoPlayer.setPlayWhenReady(false);
            setPlayingState(false);

            Log.d(TAG, "Pause called - player state: paused (buffer continues)");
        }
    }

    public void togglePlayPause() {
        if (mExoPlayer != null) {
            // Uses the player's isPlaying rather than the flag, so a player buffering with
            // autoplay reports false and the toggle calls play().
            boolean wasPlaying = mExoPlayer.isPlaying();
            Log.d(TAG, "Toggle play/pause - currently playing: " + wasPlaying);

            if (wasPlaying) {
                pause();
            } else {
                play();
            }
            Log.d(TAG, "Play/pause toggled successfully");
        }
    }

    public void seekForward(long milliseconds) {
        // The end of the media is enforced only when the duration is known; otherwise the raw
        // target is passed to seekTo.
        if (mExoPlayer != null) {
            long current = mExoPlayer.getCurrentPosition();
            long target = current + milliseconds;
            long duration = mExoPlayer.getDuration();

            if (duration > 0) {
                target = Math.min(duration, target);
            }

            mExoPlayer.seekTo(target);
            Log.d(TAG, "Seek forward: " + milliseconds + "ms");
        }
    }

    public void seekBackward(long milliseconds) {
        if (mExoPlayer != null) {
            long current = mExoPlayer.getCurrentPosition();
            long target = current - milliseconds;
            // Never goes below 0; 3 s back from 1 s lands at 0.
            target = Math.max(0, target);

            mExoPlayer.seekTo(target);
            Log.d(TAG, "Seek backward: " + milliseconds + "ms");
        }
    }

    public void changePlaybackSpeed(float speed) {
        // Any speed is passed to the player; the index updates only on an exact match, for example
        // 1.5f gives index 5.
        if (mExoPlayer != null) {
            mExoPlayer.setPlaybackSpeed(speed);
            playbackSpeed.setValue(speed);

            // Mettre à jour l'index de vitesse actuel
            for (int i = 0; i < availableSpeeds.length; i++) {
                if (availableSpeeds[i] == speed) {
                    currentSpeedIndex = i;
                    break;
                }
            }

            // Sauvegarder la préférence
            prefManager.setFloat("playback_speed", speed);

            Log.d(TAG, "Playback speed changed to: " + speed + "x");
        }
    }

    public void changeVideoQuality(String quality) {
        // "Auto" removes all caps. A named quality caps the maximum size at its width and height,
        // so the player may still choose lower tracks. A name not found in detectedQualities
        // leaves the parameters unchanged, but the name is still recorded and saved.
        if (mTrackSelector == null) return;
        
        // Créer une nouvelle instance de Parameters
        DefaultTrackSelector.Parameters.Builder parametersBuilder = mTrackSelector.buildUponParameters();
        
        if (quality.equals("Auto")) {
            // Mode automatique - permettre toutes les qualités
            parametersBuilder.setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
            parametersBuilder.setMaxVideoBitrate(Integer.MAX_VALUE);
            parametersBuilder.setForceLowestBitrate(false);
            parametersBuilder.setForceHighestSupportedBitrate(false);
        } else {
            // Qualité spécifique sélectionnée
            VideoQuality selectedQuality = findQualityByName(quality);
            // Standard fallback entries carry bitrate 0, so for them only the resolution is
            // capped.
            if (selectedQuality != null) {
                // Forcer la qualité sélectionnée
                parametersBuilder.setMaxVideoSize(selectedQuality.width, selectedQuality.height);
                // Sans débit connu, ne limiter que la résolution
                parametersBuilder.setMaxVideoBitrate(selectedQuality.bitrate > 0 ? selectedQuality.bitrate : Integer.MAX_VALUE);

            }
        }
        
        // Appliquer les nouveaux paramètres
        mTrackSelector.setParameters(parametersBuilder.build());
        
        // Recorded after setParameters, so getCurrentQuality reflects the last request even when
        // no matching entry existed.
        currentQuality = quality;
        videoQuality.setValue(quality);

        // Sauvegarder la préférence
        prefManager.setString("video_quality", quality);
        
        Log.d(TAG, "Video quality changed to: " + quality);
    }
    
    /**
     * Returns the first match; names are unique because detection removes duplicate names.
     */
    private VideoQuality findQualityByName(String name) {
        for (VideoQuality videoQuality : detectedQualities) {
            if (videoQuality.name.equals(name)) {
                return videoQuality;
            }
        }
        return null;
    }

    private void detectAvailableQualities() {
        // The list always starts with an "Auto" entry with zero size and bitrate, which
        // changeVideoQuality handles by name alone.
        if (mExoPlayer == null || mTrackSelector == null) return;

        List<VideoQuality> qualities = new ArrayList<>();

        // Ajouter "Auto" en premier
        qualities.add(new VideoQuality("Auto", 0, 0, 0, "Automatique"));

        try {
            // Obtenir les informations de piste depuis le TrackSelector
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();

            // Null until tracks are known; the list then holds only Auto and falls through to the
            // standard qualities below.
            if (mappedTrackInfo != null) {
                // Parcourir tous les renderers
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {

                    // Vérifier si c'est un renderer vidéo
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {

                        // Parcourir tous les groupes de tracks
                        for (int groupIndex = 0; groupIndex < mappedTrackInfo.getTrackGroups(rendererIndex).length; groupIndex++) {

                            // Parcourir toutes les pistes dans ce groupe
                            for (int trackIndex = 0; trackIndex < mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex).length; trackIndex++) {

                                // Formats are read from every group of every video renderer,
                                // across all tracks the media offers.
                                Format format = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex).getFormat(trackIndex);

                                // Vérifier que c'est bien une piste vidéo
                                if (format.height > 0 && format.width > 0) {
                                    // Tracks are grouped by height, so 1280x720 and 1280x722 both
                                    // become "720p"; the first track seen keeps its width, height
                                    // and bitrate.
                                    String qualityName = getQualityName(format.height);

                                    VideoQuality videoQuality = new VideoQuality(
                                            qualityName,
                                            format.width,
                                            format.height,
                                            format.bitrate,
                                            format.width + "x" + format.height
                                    );

                                    // Éviter les doublons basés sur le nom de qualité
                                    boolean exists = false;
                                    for (VideoQuality existing : qualities) {
                                        if (existing.name.equals(videoQuality.name)) {
                                            exists = true;
                                            break;
                                        }
                                    }

                                    if (!exists) {
                                        qualities.add(videoQuality);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an exception, whatever was collected is kept and the standard names missing from
            // it are added.
            Log.e(TAG, "Error detecting qualities", e);
            // En cas d'erreur, ajouter des qualités standard
            addStandardQualities(qualities);
        }

        // Si aucune qualité détectée, ajouter des qualités standard
        if (qualities.size() <= 1) {
            // A size of 1 means only Auto was found, so all seven standard entries are added; when
            // real tracks were found, no standard entry is added.
            addStandardQualities(qualities);
        }

        // Trier les qualités par hauteur (de la plus haute à la plus basse)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sorted by height, highest first, so Auto (height 0) ends up last on API 24 and
            // later; on older versions insertion order stays, with Auto first.
            qualities.sort((q1, q2) -> Integer.compare(q2.height, q1.height));
        }

        // From now on the list holds at least Auto, so the isEmpty guards never start detection
        // again, even when only the standard list was produced.
        detectedQualities = qualities;
        availableQualities.setValue(qualities);

        Log.d(TAG, "Detected " + qualities.size() + " video qualities");
    }
    
    /**
     * The two arrays are parallel by index; names already present, including detected ones, are
     * not added twice.
     */
    private void addStandardQualities(List<VideoQuality> qualities) {
        // Qualités standard si la détection automatique échoue
        String[] standardNames = {"2160p", "1440p", "1080p", "720p", "480p", "360p", "240p"};
        int[][] standardSizes = {
            {3840, 2160},   // 4K
            {2560, 1440},   // 2K
            {1920, 1080},   // Full HD
            {1280, 720},    // HD
            {854, 480},     // SD
            {640, 360},     // LD
            {426, 240}      // VLD
        };
        
        for (int i = 0; i < standardNames.length; i++) {
            // Vérifier si cette qualité n'existe pas déjà
            boolean exists = false;
            for (VideoQuality existing : qualities) {
                if (existing.name.equals(standardNames[i])) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists) {
                qualities.add(new VideoQuality(
                    standardNames[i],
                    standardSizes[i][0], // width
                    standardSizes[i][1], // height
                    0, // bitrate inconnu
                    standardSizes[i][0] + "x" + standardSizes[i][1]
                ));
            }
        }
    }

    /**
     * Each height maps to the highest label whose threshold it reaches: 1000 gives "720p" and 200
     * gives "144p", which is not in the standard list.
     */
    private String getQualityName(int height) {
        if (height >= 2160) return "2160p";
        if (height >= 1440) return "1440p";
        if (height >= 1080) return "1080p";
        if (height >= 720) return "720p";
        if (height >= 480) return "480p";
        if (height >= 360) return "360p";
        if (height >= 240) return "240p";
        return "144p";
    }

    /**
     * Clears anything queued on the handler before the first immediate run, which becomes the only
     * active chain.
     */
    private void startProgressUpdates() {
        if (!progressUpdatesActive) {
            stopProgressUpdates(); // Arrêter d'abord pour éviter les doublons
            progressUpdatesActive = true;
            progressHandler.post(progressRunnable);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message on this handler; the null check
     * covers calls made after onDestroy has nulled it.
     */
    private void stopProgressUpdates() {
        progressUpdatesActive = false;
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler.removeCallbacksAndMessages(null);
        }
        Log.d(TAG, "Progress updates stopped");
    }

    /**
     * False after release and also after stopPlayer or an error, since both leave the player in
     * IDLE.
     */
    public boolean isPlayerActive() {
        return mExoPlayer != null && mExoPlayer.getPlaybackState() != Player.STATE_IDLE;
    }

    /**
     * Runs once per second; before the duration is known, getDuration returns C.TIME_UNSET, which
     * is shown as "00:00".
     */
    private void updateProgressInfo() {
        if (mExoPlayer == null) return;

        long currentPos = mExoPlayer.getCurrentPosition();
        long totalDuration = mExoPlayer.getDuration();
        int buffered = mExoPlayer.getBufferedPercentage();

        currentPosition.setValue(formatTime(currentPos));
        duration.setValue(formatTime(totalDuration));
        bufferPercentage.setValue(buffered);

        // Détecter les qualités disponibles une seule fois
        if (totalDuration > 0 && detectedQualities.isEmpty()) {
            // A second trigger for detection besides READY; the isEmpty guard means only one of
            // them runs it.
            detectAvailableQualities();
        }
    }

    /**
     * Example: 3,725,000 ms is 3725 s, 62 min and 1 h, giving "1:02:05"; 65,000 ms gives "01:05",
     * and hours appear only when non-zero.
     */
    private String formatTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) return "00:00";

        long seconds = timeMs / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        seconds %= 60;
        minutes %= 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * ExoPlayer.Listener implementation
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Log.d(TAG, "Playback state changed: " + playbackState);

        switch (playbackState) {
            case Player.STATE_IDLE:
                // Reached after stop, release of the media or an error; the error flag is left as
                // is.
                setLoadingState(false);
                setBufferingState(false);
                break;

            case Player.STATE_BUFFERING:
                // The loading flag is untouched here, so the first buffering shows both loading
                // and buffering until READY.
                setBufferingState(true);
                break;

            case Player.STATE_READY:
                // READY clears all three flags, including a previous error, because playback has
                // recovered.
                setLoadingState(false);
                setBufferingState(false);
                setErrorState(false);

                // Détecter les qualités quand le player est prêt
                if (detectedQualities.isEmpty()) {
                    detectAvailableQualities();
                }
                break;

            case Player.STATE_ENDED:
                setPlayingState(false);
                setLoadingState(false);
                setBufferingState(false);
                if (mExoPlayer != null) {
                    // Rewinds to the start and stays paused, so a later play() replays from the
                    // beginning instead of sitting at the end.
                    mExoPlayer.seekToDefaultPosition();
                    mExoPlayer.setPlayWhenReady(false);
                }
                isInProgress = false;
                break;
        }

        // Notification pour data binding (identifiants de propriétés générés)
        notifyPropertyChanged(6);
        notifyPropertyChanged(4);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Log.d(TAG, "onIsPlayingChanged: " + isPlaying);
        // Restarts polling if it had been stopped, for example after stopPlayer when playback
        // resumes; polling keeps running while paused.
        setPlayingState(isPlaying);
        if (!progressUpdatesActive) {
            startProgressUpdates();
        }
        notifyPropertyChanged(8);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // After an error the player drops to IDLE; the error flag stays until the next READY or
        // stopAndReleasePlayer.
        Log.e(TAG, "Player error: " + error.getMessage(), error);
        setErrorState(true);
        setLoadingState(false);
        setBufferingState(false);
    }

    /**
     * Getters pour data binding
     */
    @Bindable
    public boolean getIsLoading() {
        return isLoading.get();
    }

    @Bindable
    public boolean getIsPlaying() {
        return isPlaying.get();
    }

    @Bindable
    public boolean getIsBuffering() {
        return isBuffering.get();
    }

    @Bindable
    public boolean getHasError() {
        return hasError.get();
    }

    @Bindable
    public int getPlaybackImageRes() {
        // Based on playWhenReady rather than isPlaying, so a player buffering with autoplay still
        // shows the pause icon.
        if (mExoPlayer == null) return R.drawable.ic_play_arrow;
        if (!mExoPlayer.getPlayWhenReady()) {
            return R.drawable.ic_play_arrow;
        } else {
            return R.drawable.ic_pause;
        }
    }

    @Bindable
    public boolean getLoadingComplete() {
        // Simply the inverse of the loading flag.
        return !isLoading.get();
    }

    public String getCurrentQuality() {
        return currentQuality;
    }

    /**
     * Returns the list object this ViewModel holds, not a copy.
     */
    public List<VideoQuality> getAvailableQualities() {
        return detectedQualities;
    }

    /**
     * Cleanup
     */
    public void onDestroy() {
        // The player is released before the handler is dropped, and the current settings are
        // written to preferences again at the end.
        Log.d(TAG, "ViewModel onDestroy - Complete cleanup");

        // Arrêter et libérer complètement le player
        stopAndReleasePlayer();

        // Cleanup handler
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        // Sauvegarder les préférences
        if (prefManager != null) {
            // Volume is saved in stream steps, not percent.
            prefManager.setFloat("brightness", currentBrightness);
            prefManager.setInt("volume", currentVolume);

            // Sauvegarder les préférences de lecture
            if (playbackSpeed.getValue() != null) {
                prefManager.setFloat("playback_speed", playbackSpeed.getValue());
            }
            if (videoQuality.getValue() != null) {
                prefManager.setString("video_quality", videoQuality.getValue());
            }
        }

        Log.d(TAG, "ViewModel cleanup completed");
    }

    /**
     * Getters pour accès externe
     */
    public ExoPlayer getExoPlayer() {
        // Null before onStart and after stopAndReleasePlayer.
        return mExoPlayer;
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    /**
     * Only stored here; STATE_ENDED clears it again.
     */
    public void setIsInProgress(boolean inProgress) {
        this.isInProgress = inProgress;
    }

    /**
     * Takes effect on the next gesture, because the handlers read the field on every call, and it
     * is saved for the next session.
     */
    public void toggleGestureControls() {
        isGestureControlsEnabled = !isGestureControlsEnabled;
        isGestureEnabled.set(isGestureControlsEnabled);
        prefManager.setBoolean("gesture_controls", isGestureControlsEnabled);
    }

    /**
     * Video quality entry
     */
    public static class VideoQuality {
        /**
         * The name is the key for lookup and removing duplicates; width and height become the size
         * cap, a bitrate of 0 means unknown and removes the bitrate cap, and the Auto entry has
         * all three at 0.
         */
        public String name;
        public int width;
        public int height;
        public int bitrate;
        public String description;

        public VideoQuality(String name, int width, int height, int bitrate, String description) {
            this.name = name;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.description = description;
        }

        @Override
        public String toString() {
            // Any string conversion, for example in a list display, shows only the name, such as
            // "720p".
            return name;
        }
    }
}
