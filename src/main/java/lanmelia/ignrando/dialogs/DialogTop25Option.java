/*
 * Shows a small untitled dialog with two choices, each of which writes a value to the
 * Top25HighZoom app setting and closes the dialog: 0 from the top25 button, 1 from the satImages
 * button. The window background is transparent, so only the inflated layout is visible.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.databinding.DialogTop25optionsBinding;

public class DialogTop25Option extends Dialog {
    DialogTop25optionsBinding bind;

    public DialogTop25Option(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView below, since Android rejects
        // them once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        bind = DialogTop25optionsBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());

        bind.top25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setTop25HighZoom(0);
                dismiss();
            }
        });

        bind.satImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setTop25HighZoom(1);
                dismiss();
 }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
