/*
 * Shows the information on the area search's DDR filter in a borderless, untitled dialog. The back
 * button closes it, and the link opens the IGNrando website through an ACTION_VIEW intent.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.databinding.DialogDdrBinding;

/**
 * Information on the DDR filter of the area search, with a link to the IGNrando site.
 */
public class DialogDDR extends Dialog
{
    DialogDdrBinding bind;

    public DialogDDR(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Transparent so that the layout draws its own background in place of the default dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Has to precede setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogDdrBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The dialog stays open while the browser is shown, so the user returns to it afterwards.
        bind.ignrandoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any app that handles web addresses may take this intent; the system chooses
                // which one.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://ignrando.fr/"));
                getContext().startActivity(intent);
            }
        });
    }
}
