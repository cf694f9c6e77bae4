/*
 * Shows the about text in a borderless, untitled dialog whose only action, the accept button,
 * closes it.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.databinding.DialogAboutBinding;

/**
 * About text; the accept button closes it.
 */
public class DialogAbout extends Dialog
{
    DialogAboutBinding bind;

    public DialogAbout(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features have to be requested before content is set, so this call stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogAboutBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        // Closing is the only action; the dialog holds no result.
        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
