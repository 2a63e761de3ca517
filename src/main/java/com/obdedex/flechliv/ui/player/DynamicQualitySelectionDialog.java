/*
 * Shows a modal list of video quality entries supplied by the caller, built entirely in code
 * without an XML layout, and reports the name of the tapped entry through a callback. The
 * constructor stores the list, the name of the current quality and the listener. onCreate then
 * builds a title, a count line, a RecyclerView and a close button, and gives the window a
 * transparent background and full width. The inner adapter reads the dialog's list directly, and
 * each row is highlighted when its name equals the current quality. Tapping a row calls the
 * listener and dismisses the dialog, while the close button only dismisses it.
 */
package com.obdedex.flechliv.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DynamicQualitySelectionDialog extends Dialog {
    
    /**
     * Shared with the adapter, which reads its size and items on every bind. It must be non-null
     * before onCreate runs, because the count line calls size().
     */
    private List<ModernPlayerViewModel.VideoQuality> availableQualities;
    /**
     * Compared by exact string equality with each row's name to pick the highlighted row.
     */
    private String currentQuality;
    /**
     * May be null, in which case tapping a row only dismisses the dialog.
     */
    private OnQualitySelectedListener listener;
    
    /**
     * Receives the chosen entry's name, not its description or bitrate.
     */
    public interface OnQualitySelectedListener {
        void onQualitySelected(String quality);
    }
    
    public DynamicQualitySelectionDialog(Context context, String currentQuality, 
                                       List<ModernPlayerViewModel.VideoQuality> qualities, 
                                       OnQualitySelectedListener listener) {
        super(context);
        // A null current quality becomes Auto, so the Auto row, if the list has one, is
        // highlighted by default.
        this.currentQuality = currentQuality != null ? currentQuality : "Auto";
        // The list is kept by reference, so changes the caller makes before rows are bound show up
        // in the rows.
        this.availableQualities = qualities;
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Créer le layout programmatiquement
        createProgrammaticLayout();
        
        // The window is cleared to transparent so that only the main layout's translucent black
        // shows. It is stretched to full screen width, and its height follows the content.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    
    /**
     * Builds the view tree top to bottom in a vertical LinearLayout: title, count line, list, then
     * close button. Paddings and margins are raw pixels, while text sizes are in sp.
     */
    private void createProgrammaticLayout() {
        // Layout principal vertical
        android.widget.LinearLayout mainLayout = new android.widget.LinearLayout(getContext());
        mainLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        mainLayout.setPadding(40, 40, 40, 40);
        mainLayout.setBackgroundColor(android.graphics.Color.parseColor("#DD000000"));
        
        // Titre
        android.widget.TextView title = new android.widget.TextView(getContext());
        title.setText("Qualité vidéo");
        title.setTextColor(android.graphics.Color.WHITE);
        title.setTextSize(22);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setPadding(0, 0, 0, 30);
        mainLayout.addView(title);
        
        // Sous-titre
        android.widget.TextView subtitle = new android.widget.TextView(getContext());
        // For a list of 5 entries this reads 5 qualités disponibles. An empty list still shows the
        // dialog, with 0 and no rows.
        subtitle.setText(availableQualities.size() + " qualités disponibles");
        subtitle.setTextColor(android.graphics.Color.GRAY);
        subtitle.setTextSize(14);
        subtitle.setPadding(0, 0, 0, 20);
        mainLayout.addView(subtitle);
        
        // Liste des qualités
        androidx.recyclerview.widget.RecyclerView recyclerView = new androidx.recyclerview.widget.RecyclerView(getContext());
        // WRAP_CONTENT height lets the list grow with its entries, matching the window height that
        // also wraps its content.
        recyclerView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(recyclerView);
        
        // Bouton fermer
        android.widget.TextView closeButton = new android.widget.TextView(getContext());
        closeButton.setText("Fermer");
        closeButton.setTextColor(android.graphics.Color.WHITE);
        closeButton.setTextSize(16);
        closeButton.setPadding(20, 20, 20, 20);
        closeButton.setBackgroundColor(android.graphics.Color.parseColor("#333333"));
        closeButton.setTextAlignment(android.view.View.TEXT_ALIGNMENT_CENTER);
        
        android.widget.LinearLayout.LayoutParams closeParams = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.setMargins(0, 20, 0, 0);
        closeButton.setLayoutParams(closeParams);
        
        // Closing this way never calls the listener.
        closeButton.setOnClickListener(v -> dismiss());
        mainLayout.addView(closeButton);
        
        setContentView(mainLayout);
        
        // Configurer l'adapter
        DynamicQualityAdapter adapter = new DynamicQualityAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
    }
    
    /**
     * A non-static inner class, so it can read availableQualities and currentQuality and call
     * dismiss on the enclosing dialog.
     */
    private class DynamicQualityAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<DynamicQualityAdapter.QualityViewHolder> {
        
        @Override
        public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Créer le view programmatiquement
            android.widget.LinearLayout itemView = new android.widget.LinearLayout(parent.getContext());
            itemView.setOrientation(android.widget.LinearLayout.VERTICAL);
            itemView.setPadding(30, 25, 30, 25);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            return new QualityViewHolder(itemView);
        }
        
        @Override
        public void onBindViewHolder(QualityViewHolder holder, int position) {
            // Positions run from 0 to getItemCount() - 1, so each entry of the list gets one row
            // in list order.
            ModernPlayerViewModel.VideoQuality quality = availableQualities.get(position);
            holder.bind(quality);
        }
        
        @Override
        public int getItemCount() {
            return availableQualities.size();
        }
        
        /**
         * Row children keep a fixed order: name at index 0, description at 1, bitrate at 2, and an
         * optional selection indicator at 3. bind relies on that last index.
         */
        class QualityViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            private android.widget.LinearLayout container;
            private android.widget.TextView qualityText;
            private android.widget.TextView qualityDescription;
            private android.widget.TextView qualityBitrate;
            
            public QualityViewHolder(View itemView) {
                super(itemView);
                container = (android.widget.LinearLayout) itemView;
                
                // Texte principal (nom de qualité)
                qualityText = new android.widget.TextView(itemView.getContext());
                qualityText.setTextColor(android.graphics.Color.WHITE);
                qualityText.setTextSize(18);
                qualityText.setTypeface(null, android.graphics.Typeface.BOLD);
                
                // Description
                qualityDescription = new android.widget.TextView(itemView.getContext());
                qualityDescription.setTextColor(android.graphics.Color.GRAY);
                qualityDescription.setTextSize(14);
                qualityDescription.setPadding(0, 5, 0, 0);
                
                // Bitrate info
                qualityBitrate = new android.widget.TextView(itemView.getContext());
                qualityBitrate.setTextColor(android.graphics.Color.GRAY);
                qualityBitrate.setTextSize(12);
                qualityBitrate.setPadding(0, 2, 0, 0);
                
                container.addView(qualityText);
                container.addView(qualityDescription);
                container.addView(qualityBitrate);
                
                // Style du conteneur
                container.setPadding(30, 20, 30, 20);
            }
            
            /**
             * Runs every time a recycled holder is reused, so texts, colors, background, indicator
             * and listeners are all reset on each branch rather than inherited from an earlier
             * entry.
             */
            public void bind(ModernPlayerViewModel.VideoQuality quality) {
                qualityText.setText(quality.name);
                
                // Description spécifique selon la qualité
                if (quality.name.equals("Auto")) {
                    qualityDescription.setText("يتم التعديل تلقائيًا وفقًا للاتصال");
                    qualityBitrate.setText("Auto");
                } else {
                    qualityDescription.setText(quality.description);
                    // A bitrate of zero or less clears the text, so a recycled holder does not
                    // keep the previous entry's value.
                    if (quality.bitrate > 0) {
                        String bitrateText = formatBitrate(quality.bitrate);
                        qualityBitrate.setText(bitrateText);
                    } else {
                        qualityBitrate.setText("");
                    }
                }
                
                // Style selon la sélection
                boolean isSelected = quality.name.equals(currentQuality);
                if (isSelected) {
                    container.setBackgroundColor(android.graphics.Color.parseColor("#1976D2"));
                    qualityText.setTextColor(android.graphics.Color.WHITE);
                    qualityDescription.setTextColor(android.graphics.Color.WHITE);
                    qualityBitrate.setTextColor(android.graphics.Color.WHITE);
                    
                    // Ajouter un indicateur de sélection
                    android.widget.TextView selectedIndicator = new android.widget.TextView(itemView.getContext());
                    selectedIndicator.setText("● Sélectionné");
                    selectedIndicator.setTextColor(android.graphics.Color.WHITE);
                    selectedIndicator.setTextSize(12);
                    selectedIndicator.setTypeface(null, android.graphics.Typeface.BOLD);
                    selectedIndicator.setPadding(0, 5, 0, 0);
                    
                    // Supprimer l'ancien indicateur s'il existe
                    if (container.getChildCount() > 3) {
                        container.removeViewAt(3);
                    }
                    container.addView(selectedIndicator);
                } else {
                    container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    qualityText.setTextColor(android.graphics.Color.WHITE);
                    qualityDescription.setTextColor(android.graphics.Color.GRAY);
                    qualityBitrate.setTextColor(android.graphics.Color.GRAY);
                    
                    // Supprimer l'indicateur de sélection s'il existe
                    if (container.getChildCount() > 3) {
                        container.removeViewAt(3);
                    }
                }
                
                // Gestion du clic
                container.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onQualitySelected(quality.name);
                    }
                    dismiss();
                });
                
                // Effet de pression
                container.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case android.view.MotionEvent.ACTION_DOWN:
                            if (!isSelected) {
                                container.setBackgroundColor(android.graphics.Color.parseColor("#333333"));
                            }
                            break;
                        case android.view.MotionEvent.ACTION_UP:
                        case android.view.MotionEvent.ACTION_CANCEL:
                            if (!isSelected) {
                                container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                            }
                            break;
                    }
                    return false;
                });
            }
            
            /**
             * Picks the unit by magnitude: 800 gives 800 bps, 128000 gives 128 kbps and 2500000
             * gives 2.5 Mbps. String.format uses the default locale, so the decimal separator may
             * be a comma.
             */
            private String formatBitrate(int bitrate) {
                if (bitrate <= 0) return "";
                
                if (bitrate < 1000) {
                    return bitrate + " bps";
                } else if (bitrate < 1000000) {
                    return String.format("%.0f kbps", bitrate / 1000.0f);
                } else {
                    return String.format("%.1f Mbps", bitrate / 1000000.0f);
                }
            }
        }
    }
}
