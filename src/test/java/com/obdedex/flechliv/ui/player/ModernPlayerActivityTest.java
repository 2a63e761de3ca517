/*
 * Runs ModernPlayerActivity under Robolectric against a MockWebServer that serves files from
 * src/test/media by request path and answers 404 when a file cannot be read. play launches through
 * PlayerHarness and waits up to 15 s for ExoPlayer to reach STATE_READY, then 1.5 s more. Each
 * test then drives taps, drags, the settings dialog or its pickers, and checks the player, the
 * music stream volume, the window brightness, the preferences file or the requested orientation.
 * After each test, stop takes the activity through pause, stop and destroy, then shuts the server
 * down.
 */
package com.obdedex.flechliv.ui.player;

import static com.obdedex.flechliv.ui.player.PlayerHarness.drag;
import static com.obdedex.flechliv.ui.player.PlayerHarness.find;
import static com.obdedex.flechliv.ui.player.PlayerHarness.findText;
import static com.obdedex.flechliv.ui.player.PlayerHarness.idle;
import static com.obdedex.flechliv.ui.player.PlayerHarness.launch;
import static com.obdedex.flechliv.ui.player.PlayerHarness.playerView;
import static com.obdedex.flechliv.ui.player.PlayerHarness.runUntil;
import static com.obdedex.flechliv.ui.player.PlayerHarness.tap;
import static com.obdedex.flechliv.ui.player.PlayerHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.obdedex.flechliv.R;
import com.obdedex.flechliv.ui.activities.ModernPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModernPlayerActivityTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<ModernPlayerActivity> controller;

    @Before
    public void serveMedia() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath keeps the URL's path, so /hls/master.m3u8 reads
                // src/test/media/hls/master.m3u8.
                File file = new File("src/test/media", request.getRequestUrl().encodedPath());
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    // A missing file becomes a 404, so a wrong path shows up as a playback failure
                    // rather than a dispatcher exception.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
    }

    @After
    public void stop() throws IOException {
        // controller is null if a test never launched; ending the activity lets the fragment's
        // onDestroyView end its view model before the server goes away.
        if (controller != null) controller.pause().stop().destroy();
        server.shutdown();
    }

    private ModernPlayerActivity play(String path, String type, String referer) {
        // The referer argument can be a "Name: value|Name: value" list; the first test checks that
        // each pair arrives as its own header.
        controller = launch(server.url(path).toString(), type, "Clip", referer, "TestAgent/1.0");
        ExoPlayer player = player();
        // 15 s bounds the wait for the local media to load; the extra 1.5 s lets queued UI work
        // settle before the checks.
        assertTrue(runUntil(() -> player.getPlaybackState() == Player.STATE_READY, 15000));
        idle(1500);
        return controller.get();
    }

    private ExoPlayer player() {
        return (ExoPlayer) playerView(controller.get()).getPlayer();
    }

    /**
     * itemId 0 means just open the settings dialog; otherwise click that row and return the dialog
     * it opens, which by then is the latest.
     */
    private Dialog openFromSettings(int itemId) {
        controller.get().findViewById(R.id.settings_button).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        if (itemId != 0) settings.findViewById(itemId).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog dialog, String label) {
        View decor = dialog.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) find(decor, view -> view instanceof RecyclerView);
        // Scrolls one position at a time until the label is bound to a view, since a RecyclerView
        // creates views only for rows it shows; the loop stops after the last item.
        for (int i = 0; findText(decor, label) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
        }
        ((View) findText(decor, label).getParent()).performClick();
    }

    private static int musicVolume() {
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private float brightness() {
        // screenBrightness is the window's own override; the tests expect fractions such as 0.56
        // and 0.8.
        return controller.get().getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void playsAnMp4WithTheGivenUserAgentAndHeaders() throws InterruptedException {
        ModernPlayerActivity activity = play("/clip.mp4", "mp4", "Referer: a|X-Key: b");

        assertEquals("Clip", text(activity, R.id.video_title));
        // The position text ends with the duration, 00:20 for this clip.
        assertTrue(text(activity, R.id.position_text).endsWith("/ 00:20"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
        // The first recorded request is the media fetch, carrying the user agent and each
        // referer-list pair as a separate header.
        RecordedRequest request = server.takeRequest();
        assertEquals("TestAgent/1.0", request.getHeader("User-Agent"));
        assertEquals("a", request.getHeader("Referer"));
        assertEquals("b", request.getHeader("X-Key"));
    }

    @Test
    public void playsATwoVariantHlsStream() {
        ModernPlayerActivity activity = play("/hls/master.m3u8", "hls", "");

        // The HLS stream reports 00:04, and no error text shows once it is ready.
        assertTrue(text(activity, R.id.position_text).endsWith("/ 00:04"));
        assertEquals(View.GONE, activity.findViewById(R.id.error_text).getVisibility());
    }

    @Test
    public void anEmptyUrlShowsTheError() {
        // An empty URL does not prepare: the error shows and the player stays idle.
        controller = launch("", "mp4", "Clip", "", "");

        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.error_text).getVisibility());
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void tapPausesAndPlaysAndDoubleTapSeeks() {
        ModernPlayerActivity activity = play("/clip.mp4", "mp4", "");
        View video = playerView(activity);
        ImageView image = activity.findViewById(R.id.play_pause_image);
        // While playing, the overlay shows the pause icon; getCreatedFromResId tells which
        // resource the drawable came from.
        assertEquals(R.drawable.ic_pause, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The last argument selects a double tap, as the seek checks below rely on.
        tap(video, 20, 20, false);
        assertFalse(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(image.getDrawable()).getCreatedFromResId());
        tap(video, 20, 20, false);
        assertTrue(player().getPlayWhenReady());

        long before = player().getCurrentPosition();
        tap(video, video.getWidth() - 20, 20, true);
        // A right-side double tap lands at least 10000 ms ahead.
        assertTrue(player().getCurrentPosition() >= before + 10000);
        tap(video, 20, 20, true);
        // The left-side double tap then goes back far enough to land under before + 5000.
        assertTrue(player().getCurrentPosition() < before + 5000);
    }

    @Test
    public void dragsSetVolumeBrightnessAndPositionWhileGesturesAreOn() {
        ModernPlayerActivity activity = play("/clip.mp4", "mp4", "");
        View video = playerView(activity);
        // Three quarters and one quarter of the width put the drags on the volume and brightness
        // halves.
        float right = video.getWidth() * 0.75f;
        float left = video.getWidth() * 0.25f;
        int volume = musicVolume();

        // A 300 px upward drag on the right raises the stream volume by two steps.
        drag(video, right, 350, right, 50);
        assertEquals(volume + 2, musicVolume());
        drag(video, left, 350, left, 50);
        // The same upward drag on the left sets brightness to 0.56.
        assertEquals(0.56f, brightness(), 0.001f);
        long position = player().getCurrentPosition();
        drag(video, 10, 100, 310, 100);
        // A 300 px drag to the right seeks about 9 s ahead, checked within 1 s.
        assertEquals(position + 9000, player().getCurrentPosition(), 1000);

        // With the switch off, the drags below leave position, volume and brightness where they
        // were.
        Switch gestures = openFromSettings(0).findViewById(R.id.gesture_controls_switch);
        gestures.setChecked(false);
        position = player().getCurrentPosition();
        drag(video, 10, 100, 310, 100);
        assertEquals(position, player().getCurrentPosition(), 1000);
        drag(video, right, 350, right, 50);
        // Dragging down on the left would lower brightness if gestures were still on.
        drag(video, left, 50, left, 350);
        assertEquals(volume + 2, musicVolume());
        assertEquals(0.56f, brightness(), 0.001f);
    }

    @Test
    public void settingsDialogSetsVolumeBrightnessAndGestures() {
        play("/clip.mp4", "mp4", "");
        Dialog settings = openFromSettings(0);
        Switch gestures = settings.findViewById(R.id.gesture_controls_switch);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("flechliv_prefs", Context.MODE_PRIVATE);
        assertTrue(gestures.isChecked());
        // Gestures default to on, and the switch shows the stored flag.
        assertTrue(prefs.getBoolean("gesture_controls", true));

        SeekBar volumeBar = settings.findViewById(R.id.volume_seekbar);
        volumeBar.setProgress(100);
        // Volume is applied in onStopTrackingTouch, so the listener is called by hand after
        // setProgress; 100 % gives volume 15.
        shadowOf(volumeBar).getOnSeekBarChangeListener().onStopTrackingTouch(volumeBar);
        assertEquals(15, musicVolume());
        SeekBar brightnessBar = settings.findViewById(R.id.brightness_seekbar);
        // Brightness follows onProgressChanged directly: progress 80 becomes 0.8.
        shadowOf(brightnessBar).getOnSeekBarChangeListener().onProgressChanged(brightnessBar, 80, true);
        assertEquals(0.8f, brightness(), 0.001f);
        gestures.setChecked(false);
        // Unchecking writes gesture_controls = false to the shared preferences file.
        assertFalse(prefs.getBoolean("gesture_controls", true));

        settings.findViewById(R.id.close_button).performClick();
        assertFalse(settings.isShowing());

        // setContentView is made to throw; the test then expects SettingsDialog to show views
        // built in code, with "Volume: 100%" and a "Fermer" button that closes it.
        SettingsDialog builtInCode = new SettingsDialog(controller.get(), new ModernPlayerViewModel(controller.get())) {
            @Override
            public void setContentView(int layoutResID) {
                throw new IllegalStateException("layout not inflated");
            }
        };
        builtInCode.show();
        View decor = builtInCode.getWindow().getDecorView();
        assertEquals("Volume: 100%", ((TextView) find(decor, view -> view instanceof TextView
                && ((TextView) view).getText().toString().startsWith("Volume:"))).getText().toString());
        findText(decor, "Fermer").performClick();
        assertFalse(builtInCode.isShowing());
    }

    @Test
    public void speedPickerSetsThePlayersSpeed() {
        play("/clip.mp4", "mp4", "");
        Dialog speeds = openFromSettings(R.id.speed_setting_item);

        // Picking a speed sets the playback parameters and closes the picker.
        pick(speeds, "1.5x");

        assertEquals(1.5f, player().getPlaybackParameters().speed, 0.001f);
        assertFalse(speeds.isShowing());
    }

    @Test
    public void qualityPickerLimitsTheTrackSelectorAndAutoLiftsIt() {
        play("/hls/master.m3u8", "hls", "");
        DefaultTrackSelector selector = (DefaultTrackSelector) player().getTrackSelector();

        // 144p caps the track selector at 160×120; picking Auto then lifts the height cap back to
        // Integer.MAX_VALUE.
        pick(openFromSettings(R.id.quality_setting_item), "144p");
        assertEquals(120, selector.getParameters().maxVideoHeight);
        assertEquals(160, selector.getParameters().maxVideoWidth);

        pick(openFromSettings(R.id.quality_setting_item), "Auto");
        assertEquals(Integer.MAX_VALUE, selector.getParameters().maxVideoHeight);
    }

    @Test
    public void fixedQualityPickerReportsThePickedValue() {
        controller = launch("", "mp4", "Clip", "", "");
        String[] picked = new String[1];
        // Built with a null second argument and a callback; picking the 4K label reports "2160p"
        // and closes the dialog.
        QualitySelectionDialog dialog = new QualitySelectionDialog(controller.get(), null, q -> picked[0] = q);
        dialog.show();

        pick(dialog, "4K");

        assertEquals("2160p", picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orientationToggleFullscreenModeAndBack() {
        controller = launch("", "mp4", "Clip", "", "");
        ModernPlayerActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        // Starts locked to sensor landscape; the rotate button and toggleOrientation switch
        // between portrait and that.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        activity.findViewById(R.id.rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.toggleOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        activity.setFullscreenMode(false);
        // Leaving fullscreen keeps only LAYOUT_STABLE; entering it sets FULLSCREEN among its
        // flags.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor.getSystemUiVisibility());
        activity.setFullscreenMode(true);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes the activity and sets the requested orientation back to UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
