/*
 * Plays one stream in ModernPlayerActivity under Robolectric and reports the result instead of
 * asserting it. It waits up to 15 s of real time for the player to reach STATE_READY or for the
 * error text to appear, then lets 3 s of fake time pass. It prints the title, the position, the
 * spinner, the error text, the play/pause button state and the view model's qualities, then tries
 * to save a picture of the window. It fails only when a step throws.
 */
package com.obdedex.flechliv.ui.player;

import static com.obdedex.flechliv.ui.player.PlayerHarness.idle;
import static com.obdedex.flechliv.ui.player.PlayerHarness.launch;
import static com.obdedex.flechliv.ui.player.PlayerHarness.playerView;
import static com.obdedex.flechliv.ui.player.PlayerHarness.runUntil;
import static com.obdedex.flechliv.ui.player.PlayerHarness.text;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.obdedex.flechliv.R;
import com.obdedex.flechliv.ui.activities.ModernPlayerActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player's start outside a device: launches ModernPlayerActivity through Robolectric with the
 * intent extras given as -Durl, -Dtype, -Dreferer, -Duseragent and -Dtitle, runs it for a few
 * seconds and prints what the screen shows. Run alone: mvn -q test -Dtest=PlayerStart -Durl=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStart {
    @Test
    public void start() throws Exception {
        // Without -D options, the url, referer and user agent are empty, the type is mp4 and the
        // title is "Unknown Video".
        ActivityController<ModernPlayerActivity> controller = launch(System.getProperty("url", ""),
                System.getProperty("type", "mp4"), System.getProperty("title", "Unknown Video"),
                System.getProperty("referer", ""), System.getProperty("useragent", ""));
        ModernPlayerActivity activity = controller.get();
        Player player = playerView(activity).getPlayer();
        // The result of runUntil is ignored, so a timeout still goes on to print whatever the
        // screen shows.
        runUntil(() -> player.getPlaybackState() == Player.STATE_READY
                || activity.findViewById(R.id.error_text).getVisibility() == View.VISIBLE, 15000);
        // Three seconds of fake time let updates scheduled in that span, such as the position
        // text, run before anything is read.
        idle(3000);

        ImageView image = activity.findViewById(R.id.play_pause_image);
        // The button state comes from the resource the shown drawable was created from, read
        // through Robolectric's drawable shadow, not from the player itself.
        boolean pause = shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause;
        System.out.println("title:    " + text(activity, R.id.video_title));
        System.out.println("position: " + text(activity, R.id.position_text));
        System.out.println("spinner:  " + (activity.findViewById(R.id.loading_spinner).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("error:    " + (activity.findViewById(R.id.error_text).getVisibility() == View.VISIBLE ? text(activity, R.id.error_text) : "none"));
        System.out.println("button:   " + (pause ? "pause (playing)" : "play (paused)"));
        Object fragment = activity.getSupportFragmentManager().findFragmentByTag("ModernPlayerFragment");
        // Reads the fragment's private viewModel field by reflection. If no fragment has the tag
        // "ModernPlayerFragment", fragment is null and get throws NullPointerException.
        Field viewModel = ModernPlayerFragment.class.getDeclaredField("viewModel");
        viewModel.setAccessible(true);
        System.out.println("qualities: " + ((ModernPlayerViewModel) viewModel.get(fragment)).getAvailableQualities());

        View window = activity.getWindow().getDecorView();
        // The path is relative to the working directory. Native graphics mode is what lets draw
        // produce real pixels.
        try (OutputStream png = new FileOutputStream("target/player-window.png")) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            System.out.println("window:   target/player-window.png");
        } catch (Throwable e) {
            System.out.println("window:   no picture, Robolectric's native graphics do not work here (" + e + ")");
        }
        // Ends the lifecycle in its normal order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }
}
