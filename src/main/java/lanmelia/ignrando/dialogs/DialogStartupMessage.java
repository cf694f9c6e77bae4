/*
 * Displays a StartupMessage. Its title and description are rendered from HTML with tappable links,
 * and its checkbox and button texts are fetched from the message with the dialog's context. The
 * accept button either opens the message's URL in a browser or, when there is none, closes the
 * dialog like the back button. On closing, the message id is recorded as not to be shown again
 * when the checkbox is ticked.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.FireBase.StartupMessage;
import lanmelia.ignrando.databinding.DialogStartupMsgBinding;

public class DialogStartupMessage extends Dialog implements View.OnClickListener {

    DialogStartupMsgBinding bind = null;
    StartupMessage msg;

    public DialogStartupMessage(Context context, StartupMessage msg) {
        super(context);

        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bind = DialogStartupMsgBinding.inflate(getLayoutInflater());
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(bind.getRoot());
        Context ctx = getContext();
        // From API 24 the compact HTML mode with CSS colors is used; older versions only offer the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= 24)
            bind.title.setText(Html.fromHtml(msg.getTitle(ctx), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_OPTION_USE_CSS_COLORS));
        else
            bind.title.setText(Html.fromHtml(msg.getTitle(ctx)));

        // LinkMovementMethod makes links in the rendered HTML respond to taps.
        bind.title.setMovementMethod(LinkMovementMethod.getInstance());

        if (Build.VERSION.SDK_INT >= 24)
            bind.msgText.setText(Html.fromHtml(msg.getDesc(ctx), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_OPTION_USE_CSS_COLORS));
        else
            bind.msgText.setText(Html.fromHtml(msg.getDesc(ctx)));

        bind.msgText.setMovementMethod(LinkMovementMethod.getInstance());

        bind.checkDNS.setText(msg.getCheckBoxText(ctx));
        bind.btnAccept.setText(msg.getButtonText(ctx));
        bind.backButton.setOnClickListener(this);

        bind.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL closes the dialog. Otherwise the browser opens and the
                // dialog stays up, so the checkbox is not saved on this path.
                if (msg.getButtonUrl(ctx) != null && msg.getButtonUrl(ctx).length()>0) {
                    Intent browserintent = new Intent(Intent.ACTION_VIEW);
                    browserintent.setData(Uri.parse(msg.getButtonUrl(ctx)));
                    getContext().startActivity(browserintent);
                } else {
                    CloseDialog();
                }
            }
        });
    }

    /**
     * Back and the URL-less accept both end here.
     */
    private void CloseDialog(){
        if (bind.checkDNS.isChecked()){
            AppSettings.getInstance().setStartMsgDoNotShow(msg.getId());
        }
        this.dismiss();
    }
    @Override
    public void onClick(View v) {
        CloseDialog();
    }
}
