/*
 * Builds a duration editor from three NumberPickers (days, hours, minutes) inflated from a layout.
 * setDuration splits a count of seconds into the three picker values, and getDuration adds them
 * back into seconds. Any picker change calls the public ValueChanged callback so the owner can
 * re-read the duration. The format helpers give singular, plural or "---" labels, used both by the
 * picker formatters and by ForceRefresh and FormatTime.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.CtlDurationPickerBinding;

/***
 * Permet de créer un widget de choix de la durée
 */
public class DurationPicker extends LinearLayout {
    /**
     * Takes no arguments, so a listener reads the new value through getDuration.
     */
    public interface OnValueChanged {
        void valueChanged();
    }
    interface iFormatter {
        String format(int value);
    }

    /**
     * Left null, picker changes notify nobody.
     */
    public OnValueChanged ValueChanged = null;

    CtlDurationPickerBinding bind = null;

    public DurationPicker(@NonNull Context context) {
        super(context);
        initView();
    }

    public DurationPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DurationPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * One listener is shared by all three pickers, so any of them triggers the same callback.
     */
    private NumberPicker.OnValueChangeListener valueChanged = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (ValueChanged != null) //on provoque le refresh de la vue
                ValueChanged.valueChanged();

        }
    };

    private void initView() {
        inflate(getContext(), R.layout.ctl_duration_picker, this);
        // During construction the widget has no parent yet, so the root view is this widget, which
        // now holds the inflated pickers.
        bind = CtlDurationPickerBinding.bind(this.getRootView());

        bind.pickerHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatHours(value);
            }
        });
        bind.pickerMins.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatMins(value);
            }
        });

        bind.pickerDay.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatDays(value);
            }
        });

        // Hours wrap at 23 because 24 hours are carried into the day picker by setValues.
        bind.pickerHour.setMinValue(0);
        bind.pickerHour.setMaxValue(23);

        bind.pickerMins.setMinValue(0);
        bind.pickerMins.setMaxValue(59);

        bind.pickerDay.setMinValue(0);
        bind.pickerDay.setMaxValue(59);

        bind.pickerDay.setOnValueChangedListener(valueChanged);
        bind.pickerHour.setOnValueChangedListener(valueChanged);
        bind.pickerMins.setOnValueChangedListener(valueChanged);
    }

    /**
     * Swaps each picker's labels for a precomputed displayed-values array built with the same
     * format helpers.
     */
    public void ForceRefresh() {
        RefreshPicker(bind.pickerHour, new iFormatter() {
            @Override
            public String format(int value) {
                return formatHours(value);
            }
        });
        RefreshPicker(bind.pickerMins, new iFormatter() {
            @Override
            public String format(int value) {
                return formatMins(value);
            }
        });
        RefreshPicker(bind.pickerDay, new iFormatter() {
            @Override
            public String format(int value) {
                return formatDays(value);
            }
        });
    }

    private void RefreshPicker(NumberPicker picker, iFormatter formatter) {
        // One entry per selectable value, e.g. the minute picker 0..59 gives 60 labels, with value
        // i stored at index i - min.
        String[] arr = new String[picker.getMaxValue() - picker.getMinValue() +1];
        for(int i = picker.getMinValue(); i <= picker.getMaxValue(); i++)
            arr[i-picker.getMinValue()] = formatter.format(i);
        picker.setDisplayedValues(arr);
    }

    /**
     * Hours above 23 are carried into days, e.g. 50 hours gives h = 2 and d = 2.
     */
    public void setValues(int hours, int mins, int secs) {
        int h = hours % 24;
        int d = (hours-h) / 24;
        bind.pickerHour.setValue(h);
        bind.pickerMins.setValue(mins);
        bind.pickerDay.setValue(d);
    }

    /**
     * Anything under one minute becomes one minute, and leftover seconds are dropped. E.g. 90061:
     * rest = 1, mins = 1501 % 60 = 1, hours = 25, then setValues gives 1 day, 1 hour, 1 minute.
     */
    public void setDuration(long secs) {
        if (secs < 60)
            secs = 60;

        long rest = secs % 60;
        secs -= rest;
        long mins = (secs / 60) % 60;
        secs -= mins*60;
        long hours = secs / 3600;
        setValues((int)hours,(int)mins, (int)rest);
    }

    /**
     * Returns seconds, e.g. 1 day, 1 hour and 1 minute give 86400 + 3600 + 60 = 90060.
     */
    public int getDuration() {
        int h = bind.pickerHour.getValue();
        int m = bind.pickerMins.getValue();
        int d = bind.pickerDay.getValue();
        return (m*60) +(h*3600) + (d * 24 * 3600);
    }

    /**
     * Below 1 shows "---", exactly 1 uses the singular string, and larger values fill the plural
     * format with the number.
     */
    private String formatHours(long value) {

        if (value < 1)
            return "---";

        if (value >1)
            return getContext().getString(R.string.time_picker_format_hours, value);
        else
            return getContext().getString(R.string.time_picker_format_hour);
    }
    private String formatDays(long value) {

        if (value < 1)
            return "---";

        if (value >1)
            return getContext().getString(R.string.time_picker_format_days, value);
        else
            return getContext().getString(R.string.time_picker_format_day);
    }
    private String formatMins(long value) {

        if (value < 1)
            return "---";

        if (value >1)
            return getContext().getString(R.string.time_picker_format_mins, value);
        else
            return getContext().getString(R.string.time_picker_format_min);
    }

    /**
     * Uses the same rounding as setDuration. E.g. 90061 gives mins = 1, hours = 25 % 24 = 1 and
     * days = 1, joined with ", ". Zero parts are left out.
     */
    public String FormatTime(long time) {
        if (time < 60) time = 60;
        time = (time - time % 60);
        long mins = (time / 60) % 60;
        time = time - mins*60;
        long hours = (time / 3600) % 24;
        time = time - hours*3600;
        long days = (time /3600) /24;
        StringBuilder res = new StringBuilder();
        if (days > 0)
            res.append(formatDays(days));
        if (hours > 0) {
            if (res.length()>0) res.append(", ");
            res.append(formatHours(hours));
        }
        if (mins > 0) {
            if (res.length()>0) res.append(", ");
            res.append(formatMins(mins));
        }
        return res.toString();
    }
}
