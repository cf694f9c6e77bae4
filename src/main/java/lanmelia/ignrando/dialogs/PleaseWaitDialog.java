/*
 * Non-cancelable wait dialog showing a message and an optional cancel button. The button only sets
 * a flag that callers poll through isCanceled, and it dismisses the dialog when dismissOnCancel is
 * true; it does not stop any work itself. setCancelVisible works before or after onCreate: it
 * updates the button at once when the binding exists, and otherwise onCreate applies the stored
 * value.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.DialogPleaseWaitBinding;

public class PleaseWaitDialog extends Dialog implements View.OnClickListener {

    DialogPleaseWaitBinding bind = null;
    private boolean isCanceled = false;
    private boolean isCancelVisible = true;
    private boolean dismissOnCancel = true;
    /**
     * Fixed at construction, either from the please_wait string or from the caller's text.
     */
    final String msg;

    public boolean isCanceled() {
        return isCanceled;
    }

    public boolean isDismissOnCancel() {
        return dismissOnCancel;
    }

    public void setDismissOnCancel(boolean dismissOnCancel) {
        this.dismissOnCancel = dismissOnCancel;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isCancelVisible() {
        return isCancelVisible;
    }

    public void setCancelVisible(boolean cancelVisible) {
        isCancelVisible = cancelVisible;
        // bind stays null until onCreate, so before that the value is only stored.
        if (bind != null)
            bind.btnReject.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);
    }

    public PleaseWaitDialog(Context context) {
        super(context);
        msg = context.getString(R.string.please_wait);
    }

    public PleaseWaitDialog(Context context, String txt) {
        super(context);
        msg = txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogPleaseWaitBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.pleaseWaitText.setText(msg);
        bind.btnReject.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);
        bind.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                // Disabling the button stops repeated taps. If dismissOnCancel is false, the
                // dialog stays open with the button greyed out.
                bind.btnReject.setEnabled(false);
                if (isDismissOnCancel())
                    dismiss();
            }
        });
        // Only the cancel button or an explicit dismiss can close it, not the back key or an
        // outside touch.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {

    }
}
