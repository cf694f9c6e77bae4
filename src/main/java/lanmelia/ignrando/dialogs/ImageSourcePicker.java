/*
 * Lets the user choose camera or gallery as an image source and reports the choice through
 * OnSourceSelected as an int code: 0 for camera, 1 for gallery. A selection does not close the
 * dialog, so the callback gets the picker itself and decides whether to dismiss it. The back
 * button dismisses without calling the callback.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import lanmelia.ignrando.databinding.DialogImageSourceBinding;

public class ImageSourcePicker extends Dialog {

    DialogImageSourceBinding bind = null;
    OnSourceSelected callback;

    public ImageSourcePicker(Context context, OnSourceSelected callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view binding is inflated with this dialog's context, and its root becomes the
        // content view, so the listeners below reach the buttons through bind.
        bind = DialogImageSourceBinding.inflate(LayoutInflater.from(getContext()));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(bind.getRoot());
        setCancelable(true);

        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bind.selectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the outer dialog, not the anonymous listener, so the receiver can dismiss
                // the picker.
                callback.selectSource(ImageSourcePicker.this, 0);
            }
        });

        bind.selectGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.selectSource(ImageSourcePicker.this, 1);
            }
        });
    }

    public interface OnSourceSelected {
        void selectSource(ImageSourcePicker picker, int source);
    }
}
