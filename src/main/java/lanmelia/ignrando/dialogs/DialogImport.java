/*
 * Asks which parts of a file to import, given the file name and how many tracks and points of
 * interest it holds, and reports the choice through DialogImportCb.onImport. Each checkbox starts
 * checked and enabled only when its count is above 0, and the accept button is enabled only while
 * at least one box is checked. The dialog is not cancelable, so its two buttons are the user's
 * only ways out, and each calls onImport once.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import lanmelia.ignrando.databinding.DialogImportBinding;

public class DialogImport extends Dialog
{
    DialogImportCb cb;
    String fname;
    int tracksCount;
    int poisCount;
    DialogImportBinding bind;

    public  interface  DialogImportCb {
        public  void onImport(boolean tracks, boolean pois);
    }
    public DialogImport(Context context, String fname, int tracks, int pois,  DialogImportCb cb)
    {
        super(context);
        this.cb = cb;
        this.fname = fname;
        this.tracksCount = tracks;
        this.poisCount = pois;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogImportBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.filename.setText(fname);
        // With tracks = 0 and pois = 3, the track box is unchecked and disabled and the POI box is
        // checked and enabled.
        bind.checkTrack.setChecked(tracksCount > 0);
        bind.checkTrack.setEnabled(tracksCount > 0);
        bind.checkTrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both listeners recompute the same rule, so unticking the last checked box
                // disables accept.
                bind.btnAccept.setEnabled( bind.checkPoi.isChecked() || bind.checkTrack.isChecked());
            }
        });
        bind.tracksCount.setText(String.format("%d", tracksCount));
        bind.checkPoi.setChecked(poisCount > 0);
        bind.checkPoi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bind.btnAccept.setEnabled( bind.checkPoi.isChecked() || bind.checkTrack.isChecked());
            }
        });
        bind.checkPoi.setEnabled(poisCount > 0);
        bind.poisCount.setText(String.format("%d", poisCount));
        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box states are read before dismiss, and onImport runs after the dialog has
                // closed.
                boolean tracks = bind.checkTrack.isChecked();
                boolean poi = bind.checkPoi.isChecked();
                dismiss();
                cb.onImport(tracks, poi);
            }
        });
        bind.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Rejecting reports onImport(false, false) instead of skipping the callback.
                cb.onImport(false, false);
            }
        });
    }

}
