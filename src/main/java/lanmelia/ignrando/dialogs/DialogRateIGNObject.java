/*
 * Asks the user for a star rating of one object, identified by the id given at construction, and
 * reports it through ratingCb when submitted. The back button closes without reporting anything.
 */
package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import lanmelia.ignrando.databinding.DialogRatingIgnObjBinding;

public class DialogRateIGNObject extends Dialog {
    public interface ratingCb {
        public void onRating(int ignObjID, int numberOfStars);
    }

    Activity activity;

    DialogRatingIgnObjBinding bind;
    int objectID;

    ratingCb cb;
    public DialogRateIGNObject(Activity context, int ignObjectID, ratingCb callback) {
        super(context);
        activity = context;
        objectID = ignObjectID;
        cb = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogRatingIgnObjBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // getRating returns a float and the cast drops any fraction, so 3.5 stars is reported as
        // 3. With a null callback the rating is discarded and the dialog still closes.
        bind.submit.setOnClickListener((View v) -> {
                if (cb != null)
                    cb.onRating(objectID, (int) bind.ratingBar.getRating());
                dismiss();
            });

    }

    @Override
    public void dismiss()    {
        super.dismiss();
    }

}
