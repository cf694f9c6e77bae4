/*
 * Tells the user that an account is needed and offers to sign in; the accept button closes the
 * dialog and calls DialogCb.onLoginRequested, while the close button only dismisses. Title and
 * message are string resource ids: either the account_needed and login_to_view_description
 * defaults, or the ones given to the second constructor. DoLogin is a separate helper that
 * switches a MainActivity to fragment 2 and calls SelectPage(0, -1) on its account fragment.
 */
package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;

public class DialogLoginToDownload extends Dialog implements View.OnClickListener
{
    DialogCb cb;
    ImageButton btnClose;
    private int msgID = R.string.login_to_view_description;
    private int titleID = R.string.account_needed;

    public interface  DialogCb {
        void onLoginRequested();
    }

    public static void DoLogin(Activity act) {

        // Any activity that is not a MainActivity is left unchanged.
        if (act instanceof MainActivity){
            MainActivity act2 = (MainActivity) act;
            act2.setFragment(2);
            act2.getFragmentAccount().SelectPage(0, -1);
        }
    }
    public DialogLoginToDownload(Context context, DialogCb cb)
    {
        super(context);
        this.cb = cb;

    }
    public DialogLoginToDownload(Context context, int titleId, int msgId, DialogCb cb)
    {
        super(context);
        this.cb = cb;
        this.msgID = msgId;
        this.titleID = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_to_dnld);
        btnClose = findViewById(R.id.back_button);
        TextView txt = findViewById(R.id.title);
        // setText with an int loads the string resource with that id, so these fields must hold
        // resource ids, not raw numbers.
        txt.setText(titleID);
        txt = findViewById(R.id.msgText);
        txt.setText(msgID);
        btnClose.setOnClickListener(this);
        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cb is used without a null check, so both constructors need a non-null callback.
                dismiss();
                cb.onLoginRequested();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }

}
