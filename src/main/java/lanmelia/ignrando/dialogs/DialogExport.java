/*
 * Lets the user pick an export format and file name, then hands both to a DialogExportCb. The
 * callback's onGetFname fills the name field when the dialog is created. Accept maps the radio
 * selection to a FORMAT constant and calls onExport. Reject calls onAbort. The dialog is
 * non-cancelable, so back press and outside taps do not close it. Each button dismisses it before
 * calling back.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.databinding.DialogExportBinding;

public class DialogExport extends Dialog {
    /**
     * These constants are the values passed as gpx_mode to onExport.
     */
    public static final int FORMAT_GPX_FLAT = 0;
    public static final int FORMAT_GPX_FOLDER = 1;
    public static final int FORMAT_KML = 2;
    public static final int FORMAT_WE_TREK = 3;
    public interface DialogExportCb {
        String onGetFname();
        void onExport(int gpx_mode, String fname);
        void onAbort();

    }
    DialogExportBinding bind;
    DialogExportCb cb;

    public DialogExport (Context ctx, DialogExportCb cb) {
        super(ctx);
        this.cb = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bind = DialogExportBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());

        // onGetFname is called during onCreate, so cb must be non-null and ready before show().
        bind.filename.setText(cb.onGetFname());
        bind.gpxSingle.setChecked(true);

        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flat GPX is the default: unless the structured GPX or the KML option is checked,
                // the result is FORMAT_GPX_FLAT.
                int export_format = FORMAT_GPX_FLAT;
                if (bind.gpxStructured.isChecked()) {
                    export_format = FORMAT_GPX_FOLDER;
                } else if (bind.kml.isChecked()) {
                    export_format = FORMAT_KML;
                }
                // The name is passed exactly as typed, not trimmed, and may be empty.
                String file_name = bind.filename.getText().toString();
                dismiss();
                cb.onExport(export_format, file_name);
            }
        });

        bind.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cb.onAbort();
            }
        });

    }
}
