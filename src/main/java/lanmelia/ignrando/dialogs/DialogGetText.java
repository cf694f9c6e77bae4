/*
 * Asks the user for text in a full-screen, top-aligned dialog with the soft keyboard forced open.
 * The Buttons value picks which of the accept and back buttons are shown. The optional
 * DialogMessageCB receives the typed text from accept or from the keyboard's Go/Done action, or a
 * back notice from the back button. Each of these paths closes the dialog before calling the
 * callback.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import lanmelia.ignrando.databinding.DialogGettextBinding;

public class DialogGetText extends Dialog implements View.OnClickListener
{
    /**
     * Optional; set through setCallback, and each call site checks it for null.
     */
    DialogMessageCB cb = null;
    String message;
    String title;
    String okText;
    /**
     * NONE hides both buttons, OK shows only accept, BACK shows only back, and OK_BACK shows both.
     */
    public enum  Buttons {
        NONE, OK, BACK, OK_BACK
    }
    Buttons buttons;

    public interface DialogMessageCB {
        void onOKPressed(String txt);
        void onBackPressed();
    }

    public DialogGetText(Context context, String message, String title, String okText, Buttons btn)
    {
        super(context);
        this.message = message;
        this.title = title;
        this.buttons = btn;
        this.okText = okText;
    }
    public void setCallback(DialogMessageCB cb)
    {
        this.cb = cb;
    }

    DialogGettextBinding bind = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        bind= DialogGettextBinding.inflate(getLayoutInflater());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(bind.getRoot());
        Context ctx = getContext();
        // A null title hides the title view with INVISIBLE, so it still takes its space in the
        // layout; a null message leaves the field as the layout defines it.
        if (title != null) bind.title.setText(title);
        else bind.title.setVisibility(View.INVISIBLE);
        if (message != null) bind.editText.setText(message);

        if (buttons == Buttons.OK || buttons == Buttons.NONE)
            bind.backButton.setVisibility(View.GONE);
        if (buttons == Buttons.BACK || buttons == Buttons.NONE)
            bind.btnAccept.setVisibility(View.GONE);
        if (okText  != null)
            bind.btnAccept.setText(okText);
        bind.backButton.setOnClickListener(this);
        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseDialog();
                if (cb != null) cb.onOKPressed(bind.editText.getText().toString());
            }
        });
        bind.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Go and Done both act like the accept button; returning false still lets the
                // editor run its default handling for the action.
                if( i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_DONE)
                {
                    CloseDialog();
                    if (cb != null) cb.onOKPressed(bind.editText.getText().toString());
                }
                return false;
            }
        });
        Window window = this.getWindow();
        // Clearing these flags lets the window take focus and interact with the input method,
        // which the always-visible soft keyboard set below needs.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        bind.editText.requestFocus();
        setCancelable(true);
        // A tap on dialogBack closes the dialog without calling either callback method, and so
        // does a cancel allowed by setCancelable(true).
        bind.dialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
            }
        });
    }

    private void CloseDialog()
    {
        dismiss();
    }
    @Override
    public void onClick(View view)
    {
        CloseDialog();
        if (cb != null) cb.onBackPressed();
    }
}
