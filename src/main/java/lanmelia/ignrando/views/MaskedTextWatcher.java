/*
 * Fills in the literal characters of a mask while the user types, with '#' marking a position the
 * user fills. Each pass looks only at the position just after the current text.
 */
package lanmelia.ignrando.views;

import android.text.Editable;
import android.text.TextWatcher;

/***
 * Apllication de mask aux EditText
 */
public class MaskedTextWatcher implements TextWatcher {
    /**
     * Guards against re-entry, because editing the Editable inside afterTextChanged fires this
     * watcher again.
     */
    private boolean isRunning = false;
    private boolean isDeleting = false;
    private final String mask;
    public MaskedTextWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Deletions leave the text untouched, so a literal can be erased.
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isRunning || isDeleting)
            return;
        isRunning = true;
        int editLength = editable.length();
        // E.g. with mask "##/##", typing "12" gives length 2, and mask[2] = '/' is appended,
        // giving "12/".
        if (editLength < mask.length()) {
            if (mask.charAt(editLength) != '#')
                editable.append(mask.charAt(editLength));
            else if (editLength > 0 && mask.charAt(editLength-1) != '#')
                editable.insert(editLength-1, mask, editLength-1, editLength);
        }

        isRunning = false;
    }
}
