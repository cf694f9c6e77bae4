/*
 * Shows a followed person's name, email, last position time and coordinates, and lets the user
 * change how that person appears on the map. The marker colour and a 0/1 visibility flag are
 * stored in AppSettings under position.getClient(), and each change calls DialogCb.onColorChanged
 * so the caller can redraw. The colour grid is a ColorPickerAdapter created in onCreate; its
 * selection callback updates the grid, the circle on btnImage and the stored colour together. The
 * locate button calls onLocateRequested and closes the dialog.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.ColorPickerAdapter;
import lanmelia.ignrando.databinding.DialogFollowingBinding;

public class DialogFollowing extends Dialog implements View.OnClickListener
{
    DialogCb cb;
    PositionPartageVisible.PositionVisible position;
    DialogFollowingBinding bind;

    public  interface  DialogCb {
        public  void onLocateRequested();
        public void onColorChanged();
    }


    /**
     * Created in onCreate, so it is null until the dialog is first shown; findColorPosition relies
     * on it.
     */
    ColorPickerAdapter colorAdapter = null;
    public DialogFollowing(Context context, PositionPartageVisible.PositionVisible position, DialogCb cb)
    {
        super(context);
        this.cb = cb;
        this.position = position;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bind = DialogFollowingBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        colorAdapter = new ColorPickerAdapter(getContext());
        bind.gvColors.setAdapter(colorAdapter);
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bind.name.setText(position.getClientName());
        bind.email.setText(position.getEmail());

        // When getFormattedTimeAgo returns the same text as getDate, the raw date is shown with
        // the date format, or "---" if that date is empty; otherwise the relative text is shown
        // with the "since" format.
        if (position.getFormattedTimeAgo(getContext()).compareTo(position.getDate()) == 0) {
            if (position.getDate().length() == 0) {
                bind.date.setText("---");
            } else {
                bind.date.setText(getContext().getString(R.string.partage_date_fmt_date, position.getDate()));
            }
        } else {
            bind.date.setText(getContext().getString(R.string.partage_date_fmt_since, position.getFormattedTimeAgo(getContext())));
        }
        // Five decimals for latitude then longitude, separated by two spaces, using the device
        // locale's decimal separator; 45.1234567 and 5.7 give "45.12346  5.70000" in an English
        // locale.
        bind.coords.setText(String.format(Locale.getDefault(), "%.5f  %.5f", position.getLat(), position.getLng()));

        // The stored colour seeds both the adapter's current colour and the btnImage circle, so
        // the dialog opens on the colour already used for this client.
        int color = AppSettings.getInstance().getFollowingColor(position.getClient());
        colorAdapter.setColor(color);
        colorAdapter.setCallback(new ColorPickerAdapter.OnItemClickListener()
        {
            @Override
            public void onColorSelected(int color, Drawable drawable)
            {
                // Picking a colour hides the grid again and saves it at once; there is no separate
                // confirm step.
                bind.gvColors.setSelection(findColorPosition(color));
                bind.gvColors.setVisibility(View.GONE);
                colorAdapter.setColor(color);
                setDrawableColorCircle(getContext(), bind.btnImage, color);
                AppSettings.getInstance().setFollowingColor(position.getClient(), color);
                cb.onColorChanged();
            }
        });
        setDrawableColorCircle(getContext(), bind.btnImage, color);

        bind.btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // btnImage toggles the colour grid between GONE and VISIBLE.
                if (bind.gvColors.getVisibility() == View.GONE) {
                    bind.gvColors.setVisibility(View.VISIBLE);
                } else {
                    bind.gvColors.setVisibility(View.GONE);
                }
            }
        });

        bind.btnLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb.onLocateRequested();
                dismiss();
            }
        });
        setShowText(AppSettings.getInstance().getFollowingVisible(position.getClient()) == 1);
        bind.btnShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag with 1 - value, so 1 becomes 0 and 0 becomes 1; the label
                // is then read back from the setting, and onColorChanged lets the map update.
                AppSettings.getInstance().setFollowingVisible(position.getClient(), 1 - AppSettings.getInstance().getFollowingVisible(position.getClient()));
                setShowText(AppSettings.getInstance().getFollowingVisible(position.getClient()) == 1);
                cb.onColorChanged();
            }
        });

    }

    private void setShowText(boolean visible)
    {
        bind.btnShowHide.setText(getContext().getString(visible ? R.string.partage_hideonmap : R.string.partage_viewonmap));
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }
    private int findColorPosition(int color)
    {
        // Returns the adapter's index for the colour, or keeps the grid's current selected index
        // when getPosition returns a negative value.
        int position = colorAdapter.getPosition(color);
        return position >= 0 ? position : bind.gvColors.getSelectedItemPosition();
    }

    private void setDrawableColorCircle( Context context, ImageView view, int color)
    {
        // Loads the circle drawable, tints it through ViewUtils and sets it as the view's
        // background.
        Drawable d = context.getDrawable(R.drawable.circle);
        ViewUtils.setDrawableColor(d, color);
        view.setBackground(d);
    }

}
