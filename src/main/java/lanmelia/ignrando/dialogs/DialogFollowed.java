/*
 * Shows the name and email of one ClientPartage entry and lets the user ask for its deletion
 * through the DialogCb callback. Deletion takes two taps: one reveals a confirmation layout, and
 * only its confirm button calls onDeleteRequested and closes the dialog, while cancel hides the
 * layout again.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;
import lanmelia.ignrando.databinding.DialogFollowedBinding;

public class DialogFollowed extends Dialog implements View.OnClickListener
{
    /**
     * Receives the confirmed delete request; it is called without a null check, so the constructor
     * must be given a non-null callback.
     */
    DialogCb cb;
    PositionPartageResponse.ClientPartage partage;
    DialogFollowedBinding bind;
    public DialogFollowed(Context context, PositionPartageResponse.ClientPartage partage, DialogCb cb)
    {
        super(context);
        this.cb = cb;
        this.partage = partage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The transparent window background means only the inflated layout draws the dialog's
        // background; the title bar is removed before setContentView, as Android requires.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogFollowedBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bind.name.setText(partage.getNom());
        bind.email.setText(partage.getEmail());
        bind.btnDeleteShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind.deleteLayout.setVisibility(View.VISIBLE);
            }
        });
        bind.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bind.deleteLayout.setVisibility(View.GONE);
            }
        });
        bind.btnDoDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, while the dialog is still shown.
                cb.onDeleteRequested();
                dismiss();
            }
        });
    }

    public  interface  DialogCb {
        public  void onDeleteRequested();
    }
    @Override
    public void onClick(View v)
    {
        dismiss();
    }


}
