/*
 * Shows a modal list of fixed video quality options and reports the chosen option's value through
 * a callback. The constructor fills the option table and stores the current quality and the
 * listener. onCreate then tries the XML layout and binds an adapter to its list, or builds a
 * minimal layout in code if inflating throws. Both paths use the same adapter, which reads the
 * shared option table and highlights rows whose value matches the current quality. Tapping a row
 * calls the listener with the option's value and dismisses the dialog.
 */
package com.obdedex.flechliv.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.flechliv.R;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog for selecting video quality
 */
public class QualitySelectionDialog extends Dialog {
    
    public interface OnQualitySelectedListener {
        void onQualitySelected(String quality);
    }
    
    private OnQualitySelectedListener listener;
    private String currentQuality;
    private List<QualityOption> qualities;
    
    /**
     * value is what the listener receives and what selection matching compares. label and
     * description are only displayed.
     */
    private static class QualityOption {
        String value;
        String label;
        String description;
        boolean isAuto;
        
        QualityOption(String value, String label, String description, boolean isAuto) {
            this.value = value;
            this.label = label;
            this.description = description;
            this.isAuto = isAuto;
        }
    }
    
    /**
     * A null current quality becomes Auto, so the Auto option is highlighted by default.
     */
    public QualitySelectionDialog(Context context, String currentQuality, OnQualitySelectedListener listener) {
        super(context);
        this.currentQuality = currentQuality != null ? currentQuality : "Auto";
        this.listener = listener;
        // The table is filled before onCreate, so the adapter has options on either layout path.
        initializeQualities();
    }
    
    // Initialiser les qualités
    private void initializeQualities() {
        // The order here is the display order, from Auto down to the lowest resolution.
        // Arrays.asList returns a fixed-size list.
        this.qualities = Arrays.asList(
            new QualityOption("Auto", "Auto", "Auto", true),
            new QualityOption("2160p", "4K", "3840x2160 • Premium", false),
            new QualityOption("1440p", "2K ", "2560x1440 ", false),
            new QualityOption("1080p", "Full HD", "1920x1080", false),
            new QualityOption("720p", "HD", "1280x720 ", false),
            new QualityOption("480p", "SD", "854x480 ", false),
        new QualityOption("360p", "Mobile", "640x360 ", false),
            new QualityOption("240p", "Mobile", "426x240 ", false)
        );
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Utiliser le layout XML
        try {
            // If inflating the resource throws, the in-code layout is used instead. That path
            // returns early, so the window background and size below are set only when the XML
            // layout loaded.
            setContentView(R.layout.dialog_quality_selection);
        } catch (Exception e) {
            // Fallback si le layout n'existe pas
            createProgrammaticLayout();
            return;
        }
        
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        // Runs after setContentView so that findViewById can reach the list inside the inflated
        // layout.
        setupRecyclerView();
    }
    
    // Créer le layout programmatiquement
    private void createProgrammaticLayout() {
        android.widget.LinearLayout mainLayout = new android.widget.LinearLayout(getContext());
        mainLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        mainLayout.setPadding(40, 40, 40, 40);
        mainLayout.setBackgroundColor(Color.parseColor("#CC000000"));
        
        // Titre
        android.widget.TextView title = new android.widget.TextView(getContext());
        title.setText("Sélectionner la qualité");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setPadding(0, 0, 0, 30);
        mainLayout.addView(title);
        
        // RecyclerView
        androidx.recyclerview.widget.RecyclerView recyclerView = new androidx.recyclerview.widget.RecyclerView(getContext());
        recyclerView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(recyclerView);
        
        setContentView(mainLayout);
        
        // Configurer l'adapter
        QualityAdapter adapter = new QualityAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
    }
    
    private void setupRecyclerView() {
        // Looks up the list by its id in the inflated layout. When the id is not found, a new
        // RecyclerView is created in its place and receives the adapter.
        androidx.recyclerview.widget.RecyclerView recyclerView = findViewById(R.id.recycler_view_qualities);
        if (recyclerView == null) {
            // Fallback: créer programmatiquement
            recyclerView = new androidx.recyclerview.widget.RecyclerView(getContext());
        }
        
        QualityAdapter adapter = new QualityAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
    }
    
    /**
     * An inner class that reads the dialog's option table, current quality and listener directly.
     */
    private class QualityAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<QualityAdapter.QualityViewHolder> {
        
        @Override
        public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            android.widget.LinearLayout itemView = new android.widget.LinearLayout(parent.getContext());
            itemView.setOrientation(android.widget.LinearLayout.VERTICAL);
            itemView.setPadding(30, 20, 30, 20);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            return new QualityViewHolder(itemView);
        }
        
        @Override
        public void onBindViewHolder(QualityViewHolder holder, int position) {
            // Each position maps to one option, in table order.
            QualityOption quality = qualities.get(position);
            holder.bind(quality);
        }
        
        @Override
        public int getItemCount() {
            return qualities.size();
        }
        
        class QualityViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            private android.widget.LinearLayout container;
            private android.widget.TextView qualityText;
            private android.widget.TextView qualityDescription;
            
            /**
             * Adds the label at index 0 and the description at index 1 to the row container
             * created in onCreateViewHolder.
             */
            public QualityViewHolder(View itemView) {
                super(itemView);
                container = (android.widget.LinearLayout) itemView;
                qualityText = new android.widget.TextView(itemView.getContext());
                qualityText.setTextColor(Color.WHITE);
                qualityText.setTextSize(16);
                qualityDescription = new android.widget.TextView(itemView.getContext());
                qualityDescription.setTextColor(Color.GRAY);
                qualityDescription.setTextSize(12);
                
                container.addView(qualityText);
                container.addView(qualityDescription);
            }
            
            public void bind(QualityOption quality) {
                qualityText.setText(quality.label);
                qualityDescription.setText(quality.description);
                
                // Matches by exact value or by substring. A current quality of 1080p60 still
                // highlights the 1080p row, and a current quality that contains two option values
                // highlights both rows.
                boolean isSelected = quality.value.equals(currentQuality) || 
                                   (currentQuality != null && currentQuality.contains(quality.value));
                
                // Both branches set the background, so a recycled row never keeps an earlier
                // highlight.
                container.setBackgroundColor(isSelected ? Color.parseColor("#1976D2") : Color.TRANSPARENT);
                
                // Reports the option's value, for example 2160p rather than the label 4K, then
                // dismisses whether or not a listener is set.
                container.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onQualitySelected(quality.value);
                    }
                    dismiss();
                });
            }
        }
    }
}
