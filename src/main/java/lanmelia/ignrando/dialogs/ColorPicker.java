/*
 * Shows a non-cancelable dialog with a grid of colors backed by ColorPickerAdapter. The starting
 * choice comes from colorSelected, red unless setColorSelected is called before the dialog is
 * first shown, and is pushed into the adapter in onCreate. Tapping a cell only moves the highlight
 * and records the color; OK hands the recorded color to the callback and closes, while the back
 * button closes without reporting anything.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import lanmelia.ignrando.adapters.ColorPickerAdapter;
import lanmelia.ignrando.databinding.DialogSelectColorBinding;

public class ColorPicker extends Dialog{


    public interface OnColorSelected {
        void OnColorSelected(ColorPicker sender, int color);
    }

    OnColorSelected callback;
    /**
     * onCreate reads this once, so setting it after the dialog is created changes what OK reports
     * but not the highlighted cell.
     */
    int colorSelected = Color.RED;
    DialogSelectColorBinding bind = null;
    ColorPickerAdapter colorAdapter;

    public int getColorSelected() {
        return colorSelected;
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    public ColorPicker(Context context, OnColorSelected onColorSelected) {
        super(context);
        callback = onColorSelected;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        bind = DialogSelectColorBinding.inflate(LayoutInflater.from(getContext()));

        // Color 0 is fully transparent, letting the layout's own background show instead of the
        // default window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(bind.getRoot());

        setCancelable(false);

        bind.ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The callback is called without a null check, so the constructor must receive a
                // listener.
                callback.OnColorSelected(ColorPicker.this, getColorSelected());
                dismiss();
            }
        });

        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });

        colorAdapter = new ColorPickerAdapter(getContext());
        bind.gvColors.setAdapter(colorAdapter);
        colorAdapter.setColor(colorSelected);
        colorAdapter.showPicker();

        colorAdapter.setCallback(new ColorPickerAdapter.OnItemClickListener() {
            @Override
            public void onColorSelected(int color, Drawable view) {
                colorAdapter.setColor(color);
                colorSelected = color;
            }
        });

    }
}
