/*
 * Asks the user whether they like the app: liking opens the app's store page, disliking starts a
 * rating email, and the back button just closes. A do-not-show-again checkbox is loaded from the
 * Rating_DoNotShow setting in onCreate, tracked in doNotShowAgain while open and written back on
 * every dismiss.
 */
package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.Utils.Email;
import lanmelia.ignrando.Utils.PlayStore;
import lanmelia.ignrando.databinding.DialogRatingBinding;

public class DialogRating extends Dialog {
    Activity activity;
    DialogRatingBinding bind;
    boolean doNotShowAgain = false;


    public DialogRating(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogRatingBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bind.btnLike.setOnClickListener((View v) -> {
                OpenPlayStore();
                dismiss();
            });

        bind.btnDislike.setOnClickListener((View v) -> {
                OpenEmailClient();
                dismiss();
            });

        // The setting holds 1 for checked and 0 otherwise, with 0 as the default when it was never
        // saved.
        doNotShowAgain = AppSettings.getInstance().getIntSetting("Rating_DoNotShow", 0)==1;
        bind.doNotShowAgain.setChecked(doNotShowAgain);
        bind.doNotShowAgain.setOnCheckedChangeListener((c,v)->doNotShowAgain = v);
    }

    /**
     * All three buttons close through here, so the checkbox state is saved as 1 or 0 whichever
     * button was pressed.
     */
    @Override
    public void dismiss()    {
        AppSettings.getInstance().setIntSetting("Rating_DoNotShow", doNotShowAgain ? 1 : 0);
        super.dismiss();
    }


    void OpenEmailClient(){
        Email.sendRatingEmail(activity);
    }

    void OpenPlayStore(){
        PlayStore.OpenAppOnStore(getContext());
    }


}
