/*
 * Shows a list of eight fixed playback speeds, highlights the one matching the speed passed to the
 * constructor, and reports a tapped speed to a listener before dismissing. onCreate uses the XML
 * layout and its RecyclerView when inflation succeeds, and otherwise builds a title plus a
 * RecyclerView in code. In both cases a SpeedAdapter over the shared speeds list renders rows
 * whose views are built in code.
 */
package com.obdedex.flechliv.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.flechliv.R;

import java.util.Arrays;
import java.util.List;

class SpeedSelectionDialog extends Dialog {
    public interface OnSpeedSelectedListener {
        /**
         * Receives the value field of the tapped option, one of the fixed speeds from 0.25 to 2.0.
         */
        void onSpeedSelected(float speed);
    }

    private OnSpeedSelectedListener listener;
    /**
     * Fixed at construction and used only to choose which row is highlighted.
     */
    private float currentSpeed;
    private List<SpeedOption> speeds;

    public SpeedSelectionDialog(@NonNull Context context, float currentSpeed, OnSpeedSelectedListener listener) {
        super(context);
        this.currentSpeed = currentSpeed;
        this.listener = listener;
        // Filled in the constructor, so the list exists before onCreate and before any adapter
        // reads it.
        initializeSpeeds();
    }

    private void initializeSpeeds() {
        // Arrays.asList gives a fixed-size list whose order is the display order, from 0.25 to 2.0
        // in steps of 0.25.
        speeds = Arrays.asList(
            new SpeedOption(0.25f, "0.25x", "\u0628\u0637\u064a\u0626 \u062c\u062f\u0627"),
            new SpeedOption(0.5f, "0.5x", "\u0628\u0637\u064a\u0626 "),
            new SpeedOption(0.75f, "0.75x", "أبطأ"),
            new SpeedOption(1.0f, "1x", "طبيعي"),
            new SpeedOption(1.25f, "1.25x", "أسرع"),
            new SpeedOption(1.5f, "1.5x", "سريع"),
            new SpeedOption(1.75f, "1.75x", "سريع جدا"),
            new SpeedOption(2.0f, "2x", "الحد الأقصى")
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Try to set content view, create programmatically if the layout cannot be inflated
        try {
            setContentView(R.layout.dialog_speed_selection);
        } catch (Exception e) {
            // Create layout programmatically
            createProgrammaticLayout();
            // Returns early because the code-built layout attaches its own adapter;
            // setupRecyclerView and the window styling are not run on this path.
            return;
        }

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, 
                                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }

        setupRecyclerView();
    }

    private void createProgrammaticLayout() {
        // Create a simple layout programmatically
        android.widget.LinearLayout mainLayout = new android.widget.LinearLayout(getContext());
        mainLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        mainLayout.setPadding(40, 40, 40, 40);
        mainLayout.setBackgroundColor(android.graphics.Color.parseColor("#CC000000"));

        // Title
        android.widget.TextView title = new android.widget.TextView(getContext());
        title.setText("Vitesse de lecture");
        title.setTextColor(android.graphics.Color.WHITE);
        title.setTextSize(20);
        title.setPadding(0, 0, 0, 30);
        mainLayout.addView(title);

        // RecyclerView
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        mainLayout.addView(recyclerView);

        setContentView(mainLayout);

        // Setup RecyclerView
        SpeedAdapter adapter = new SpeedAdapter();
        recyclerView.setAdapter(adapter);
        // A vertical LinearLayoutManager lays the eight rows out top to bottom.
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
    }

    private void setupRecyclerView() {
        // Returns null when the inflated layout has no view with this id.
        RecyclerView recyclerView = findViewById(R.id.recycler_view_speeds);
        if (recyclerView == null) {
            // Create programmatically if not found
            recyclerView = new RecyclerView(getContext());
        }
        SpeedAdapter adapter = new SpeedAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
    }

    /**
     * value is compared and reported, displayText is the first line of a row, and description is
     * the smaller second line.
     */
    private static class SpeedOption {
        float value;
        String displayText;
        String description;

        SpeedOption(float value, String displayText, String description) {
            this.value = value;
            this.displayText = displayText;
            this.description = description;
        }
    }

    private class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder> {
        @NonNull
        @Override
        public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Build the item view in code
            android.widget.LinearLayout itemView = new android.widget.LinearLayout(parent.getContext());
            itemView.setOrientation(android.widget.LinearLayout.VERTICAL);
            itemView.setPadding(30, 20, 30, 20);
            itemView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            
            return new SpeedViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
            // position indexes speeds directly, and getItemCount bounds it to the list size.
            SpeedOption speedOption = speeds.get(position);
            holder.bind(speedOption);
        }

        @Override
        public int getItemCount() {
            return speeds.size();
        }

        class SpeedViewHolder extends RecyclerView.ViewHolder {
            private android.widget.LinearLayout container;
            private android.widget.TextView speedText;
            private android.widget.TextView speedDescription;

            public SpeedViewHolder(@NonNull View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder always creates a LinearLayout.
                container = (android.widget.LinearLayout) itemView;
                
                // Create views programmatically
                speedText = new android.widget.TextView(itemView.getContext());
                speedText.setTextColor(android.graphics.Color.WHITE);
                speedText.setTextSize(16);
                
                speedDescription = new android.widget.TextView(itemView.getContext());
                speedDescription.setTextColor(android.graphics.Color.GRAY);
                speedDescription.setTextSize(12);
                
                container.addView(speedText);
                container.addView(speedDescription);
            }

            public void bind(SpeedOption speedOption) {
                speedText.setText(speedOption.displayText);
                speedDescription.setText(speedOption.description);

                // Highlight current speed
                boolean isSelected = Math.abs(speedOption.value - currentSpeed) < 0.01f;
                // The background is set on every bind, including to transparent, because recycled
                // holders would otherwise keep the highlight from an earlier row.
                container.setBackgroundColor(isSelected ? 
                    android.graphics.Color.parseColor("#1976D2") : 
                    android.graphics.Color.TRANSPARENT);

                // The click listener is replaced on each bind, so it always reports the option now
                // bound to this holder.
                container.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSpeedSelected(speedOption.value);
                    }
                    // Dismisses even when no listener was given, so a tap always closes the
                    // picker.
                    dismiss();
                });
            }
        }
    }
}
