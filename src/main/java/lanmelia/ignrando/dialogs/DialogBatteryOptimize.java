/*
 * Shows the battery-optimization notice with three actions reported through an optional
 * DialogListener: accept reports OnContinue and closes, back reports OnAbort and closes, and the
 * disable button reports OnDisablePM but leaves the dialog open. A link opens a help URL taken
 * from string resources, and a checkbox writes the do-not-show preference straight to AppSettings.
 * The dialog stays cancelable, so the back key closes it without any listener call.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;

public class DialogBatteryOptimize extends Dialog {

    public interface DialogListener {
        void OnContinue(Dialog d);
        void OnAbort(Dialog d);

        void OnDisablePM(Dialog d);
    }

    /**
     * May stay null: each handler checks it first.
     */
    DialogListener _listener = null;

    public DialogListener get_listener() {
        return _listener;
    }

    public void set_listener(DialogListener listener) {
        _listener = listener;
    }

    public DialogBatteryOptimize(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pm);

        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null)
                    _listener.OnContinue(DialogBatteryOptimize.this);
                dismiss();
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null)
                    _listener.OnAbort(DialogBatteryOptimize.this);
                dismiss();
            }
        });

        findViewById(R.id.btnDisablePM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here; the dialog stays up unless the listener closes it through the
                // passed reference.
                if (_listener != null)
                    _listener.OnDisablePM(DialogBatteryOptimize.this);
            }
        });

        findViewById(R.id.disable_pm_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getContext().getString(R.string.battery_optimization_link_url);
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(url));
                // Throws ActivityNotFoundException when no app can handle the view intent.
                getContext().startActivity(in);
            }
        });

        // Find the CheckBox and set up the listener
        CheckBox chkDoNotShow = findViewById(R.id.chkDoNotShow);
        chkDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Written on every toggle, not on close, so unchecking again stores 0 and the
                // value holds even if the dialog is left by the back key.
                AppSettings.getInstance().setPowerSavingDNS(b ? 1 : 0);
            }
        });
    }
}
