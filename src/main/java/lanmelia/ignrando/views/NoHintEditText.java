package lanmelia.ignrando.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/***
 * Permet de réaliser des EditText où l'auto-completion n'utilise pas le hint (et donc explose directement la completion)
 */
public class NoHintEditText extends AppCompatAutoCompleteTextView {

    public NoHintEditText(Context context) {
        super(context);
    }

    public NoHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoHintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /***
     * SetAutocompleteData procure la liste des chaines de auto-completion
     * @param data tableau de chaines
     */
    public void setAutoCompleteData(String[] data) {
        // Threshold 1 combined with enoughToFilter always returning true lets the list open even
        // with an empty field.
        setThreshold(1);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_dropdown_item_1line, data);
        setAdapter(adapter);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // refreshAutoCompleteResults exists only from API 29, so on older versions
                    // gaining focus does not reopen the list.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        NoHintEditText.this.refreshAutoCompleteResults();
                    }
                }
            }
        });
    }

    @Override
    public boolean enoughToFilter() {
        return true; //Always shows dropdown
    }

    /***
     * Utile pour le réafichage de la liste à de l'auto-complétion
     * @return AUTOFILL_TYPE_NONE à partir d'Android O
     */
    @Override
    public int getAutofillType() {
        // From API 26 this returns AUTOFILL_TYPE_NONE so system autofill does not take over the
        // field; below that the inherited type is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return AUTOFILL_TYPE_NONE;
        } else {
            super.getAutofillType();
        }
        return super.getAutofillType();
    }
}
