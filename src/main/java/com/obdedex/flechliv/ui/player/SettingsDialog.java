/*
 * Shows a player settings dialog that reads volume, brightness, gesture, speed and quality state
 * from a ModernPlayerViewModel and writes the user's changes back to it. onCreate first tries the
 * XML layout and looks its views up by id. If that throws, it builds an equivalent view tree in
 * code that assigns the same view fields directly. Both paths then run setupListeners and
 * updateValues. Volume is shown as a 0–100 percentage and applied to the music stream only when a
 * drag ends, while brightness is pushed on every user change. The speed and quality rows open
 * child dialogs whose callbacks update the view model and the row's value text.
 */
package com.obdedex.flechliv.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.obdedex.flechliv.R;

public class SettingsDialog extends Dialog {
    /**
     * Kept so the child speed and quality dialogs can be built with the same context the dialog
     * was created with.
     */
    private Context context;
    /**
     * May be null; every listener and updateValues check it before reading or writing player
     * state.
     */
    private ModernPlayerViewModel viewModel;
    
    // Views
    private SeekBar volumeSeekBar;
    /**
     * These view fields are shared by both layout paths: initializeViews fills them from the
     * inflated layout, and the create*Section methods fill them with views built in code.
     */
    private TextView volumeText;
    private SeekBar brightnessSeekBar;
    private TextView brightnessText;
    private Switch gestureControlsSwitch;
    private LinearLayout speedSettingItem;
    private LinearLayout qualitySettingItem;
    private TextView speedValue;
    private TextView qualityValue;
    private TextView closeButton;

    public SettingsDialog(Context context, ModernPlayerViewModel viewModel) {
        super(context);
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        
        // Any exception from inflation falls through to the code-built layout, which sets the view
        // fields itself; only the inflated layout has its fields looked up by id. A field may still
        // be null, so all later code checks before use.
        try {
            setContentView(R.layout.dialog_settings_modern);
            initializeViews();
        } catch (Exception e) {
            // If the layout cannot be inflated, build it programmatically
            createProgrammaticLayout();
        }
        
        if (getWindow() != null) {
            // With a transparent window background, only the content view's own background is
            // drawn, and the window is sized to the full width and the content's height.
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, 
                                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
        
        // Order matters: fields are set above, then listeners attached, then values loaded, so the
        // listeners are already in place when updateValues sets the controls.
        setupListeners();
        updateValues();
    }

    /**
     * Builds a vertical column in this order: title, volume, brightness, gesture switch, speed
     * row, quality row and close button. Each section method appends to mainLayout and assigns its
     * view fields as it goes.
     */
    private void createProgrammaticLayout() {
        // Create the main layout
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(40, 40, 40, 40);
        mainLayout.setBackgroundColor(android.graphics.Color.parseColor("#DD000000"));
        
        // Title
        TextView title = new TextView(getContext());
        title.setText("Paramètres du lecteur");
        title.setTextColor(android.graphics.Color.WHITE);
        title.setTextSize(22);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setPadding(0, 0, 0, 30);
        mainLayout.addView(title);
        
        // Volume section
        createVolumeSection(mainLayout);
        
        // Brightness section
        createBrightnessSection(mainLayout);
        
        // Gesture controls section
        createGestureControlsSection(mainLayout);
        
        // Speed setting
        createSpeedSection(mainLayout);
        
        // Quality setting
        createQualitySection(mainLayout);
        
        // Close button
        closeButton = new TextView(getContext());
        closeButton.setText("Fermer");
        closeButton.setTextColor(android.graphics.Color.WHITE);
        closeButton.setTextSize(16);
        closeButton.setPadding(20, 20, 20, 20);
        closeButton.setBackgroundColor(android.graphics.Color.parseColor("#333333"));
        closeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        closeParams.setMargins(0, 30, 0, 0);
        closeButton.setLayoutParams(closeParams);
        mainLayout.addView(closeButton);
        
        // Called only after every child is added, so the complete tree replaces whatever content
        // view a failed inflation may have left.
        setContentView(mainLayout);
    }
    
    private void createVolumeSection(LinearLayout parent) {
        TextView volumeTitle = new TextView(getContext());
        volumeTitle.setText("Volume");
        volumeTitle.setTextColor(android.graphics.Color.WHITE);
        volumeTitle.setTextSize(18);
        volumeTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        volumeTitle.setPadding(0, 20, 0, 10);
        parent.addView(volumeTitle);
        
        volumeText = new TextView(getContext());
        volumeText.setTextColor(android.graphics.Color.GRAY);
        volumeText.setTextSize(14);
        parent.addView(volumeText);
        
        volumeSeekBar = new SeekBar(getContext());
        // A max of 100 makes progress equal to the percentage that updateVolumeText shows and that
        // the stop-tracking listener converts back to a stream volume.
        volumeSeekBar.setMax(100);
        LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        volumeParams.setMargins(0, 10, 0, 0);
        volumeSeekBar.setLayoutParams(volumeParams);
        parent.addView(volumeSeekBar);
    }
    
    private void createBrightnessSection(LinearLayout parent) {
        TextView brightnessTitle = new TextView(getContext());
        brightnessTitle.setText("Luminosité");
        brightnessTitle.setTextColor(android.graphics.Color.WHITE);
        brightnessTitle.setTextSize(18);
        brightnessTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        brightnessTitle.setPadding(0, 20, 0, 10);
        parent.addView(brightnessTitle);
        
        brightnessText = new TextView(getContext());
        brightnessText.setTextColor(android.graphics.Color.GRAY);
        brightnessText.setTextSize(14);
        parent.addView(brightnessText);
        
        brightnessSeekBar = new SeekBar(getContext());
        // Also 0–100, so progress maps to a brightness fraction by dividing by 100 in the
        // listener.
        brightnessSeekBar.setMax(100);
        LinearLayout.LayoutParams brightnessParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        brightnessParams.setMargins(0, 10, 0, 0);
        brightnessSeekBar.setLayoutParams(brightnessParams);
        parent.addView(brightnessSeekBar);
    }
    
    private void createGestureControlsSection(LinearLayout parent) {
        LinearLayout gestureContainer = new LinearLayout(getContext());
        gestureContainer.setOrientation(LinearLayout.HORIZONTAL);
        gestureContainer.setPadding(0, 20, 0, 0);
        LinearLayout.LayoutParams gestureContainerParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        gestureContainer.setLayoutParams(gestureContainerParams);
        
        TextView gestureTitle = new TextView(getContext());
        gestureTitle.setText("Contrôles gestuels");
        gestureTitle.setTextColor(android.graphics.Color.WHITE);
        gestureTitle.setTextSize(16);
        // A zero width with weight 1 lets the title take all the remaining width, which pushes the
        // switch to the right end of the row.
        LinearLayout.LayoutParams gestureTextParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        );
        gestureTitle.setLayoutParams(gestureTextParams);
        gestureContainer.addView(gestureTitle);
        
        gestureControlsSwitch = new Switch(getContext());
        gestureContainer.addView(gestureControlsSwitch);
        parent.addView(gestureContainer);
    }
    
    private void createSpeedSection(LinearLayout parent) {
        speedSettingItem = new LinearLayout(getContext());
        speedSettingItem.setOrientation(LinearLayout.HORIZONTAL);
        speedSettingItem.setPadding(0, 20, 0, 10);
        speedSettingItem.setBackgroundColor(android.graphics.Color.parseColor("#333333"));
        LinearLayout.LayoutParams speedParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        speedParams.setMargins(0, 10, 0, 0);
        speedSettingItem.setLayoutParams(speedParams);
        
        TextView speedTitle = new TextView(getContext());
        speedTitle.setText("Vitesse de lecture");
        speedTitle.setTextColor(android.graphics.Color.WHITE);
        speedTitle.setTextSize(16);
        speedTitle.setPadding(20, 15, 0, 15);
        LinearLayout.LayoutParams speedTitleParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        );
        speedTitle.setLayoutParams(speedTitleParams);
        speedSettingItem.addView(speedTitle);
        
        speedValue = new TextView(getContext());
        // Placeholder text that stays visible if updateValues finds no playback speed value in the
        // view model.
        speedValue.setText("1.0x");
        speedValue.setTextColor(android.graphics.Color.GRAY);
        speedValue.setTextSize(14);
        speedValue.setPadding(0, 15, 20, 15);
        speedSettingItem.addView(speedValue);
        
        parent.addView(speedSettingItem);
    }
    
    private void createQualitySection(LinearLayout parent) {
        qualitySettingItem = new LinearLayout(getContext());
        qualitySettingItem.setOrientation(LinearLayout.HORIZONTAL);
        qualitySettingItem.setPadding(0, 20, 0, 10);
        qualitySettingItem.setBackgroundColor(android.graphics.Color.parseColor("#333333"));
        LinearLayout.LayoutParams qualityParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        qualityParams.setMargins(0, 10, 0, 0);
        qualitySettingItem.setLayoutParams(qualityParams);
        
        TextView qualityTitle = new TextView(getContext());
        qualityTitle.setText("Qualité vidéo");
        qualityTitle.setTextColor(android.graphics.Color.WHITE);
        qualityTitle.setTextSize(16);
        qualityTitle.setPadding(20, 15, 0, 15);
        LinearLayout.LayoutParams qualityTitleParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        );
        qualityTitle.setLayoutParams(qualityTitleParams);
        qualitySettingItem.addView(qualityTitle);
        
        qualityValue = new TextView(getContext());
        // Placeholder text, kept when the view model's quality value is null.
        qualityValue.setText("Auto");
        qualityValue.setTextColor(android.graphics.Color.GRAY);
        qualityValue.setTextSize(14);
        qualityValue.setPadding(0, 15, 20, 15);
        qualitySettingItem.addView(qualityValue);
        
        parent.addView(qualitySettingItem);
    }

    /**
     * Every field is reassigned from the inflated content view; an id with no matching view leaves
     * that field null, which the later null checks allow for.
     */
    private void initializeViews() {
        // Look up the views from the current content view
        try {
            // findViewById returns null for an id missing from the layout, so each field is set
            // independently of the others.
            volumeSeekBar = findViewById(R.id.volume_seekbar);
            volumeText = findViewById(R.id.volume_text);
            brightnessSeekBar = findViewById(R.id.brightness_seekbar);
            brightnessText = findViewById(R.id.brightness_text);
            gestureControlsSwitch = findViewById(R.id.gesture_controls_switch);
            speedSettingItem = findViewById(R.id.speed_setting_item);
            qualitySettingItem = findViewById(R.id.quality_setting_item);
            speedValue = findViewById(R.id.speed_value);
            qualityValue = findViewById(R.id.quality_value);
            closeButton = findViewById(R.id.close_button);
        } catch (Exception e) {
        }
    }

    /**
     * Each listener is attached only when its view exists. All of them go through viewModel, so
     * they have no effect while it is null.
     */
    private void setupListeners() {
        // Volume control
        if (volumeSeekBar != null) {
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update the label here; updateValues sets the label itself
                    // after its programmatic setProgress.
                    if (fromUser && viewModel != null) {
                        updateVolumeText(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (viewModel != null) {
                        int volumePercentage = seekBar.getProgress();
                        // Integer math truncates. For example, progress 50 with maxVolume 15 gives
                        // 750 / 100 = 7.
                        int newVolume = (volumePercentage * viewModel.maxVolume) / 100;
                        if (viewModel.audioManager != null) {
                            viewModel.audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, newVolume, 0);
                            // currentVolume is updated only after the stream volume is set, so the
                            // two stay in step, and neither changes when audioManager is null.
                            viewModel.currentVolume = newVolume;
                        }
                    }
                }
            });
        }

        // Brightness control
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && viewModel != null) {
                        updateBrightnessText(progress);
                        // Progress 75 becomes 0.75f, so the view model receives a fraction from 0
                        // to 1.
                        float brightness = progress / 100f;
                        viewModel.setBrightness(brightness);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        // Gesture controls toggle
        if (gestureControlsSwitch != null) {
            // The flag is set to the opposite of the switch first, so that toggleGestureControls
            // flips it to the switch's state and saves it.
            gestureControlsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (viewModel != null) {
                    // setChecked in updateValues also fires this listener whenever it changes the
                    // switch's state, so loading an enabled flag goes through
                    // toggleGestureControls too.
                    viewModel.isGestureControlsEnabled = !isChecked;
                    viewModel.toggleGestureControls();
                }
            });
        }

        // Speed setting
        if (speedSettingItem != null) {
            // Taps anywhere on the row, not just its value text, open the speed picker.
            speedSettingItem.setOnClickListener(v -> showSpeedDialog());
        }

        // Quality setting
        if (qualitySettingItem != null) {
            qualitySettingItem.setOnClickListener(v -> showQualityDialog());
        }

        // Close button
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> dismiss());
        }
    }

    private void updateValues() {
        // With no view model, the controls keep their layout defaults and placeholder texts.
        if (viewModel == null) return;

        // Update volume
        int currentVolumePercentage = (viewModel.currentVolume * 100) / viewModel.maxVolume;
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(currentVolumePercentage);
        }
        // The label is updated even when the seek bar is absent, because updateVolumeText does its
        // own null check.
        updateVolumeText(currentVolumePercentage);

        // Update brightness
        int brightnessPercentage = (int) (viewModel.currentBrightness * 100);
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setProgress(brightnessPercentage);
        }
        updateBrightnessText(brightnessPercentage);

        // Update gesture controls
        if (gestureControlsSwitch != null) {
            gestureControlsSwitch.setChecked(viewModel.isGestureControlsEnabled);
        }

        // Update speed and quality values
        if (speedValue != null && viewModel.playbackSpeed.getValue() != null) {
            // String concatenation of the float gives labels such as "1.5x" or "1.0x".
            speedValue.setText(viewModel.playbackSpeed.getValue() + "x");
        }
        if (qualityValue != null && viewModel.videoQuality.getValue() != null) {
            qualityValue.setText(viewModel.videoQuality.getValue());
        }
    }

    private void updateVolumeText(int progress) {
        if (volumeText != null) {
            // Prefixed with the French label that the code-built layout also uses for its section
            // title.
            volumeText.setText("Volume: " + progress + "%");
        }
    }

    private void updateBrightnessText(int progress) {
        if (brightnessText != null) {
            brightnessText.setText("Luminosité: " + progress + "%");
        }
    }

    /**
     * The picker opens only when a current speed exists, since it needs one to highlight. The
     * callback updates both the view model and this dialog's row label.
     */
    private void showSpeedDialog() {
        if (viewModel != null && viewModel.playbackSpeed.getValue() != null) {
            SpeedSelectionDialog speedDialog = new SpeedSelectionDialog(
                context,
                viewModel.playbackSpeed.getValue(),
                speed -> {
                    viewModel.changePlaybackSpeed(speed);
                    if (speedValue != null) {
                        speedValue.setText(speed + "x");
                    }
                }
            );
            speedDialog.show();
        }
    }

    /**
     * getCurrentQuality and getAvailableQualities are read when the picker opens, so a later
     * change to the available qualities needs a new picker.
     */
    private void showQualityDialog() {
        if (viewModel != null) {
            DynamicQualitySelectionDialog qualityDialog = new DynamicQualitySelectionDialog(
                context,
                viewModel.getCurrentQuality(),
                viewModel.getAvailableQualities(),
                quality -> {
                    viewModel.changeVideoQuality(quality);
                    if (qualityValue != null) {
                        // The row shows the chosen quality string exactly as it was passed to
                        // changeVideoQuality.
                        qualityValue.setText(quality);
                    }
                }
            );
            qualityDialog.show();
        }
    }
}
