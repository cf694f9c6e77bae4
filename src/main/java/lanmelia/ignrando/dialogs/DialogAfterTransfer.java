/*
 * Shows the outcome of a transfer as a headline message plus an optional table of per-category
 * counts. The counts come only from the longest constructor; the shorter two leave them at zero,
 * so no rows are added and the table is not made visible. onCreate picks the headline, then calls
 * addStatRow for each positive count in a fixed order, black for uploaded, blue for skipped and
 * red for failed tracks and POIs, before revealing the table. Close simply dismisses the dialog.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lanmelia.ignrando.R;

public class DialogAfterTransfer extends Dialog {
    private boolean isSuccess;
    private String customMessage;
    private int uploadedTracks = 0;
    private int uploadedPois = 0;
    private int skippedTracks = 0;
    private int skippedPois = 0;
    private int failedTracks = 0;
    private int failedPois = 0;
    private TextView txtSuccessMessage;
    private TableLayout tableStatistics;
    private Button btnClose;

    public DialogAfterTransfer(@NonNull Context context, boolean isSuccess) {
        super(context);
        this.isSuccess = isSuccess;
    }

    public DialogAfterTransfer(@NonNull Context context, boolean isSuccess, String customMessage) {
        super(context);
        this.isSuccess = isSuccess;
        this.customMessage = customMessage;
    }

    public DialogAfterTransfer(@NonNull Context context, boolean isSuccess, String customMessage, 
                               int uploadedTracks, int uploadedPois, int skippedTracks, int skippedPois,
                               int failedTracks, int failedPois) {
        super(context);
        this.isSuccess = isSuccess;
        this.customMessage = customMessage;
        this.uploadedTracks = uploadedTracks;
        this.uploadedPois = uploadedPois;
        this.skippedTracks = skippedTracks;
        this.skippedPois = skippedPois;
        this.failedTracks = failedTracks;
        this.failedPois = failedPois;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Feature requests must come before setContentView, as the window rejects them once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_after_transfer);
        
        txtSuccessMessage = findViewById(R.id.txt_success_message);
        tableStatistics = findViewById(R.id.table_statistics);
        btnClose = findViewById(R.id.btn_close);
        
        // Définir le message principal selon le statut
        if (isSuccess && failedTracks == 0 && failedPois == 0) {
            // Success needs both the flag and zero failures: isSuccess true with failedPois 1
            // still shows the failure text.
            txtSuccessMessage.setText(R.string.transfer_success_message);
        } else {
            txtSuccessMessage.setText(R.string.transfer_failed_message);
        }
        
        // Afficher les statistiques si elles sont disponibles
        if (uploadedTracks > 0 || uploadedPois > 0 || skippedTracks > 0 || skippedPois > 0 || failedTracks > 0 || failedPois > 0) {
            // Negative counts are treated like zero, since each row and the outer check test for
            // values above zero.
            if (uploadedTracks > 0) {
                addStatRow(getContext().getString(R.string.transfer_statistics_uploaded_tracks, uploadedTracks), Color.BLACK);
            }
            
            if (uploadedPois > 0) {
                addStatRow(getContext().getString(R.string.transfer_statistics_uploaded_pois, uploadedPois), Color.BLACK);
            }
            
            if (skippedTracks > 0) {
                addStatRow(getContext().getString(R.string.transfer_statistics_skipped_tracks, skippedTracks), Color.BLUE);
            }
            
            if (skippedPois > 0) {
                addStatRow(getContext().getString(R.string.transfer_statistics_skipped_pois, skippedPois), Color.BLUE);
            }
            
            if (failedTracks > 0) {
                addStatRow(getContext().getString(R.string.transfer_statistics_failed_tracks, failedTracks), Color.RED);
            }
            
            if (failedPois > 0) {
                addStatRow(getContext().getString(R.string.transfer_statistics_failed_pois, failedPois), Color.RED);
            }
            
            // When every count is zero the table keeps whatever visibility the layout gives it.
            tableStatistics.setVisibility(View.VISIBLE);
        }
        
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    /**
     * Builds one row from already formatted text, splitting it at the first colon into a label
     * cell and a right-aligned value cell drawn in the same color.
     */
    private void addStatRow(String text, int color) {
        TableRow row = new TableRow(getContext());
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Margins and paddings here are in pixels, while setTextSize(14) is in scaled pixels.
        layoutParams.setMargins(0, 4, 0, 4);
        row.setLayoutParams(layoutParams);
        
        // Séparer le texte en label et valeur (format: "Label: value")
        String[] parts = text.split(":", 2);
        // The limit of 2 keeps later colons in the value: "Tracks: 3" gives label "Tracks:" and
        // value "3", and "a: b: c" gives value "b: c". Text without a colon gives one part, so the
        // label is the whole text with a colon added and the value is empty.
        String label = parts.length > 0 ? parts[0] + ":" : text;
        String value = parts.length > 1 ? parts[1].trim() : "";
        
        // Créer TextView pour le label (gauche)
        TextView labelView = new TextView(getContext());
        TableRow.LayoutParams labelParams = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, 0.7f);
        labelView.setLayoutParams(labelParams);
        labelView.setText(label);
        labelView.setTextSize(14);
        labelView.setTextColor(color);
        labelView.setPadding(8, 8, 4, 8);
        labelView.setGravity(android.view.Gravity.START);
        labelView.setMaxLines(2);
        // Long labels wrap to two lines and then end with an ellipsis; the value is held to one
        // line.
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        
        // Créer TextView pour la valeur (droite)
        TextView valueView = new TextView(getContext());
        TableRow.LayoutParams valueParams = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f);
        valueView.setLayoutParams(valueParams);
        valueView.setText(value);
        valueView.setTextSize(14);
        valueView.setTextColor(color);
        valueView.setPadding(4, 8, 8, 8);
        valueView.setGravity(android.view.Gravity.END);
        valueView.setMaxLines(1);
        
        // Ajouter les vues à la ligne
        row.addView(labelView);
        row.addView(valueView);
        tableStatistics.addView(row);
    }
}
