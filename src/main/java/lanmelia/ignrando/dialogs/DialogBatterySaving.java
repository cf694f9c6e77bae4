/*
 * Shows the power-saving notice with back and disable buttons reporting OnAbort and OnDisablePM to
 * an optional listener, while the continue outcome can only be triggered from outside through
 * Continue. Other code reaches the dialog on screen via the static lastInstance that getInstance
 * returns.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import lanmelia.ignrando.R;

public class DialogBatterySaving extends Dialog {
    public interface DialogListener {
        void OnContinue(Dialog d);
        void OnAbort(Dialog d);

        void OnDisablePM(Dialog d);
    }

    /**
     * Set in onCreate and onStart and cleared in dismiss, so it refers to the dialog currently shown, or is
     * null.
     */
    static DialogBatterySaving lastInstance = null;

    DialogListener _listener = null;

    public DialogListener get_listener() {
        return _listener;
    }

    public void set_listener(DialogListener listener) {
        _listener = listener;
    }

    public DialogBatterySaving(@NonNull Context context) {
        super(context);
    }

    /**
     * Null when no dialog is showing, so callers must check before calling Continue.
     */
    public static DialogBatterySaving getInstance() {
        return lastInstance;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate runs once per dialog, so reshowing it after dismiss cleared the field depends
        // on this to register it again.
        lastInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastInstance = this;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_powersave);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null)
                    _listener.OnAbort(DialogBatterySaving.this);
                dismiss();
            }
        });

        findViewById(R.id.btnDisablePM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here; the dialog stays until Continue, back or dismiss is called.
                if (_listener != null)
                    _listener.OnDisablePM(DialogBatterySaving.this);
            }
        });
    }

    public void Continue() {
        if (_listener != null)
            _listener.OnContinue(this);
        dismiss();
    }

    @Override
    public void dismiss() {
        // Cleared first so getInstance stops returning this dialog as soon as it closes; a cancel
        // through the back key also ends up here.
        lastInstance = null;
        super.dismiss();
    }
}
