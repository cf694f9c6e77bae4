/*
 * Makes the user accept the terms before going on. checkCGU shows a non-cancelable instance only
 * while AppSettings reports them unaccepted and the activity is not finishing. It returns that
 * dialog, or null, so the caller can keep a reference. The accept button is wired to this class's
 * onClick, which records acceptance in AppSettings and dismisses, and the checkbox controls
 * whether that button is enabled. Two links open URLs from string resources through an ACTION_VIEW
 * intent. The scrolling content has its height capped after its first layout pass.
 */
package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;

public class DialogCGU extends Dialog implements View.OnClickListener {
    Button acceptBtn = null;
    public DialogCGU (Context ctx){
        super(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_cgu);

        // Limiter la taille de la zone de scroll pour éviter le scroll global
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Caps the scroll area at 80% of the screen height minus 200 pixels. For example, a 2000
        // px tall display gives 1600 - 200 = 1400 px.
        final int maxScrollHeight = (int) (metrics.heightPixels * 0.8) - 200;

        final View scrollView = findViewById(R.id.scroll_content);
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the check runs only on the first
                    // layout. Otherwise every later layout, including the one caused by
                    // setLayoutParams, would run it again.
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    android.view.ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    // The area is only ever shrunk; content shorter than the cap keeps its
                    // measured height.
                    if (scrollView.getMeasuredHeight() > maxScrollHeight) {
                        params.height = maxScrollHeight;
                        scrollView.setLayoutParams(params);
                    }
                }
            });
        }

        acceptBtn = (Button) findViewById(R.id.btnAccept);
        acceptBtn.setOnClickListener(this);

        // Setup IGN Randando link
        View igrandoLink = findViewById(R.id.ignrando_link);
        igrandoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getContext().getString(R.string.lic_agreement_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }
        });

        // Setup Privacy Policy link
        View privacyPolicyLink = findViewById(R.id.privacy_policy);
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getContext().getString(R.string.privacy_policy_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }
        });
        CheckBox chkAccept = findViewById(R.id.chkAccept);

        // Activer le bouton uniquement lorsque la CB est cochée
        chkAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acceptBtn.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Acceptance is persisted before dismissing, so the next checkCGU call returns null
        // without showing anything.
        AppSettings.getInstance().setCGUAccepted(true);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static Dialog checkCGU(Context ctx) {
        // ctx must be an Activity because of the cast. The dialog is not shown on an activity that
        // is already finishing.
        if (!AppSettings.getInstance().getCGUAccepted() && !((Activity)ctx).isFinishing()) {
            DialogCGU dialogCGU = new DialogCGU(ctx);
            dialogCGU.setCancelable(false);
            dialogCGU.show();
            return dialogCGU;
        }
        return null;
    }
}
