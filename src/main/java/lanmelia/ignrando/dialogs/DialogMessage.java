/*
 * Shows a simple message box with an optional title, optional text and a choice of accept and back
 * buttons. The constructor only stores the values. onCreate builds the view and applies them.
 * Either button dismisses the dialog before notifying the optional DialogMessageCB set through
 * setCallback.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.databinding.DialogMessageBinding;

public class DialogMessage extends Dialog implements View.OnClickListener {

    public interface DialogMessageCB {
        void onOKPressed();
        void onBackPressed();
    }
    /**
     * NONE hides both buttons, OK keeps only the accept button, BACK keeps only the back button
     * and OK_BACK keeps both. A null value matches none of the checks in onCreate, so both buttons
     * stay visible.
     */
    public enum Buttons  {NONE, OK, BACK, OK_BACK };
    DialogMessageBinding bind = null;
    String message;
    String title;
    Buttons buttons;
    String okText;
    DialogMessageCB cb = null;

    public DialogMessage(Context context, String message, String title, String okText, Buttons buttons) {
        super(context);
        this.message = message;
        this.title = title;
        this.buttons = buttons;
        this.okText = okText;
    }

    public void setCallback(DialogMessageCB cb){
        this.cb = cb;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bind = DialogMessageBinding.inflate(getLayoutInflater());
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(bind.getRoot());
        Context ctx = getContext();
        // A null title or message is made INVISIBLE rather than GONE, so its view still takes up
        // its space in the layout.
        if (title !=null)
            bind.title.setText(title);
        else
            bind.title.setVisibility(View.INVISIBLE);

        if (message !=null)
            bind.msgText.setText(message);
        else
            bind.msgText.setVisibility(View.INVISIBLE);

        if (buttons == Buttons.OK || buttons == Buttons.NONE)
            bind.backButton.setVisibility(View.GONE);

        if (buttons == Buttons.BACK || buttons == Buttons.NONE)
            bind.btnAccept.setVisibility(View.GONE);

        if (okText != null)
            bind.btnAccept.setText(okText);


        bind.backButton.setOnClickListener(this);

        // The dialog is dismissed first and onOKPressed runs afterwards; with no callback set, the
        // button only closes the dialog.
        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
                if (cb != null)
                    cb.onOKPressed();
            }
        });

    }


    private void CloseDialog(){
        this.dismiss();
    }
    @Override
    public void onClick(View v) {
        CloseDialog();
        if (cb != null)
            cb.onBackPressed();
    }
}
