/*
 * Builds the player screen from the fragment's arguments and keeps its overlays in step with
 * ModernPlayerViewModel. Every LiveData and property change goes to showPlaybackState or
 * showPosition, which read the view model's current values rather than the value that was
 * observed. onViewCreated wires views, observers, buttons and touch, then calls viewModel.onStart
 * with the player view and the arguments. onPause pauses, and onDestroyView detaches the property
 * callback and ends the view model. Touch goes to PlayerGestureListener, which turns taps and
 * drags into view-model calls.
 */
package com.obdedex.flechliv.ui.player;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obdedex.flechliv.R;
import com.obdedex.flechliv.ui.activities.ModernPlayerActivity;

/**
 * Full-screen player: the ExoPlayer view driven by ModernPlayerViewModel, with the title,
 * position / duration, loading spinner, error text and play/pause image over it. Touch on the
 * video goes through a GestureDetector to the view model's play/pause, seek, volume and
 * brightness controls.
 */
public class ModernPlayerFragment extends Fragment {
    /**
     * Ten seconds per double tap; the activity test checks that a forward double tap moves the
     * position at least 10000 ms.
     */
    private static final long DOUBLE_TAP_SEEK_MS = 10000;

    private ModernPlayerViewModel viewModel;
    private TextView positionText;
    private ProgressBar loadingSpinner;
    private ImageView playPauseImage;
    /**
     * Any property change, whatever its id, redraws the spinner and the play/pause image. The
     * callback is kept in a field so onDestroyView can remove the same instance.
     */
    private final Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            showPlaybackState();
        }
    };

    /**
     * These keys are read back by name, here and in viewModel.onStart, so a reader must use them
     * exactly as written, including the lower-case "useragent".
     */
    public static ModernPlayerFragment newInstance(String videoUrl, String referer, String userAgent, boolean isLive,
                                                   String videoType, String videoTitle, String videoSubTitle,
                                                   String videoImage, int videoId, String videoKind) {
        Bundle args = new Bundle();
        args.putString("videoUrl", videoUrl);
        args.putString("referer", referer);
        args.putString("useragent", userAgent);
        args.putBoolean("isLive", isLive);
        args.putString("videoType", videoType);
        args.putString("videoTitle", videoTitle);
        args.putString("videoSubTitle", videoSubTitle);
        args.putString("videoImage", videoImage);
        args.putInt("videoId", videoId);
        args.putString("videoKind", videoKind);
        ModernPlayerFragment fragment = new ModernPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modern_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        PlayerView playerView = view.findViewById(R.id.player_view);
        TextView titleText = view.findViewById(R.id.video_title);
        TextView errorText = view.findViewById(R.id.error_text);
        positionText = view.findViewById(R.id.position_text);
        loadingSpinner = view.findViewById(R.id.loading_spinner);
        playPauseImage = view.findViewById(R.id.play_pause_image);

        // Each new view gets a fresh view model on the activity, and onDestroyView ends it.
        viewModel = new ModernPlayerViewModel(requireActivity());
        // Registered before the observers and before onStart, so property changes raised while
        // playback starts already reach the overlays.
        viewModel.addOnPropertyChangedCallback(propertyCallback);
        if (getArguments() != null) {
            titleText.setText(getArguments().getString("videoTitle"));
        }

        // Loading, buffering and playing all redraw the same state; showPlaybackState reads both
        // flags itself, so the observed value is not used.
        viewModel.isLoadingLiveData.observe(getViewLifecycleOwner(), loading -> showPlaybackState());
        viewModel.isBufferingLiveData.observe(getViewLifecycleOwner(), buffering -> showPlaybackState());
        viewModel.isPlayingLiveData.observe(getViewLifecycleOwner(), playing -> showPlaybackState());
        // Only an explicit TRUE shows the error; null or false hides it.
        viewModel.hasErrorLiveData.observe(getViewLifecycleOwner(),
                error -> errorText.setVisibility(Boolean.TRUE.equals(error) ? View.VISIBLE : View.GONE));
        viewModel.currentPosition.observe(getViewLifecycleOwner(), position -> showPosition());
        viewModel.duration.observe(getViewLifecycleOwner(), duration -> showPosition());

        view.findViewById(R.id.settings_button).setOnClickListener(
                v -> new SettingsDialog(requireContext(), viewModel).show());
        view.findViewById(R.id.rotate_button).setOnClickListener(v -> {
            if (requireActivity() instanceof ModernPlayerActivity) {
                ((ModernPlayerActivity) requireActivity()).toggleOrientation();
            }
        });

        GestureDetector gestureDetector = new GestureDetector(requireContext(), new PlayerGestureListener(playerView));
        // Returning true consumes each touch, so the PlayerView's own onTouchEvent is not called
        // and all handling goes through the detector.
        playerView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });

        // Started after every observer and listener is in place; the showPlaybackState call after
        // it draws the state even if no LiveData has changed yet.
        viewModel.onStart(playerView, getArguments());
        showPlaybackState();
    }

    private void showPlaybackState() {
        // Guards calls that arrive before onViewCreated has set viewModel.
        if (viewModel == null) return;
        // The spinner shows while either flag is TRUE, and null counts as false. Example: loading
        // null and buffering true gives VISIBLE.
        boolean waiting = Boolean.TRUE.equals(viewModel.isLoadingLiveData.getValue())
                || Boolean.TRUE.equals(viewModel.isBufferingLiveData.getValue());
        loadingSpinner.setVisibility(waiting ? View.VISIBLE : View.GONE);
        playPauseImage.setImageResource(viewModel.getPlaybackImageRes());
    }

    private void showPosition() {
        // Both values are joined with their toString, so a null one prints as "null"; the activity
        // test expects the text of a 20 s clip to end in "/ 00:20".
        positionText.setText(viewModel.currentPosition.getValue() + " / " + viewModel.duration.getValue());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel != null) {
            // Guarded because viewModel stays null if the view was never created.
            viewModel.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewModel != null) {
            // The callback is removed before onDestroy so the ending view model cannot redraw
            // views that are being torn down.
            viewModel.removeOnPropertyChangedCallback(propertyCallback);
            viewModel.onDestroy();
        }
    }

    /**
     * Single tap: play / pause. Double tap: seek 10 s back on the left half, forward on the right.
     * A drag is locked to its first direction: horizontal seeks, vertical sets the brightness on
     * the left half and the volume on the right half.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final View videoView;
        /**
         * Chosen on the first scroll of a gesture and kept until the next onDown.
         */
        private boolean horizontalDrag;
        private boolean dragStarted;

        PlayerGestureListener(View videoView) {
            this.videoView = videoView;
        }

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Resetting dragStarted lets the next drag pick its own axis.
            dragStarted = false;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            // onSingleTapConfirmed fires only once the double-tap window has passed, so a double
            // tap does not also toggle play/pause.
            viewModel.togglePlayPause();
            return true;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            // Split at half the width: on a 1080 px view, x = 500 seeks back and x = 600 seeks
            // forward.
            if (e.getX() < videoView.getWidth() / 2f) {
                viewModel.seekBackward(DOUBLE_TAP_SEEK_MS);
            } else {
                viewModel.seekForward(DOUBLE_TAP_SEEK_MS);
            }
            return true;
        }

        @Override
        public boolean onScroll(@Nullable MotionEvent start, @NonNull MotionEvent current, float distanceX, float distanceY) {
            if (!dragStarted) {
                dragStarted = true;
                // Ties go vertical: equal |distanceX| and |distanceY| on the first scroll lock the
                // drag to brightness or volume.
                horizontalDrag = Math.abs(distanceX) > Math.abs(distanceY);
            }
            // distanceX / distanceY run from the current event back to the previous one.
            float deltaX = -distanceX;
            // Negated so that positive means the finger moved right or down. Example: a move 30 px
            // to the right gives distanceX = -30, deltaX = 30, and a forward seek.
            float deltaY = -distanceY;
            // The side comes from where the drag began, not where the finger is now, so a volume
            // drag that wanders left stays on volume; without a start event the current x is used.
            float startX = start != null ? start.getX() : current.getX();
            if (horizontalDrag) {
                // The second argument gives the direction: true for a move to the right.
                viewModel.handleSeekGesture(deltaX, deltaX > 0);
            } else if (startX < videoView.getWidth() / 2f) {
                // An upward move has negative deltaY, so the flag is true when dragging up. The
                // activity test drags up from y 350 to 50 and expects brightness 0.56 on the left
                // and volume +2 on the right.
                viewModel.handleBrightnessGesture(deltaY, deltaY < 0);
            } else {
                viewModel.handleVolumeGesture(deltaY, deltaY < 0);
            }
            return true;
        }
    }
}
