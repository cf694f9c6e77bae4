/*
 * Shows a title-less confirmation dialog with the number of routes and points of interest about to
 * be transferred, plus one button that starts the transfer. The counts are fixed by the
 * constructor and only written to the views in onCreate. Pressing the button notifies the
 * OnTransferDataListener if one is set, then dismisses the dialog. The listener is read at click
 * time, so it may be registered before or after show().
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lanmelia.ignrando.R;

public class DialogBeforeTransfer extends Dialog {

    private TextView txtRoutesCount;
    private TextView txtPoisCount;
    private Button btnTransferData;

    private int routesCount;
    private int poisCount;
    private OnTransferDataListener listener;

    /**
     * Called at most once per button press, before the dialog is dismissed.
     */
    public interface OnTransferDataListener {
        void onTransferData();
    }

    public DialogBeforeTransfer(@NonNull Context context, int routesCount, int poisCount) {
        super(context);
        this.routesCount = routesCount;
        this.poisCount = poisCount;
    }

    public void setOnTransferDataListener(OnTransferDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_before_transfer);

        // Initialiser les vues
        txtRoutesCount = findViewById(R.id.txt_routes_count);
        txtPoisCount = findViewById(R.id.txt_pois_count);
        btnTransferData = findViewById(R.id.btn_transfer_data);

        // Mettre à jour le texte des compteurs
        txtRoutesCount.setText(getContext().getString(R.string.routes_count, routesCount));
        txtPoisCount.setText(getContext().getString(R.string.pois_count, poisCount));

        btnTransferData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTransferData();
                }
                dismiss();
            }
        });
    }
}
