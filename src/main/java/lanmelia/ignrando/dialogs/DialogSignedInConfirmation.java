/*
 * Shows a confirmation with a single start-transfer button, which runs the optional
 * OnStartTransferListener and then closes the dialog.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import lanmelia.ignrando.R;

public class DialogSignedInConfirmation extends Dialog
{
    private Button btnStartTransfer;
    private OnStartTransferListener listener;

    public interface OnStartTransferListener {
        void onStartTransfer();
    }

    public DialogSignedInConfirmation(Context context) {
        super(context);
    }

    /**
     * May be called before or after show, since the click handler reads the field only when the
     * button is pressed; with no listener the button just dismisses.
     */
    public void setOnStartTransferListener(OnStartTransferListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_signed_in_confirmation);

        btnStartTransfer = findViewById(R.id.btn_start_transfer);

        btnStartTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartTransfer();
                }
                dismiss();
            }
        });
    }
}
