/*
 * Shows a disclaimer with a caller-given title and text, unless the user has asked not to see it
 * again. The "do not show" checkbox writes 1 or 0 to the int setting named by settingName as soon
 * as it changes, and ShowDisclaim skips the dialog whenever that setting reads 1, so each
 * settingName keeps its own choice.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.databinding.DialogGsmLayerDisclaimBinding;

public class DialogGSMLayerDisclaim extends Dialog
{

    DialogGsmLayerDisclaimBinding bind = null;
    private String disclaimText;
    private String disclaimTitle;
    private String settingName;
    public static void ShowDisclaim(Context context, String disclaim, String disclaimTitle, String settingName) {
        // An unset setting defaults to 0, so a disclaimer is shown until its checkbox has been
        // ticked.
        if (AppSettings.getInstance().getIntSetting(settingName, 0) == 1) return;

        DialogGSMLayerDisclaim dlg = new DialogGSMLayerDisclaim(context, disclaim, disclaimTitle, settingName);
        dlg.show();
    }

    public DialogGSMLayerDisclaim(Context context, String disclaim, String disclaimTitle, String settingName)
    {
        super(context);
        disclaimText = disclaim;
        this.disclaimTitle = disclaimTitle;
        this.settingName = settingName;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogGsmLayerDisclaimBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.txtDisclaim.setText(disclaimText);
        bind.txtTitle.setText(disclaimTitle);
        // Accept and back both just dismiss; the checkbox choice is already saved, whichever one
        // is pressed.
        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bind.chkDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unticking writes 0 again, so the disclaimer shows on the next call.
                AppSettings.getInstance().setIntSetting(settingName, b?1:0);
            }
        });
    }
}
