package com.obdedex.flechliv.ui.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obdedex.flechliv.R;
import com.obdedex.flechliv.ui.player.ModernPlayerFragment;

/**
 * Fullscreen activity hosting the modern player fragment
 */
public class ModernPlayerActivity extends AppCompatActivity {
    private static final String TAG = "ModernPlayerActivity";
    
    private ModernPlayerFragment playerFragment;
    private int videoId;
    private String videoUrl, referer, userAgent, videoTitle, videoSubTitle, videoImage, videoKind, videoType;
    private boolean isLive = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Complete immersive fullscreen setup
        setupImmersiveMode();
        
        // setupImmersiveMode must run before this, because requestWindowFeature throws once
        // content has been set.
        setContentView(R.layout.activity_modern_player);
        
        // Extract intent data
        extractVideoData();
        
        // Setup fragment
        if (savedInstanceState == null) {
            // On recreation the FragmentManager restores the fragment itself, so adding it again
            // would stack a second player; playerFragment then stays null.
            setupPlayerFragment();
        }
        
        // Keep screen on for video playback
        configureForVideoPlayback();
    }
    
    /**
     * Complete immersive mode setup
     * Hides ALL system UI elements including navigation bars
     */
    private void setupImmersiveMode() {
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set fullscreen flags
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Set system UI flags
        View decorView = getWindow().getDecorView();
        // The lambda below captures this value, so it must stay identical to the flags in
        // maintainImmersiveMode.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |  // Sets the system bars to be "sticky"
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |    // Hide navigation bar
                       View.SYSTEM_UI_FLAG_FULLSCREEN |         // Hide status bar
                       View.SYSTEM_UI_FLAG_LAYOUT_STABLE |      // Keep layout stable
                       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // Layout hide navigation
                       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;   // Layout fullscreen
        
        decorView.setSystemUiVisibility(uiOptions);
        
        // Add a listener to re-apply the hiding when system UI becomes visible
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Only the FULLSCREEN bit is tested. Each time the bars appear, one re-hide is posted
            // 3000 ms later.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // System UI is visible, hide it again after a delay
                decorView.postDelayed(() -> decorView.setSystemUiVisibility(uiOptions), 3000);
            }
        });
    }
    
    private void extractVideoData() {
        // Without extras every field keeps its default: strings stay null (videoType included, not
        // "mp4"), videoId 0, isLive false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoId = bundle.getInt("id", 0);
            videoUrl = bundle.getString("url", "");
            videoKind = bundle.getString("kind", "");
            isLive = bundle.getBoolean("isLive", false);
            videoType = bundle.getString("type", "mp4");
            videoTitle = bundle.getString("title", "Unknown Video");
            videoSubTitle = bundle.getString("subtitle", "");
            videoImage = bundle.getString("image", "");
            
            // Extract referer and user agent headers
            referer = bundle.getString("referer", "");
            userAgent = bundle.getString("useragent", "");

            Log.d(TAG,"SerieActivityy "+videoUrl);
            Log.d(TAG,"SerieActivityy "+referer);
            Log.d(TAG,"SerieActivityy "+userAgent);
        }
    }
    
    private void setupPlayerFragment() {
        // Create modern player fragment with referer headers
        playerFragment = ModernPlayerFragment.newInstance(
            videoUrl, referer, userAgent, isLive, videoType, 
            videoTitle, videoSubTitle, videoImage, videoId, videoKind
        );
        
        // Add fragment to activity
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fixed tag lets the restored fragment be looked up with findFragmentByTag after
        // recreation.
        transaction.add(R.id.main_fragment_container, playerFragment, "ModernPlayerFragment");
        transaction.commit();
    }
    
    private void configureForVideoPlayback() {
        // Keep screen on during video playback
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Set orientation to landscape for video
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        // Enable hardware acceleration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Requested only on API 26 and above; older devices get no flag from here.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Re-apply immersive mode whenever activity resumes
        maintainImmersiveMode();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Clear keep screen on flag when not in foreground
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Maintain fullscreen during orientation changes
        maintainImmersiveMode();
    }
    
    /**
     * Maintain immersive fullscreen mode
     */
    private void maintainImmersiveMode() {
        View decorView = getWindow().getDecorView();
        // Same flag set as setupImmersiveMode; change both together.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_FULLSCREEN |
                       View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        
        decorView.setSystemUiVisibility(uiOptions);
    }
    
    @Override
    public void onBackPressed() {
        // Handle back button by finishing the activity
        Log.d(TAG, "Back button pressed - finishing activity");
        // Back always finishes here, bypassing any fragment back handling in super.onBackPressed.
        finishActivity();
    }
    
    private void finishActivity() {
        try {
            // Reset orientation before closing
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            
            // Clean finish
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error finishing activity", e);
            // Falls back to the default back handling only if resetting orientation or finishing
            // threw.
            super.onBackPressed();
        }
    }
    
    /**
     * Handle orientation toggle
     */
    public void toggleOrientation() {
        // Any landscape variant switches to fixed portrait; anything else, including unspecified,
        // goes to sensor landscape.
        int currentOrientation = getRequestedOrientation();
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    
    /**
     * Set fullscreen mode
     */
    public void setFullscreenMode(boolean fullscreen) {
        if (fullscreen) {
            maintainImmersiveMode();
        } else {
            // Show system UI for non-fullscreen
            View decorView = getWindow().getDecorView();
            // Clears every hide flag, so the bars show. Because FULLSCREEN is now unset, the
            // listener from setupImmersiveMode re-hides them after 3000 ms.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are re-applied only on gaining focus, e.g. after a dialog or the
        // notification shade closes.
        if (hasFocus) {
            // Re-apply immersive mode when window gains focus
            maintainImmersiveMode();
        }
    }
}
