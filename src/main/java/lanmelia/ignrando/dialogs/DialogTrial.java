/*
 * Shows a trial-offer dialog filled from a TrialMessage: a title, a description, an optional link
 * that opens its URL through an ACTION_VIEW intent, a close button and an accept button. Accepting
 * calls the caller's DialogTrialCb and then dismisses. Closing or following the link leaves the
 * callback uncalled. The message and callback come only through the constructor and are read in
 * onCreate, so both must be set before the dialog is shown.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lanmelia.ignrando.DB.FireBase.TrialMessage;
import lanmelia.ignrando.R;

public class DialogTrial extends Dialog implements View.OnClickListener {
    ImageButton btnClose = null;
    DialogTrialCb cb;
    TrialMessage msg;

    public DialogTrial(@NonNull Context context, TrialMessage msg, DialogTrialCb cb) {
        super(context);
        this.cb = cb;
        this.msg = msg;
    }

    public interface DialogTrialCb {
        void onShowSubscriptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the layout draw its own backdrop instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trial);

        Context ctx = getContext();

        btnClose = findViewById(R.id.back_button);

        TextView txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.setText(msg.getTitle(ctx));
        TextView txtMsg = (TextView) findViewById(R.id.msgText);
        txtMsg.setText(msg.getDesc(ctx));

        TextView txtView = findViewById(R.id.link);
        // The link row is shown only for a non-null, non-empty URL. An empty URL sets it to GONE
        // so it takes no space. If the URL text is empty, the layout's default link text is kept.
        if (this.msg.getUrl(ctx) != null && this.msg.getUrl(ctx).length() > 0) {
            if (this.msg.getUrlText(ctx) != null && this.msg.getUrlText(ctx).length() > 0)
                txtView.setText(this.msg.getUrlText(ctx));
            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URL is read from msg again at tap time rather than captured when the
                    // dialog was built.
                    intent.setData(Uri.parse(msg.getUrl(getContext())));
                    getContext().startActivity(intent);
                }
            });
            txtView.setVisibility(View.VISIBLE);
        } else
            txtView.setVisibility(View.GONE);

        btnClose.setOnClickListener(this);

        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still showing.
                cb.onShowSubscriptions();
                DialogTrial.this.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
