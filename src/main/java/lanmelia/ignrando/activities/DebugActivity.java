/*
 * Debug settings screen that ties switches and seek bars to values kept in the AppSettings
 * singleton. onCreate first initialises AppSettings and forces a DBMapsHelper initialisation if an
 * instance exists. For each control it then loads the stored value, shows it, and attaches a
 * listener that writes every later change straight back. No other state is kept beyond the view
 * binding.
 */
package lanmelia.ignrando.activities;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.navigation.ui.AppBarConfiguration;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.databinding.ActivityDebugBinding;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class DebugActivity extends LocalizedFragmentActivity {

    private AppBarConfiguration appBarConfiguration;
    private ActivityDebugBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDebugBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Init must run before the getInstance calls below, which all read settings from it.
        AppSettings.Init();

        // ForceInit is skipped when no DBMapsHelper instance exists yet.
        if (DBMapsHelper.getInstance() != null) {
            DBMapsHelper.getInstance().ForceInit();
        }


        // The stored state is applied before the listener is attached, so loading it does not
        // write the same value back.
        binding.debugEnabled.setChecked(AppSettings.getInstance().getDebugIsEnabled());
        binding.debugEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setDebugIsEnabled(b);
            }
        });

        binding.useGPSSwitch.setChecked(AppSettings.getInstance().getDebugUseGPSForAlt());
        binding.useGPSSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setDebugUseGPSForAlt(b);
            }
        });

        binding.switchDoubleFilter.setChecked(AppSettings.getInstance().getDebugUseDoubleFilterAlt());
        binding.switchDoubleFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setDebugUseDoubleFilterAlt(b);
            }
        });

        // Threshold range is 0 to 100, shown with an "m" suffix.
        binding.dAltSeek.setMin(0);
        binding.dAltSeek.setMax(100);
        // setProgress runs before the listener exists, so the label is filled in by hand on the
        // next line.
        binding.dAltSeek.setProgress(AppSettings.getInstance().getDebugDAltThreshold());
        binding.dAltValue.setText(String.valueOf(AppSettings.getInstance().getDebugDAltThreshold()) + "m");
        binding.dAltSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for user drags and code changes alike, saving each intermediate value
                // while the bar moves.
                binding.dAltValue.setText(String.valueOf(i) + "m");
                AppSettings.getInstance().setDebugDAltThreshold(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // A minimum of 1 means this control never stores a buffer size of zero.
        binding.filterBufferSeek.setMin(1);
        binding.filterBufferSeek.setMax(50);
        binding.filterBufferSeek.setProgress(AppSettings.getInstance().getDebugAltFilterBufferSize());
        binding.filterBufferValue.setText(String.valueOf(AppSettings.getInstance().getDebugAltFilterBufferSize()));
        binding.filterBufferSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                binding.filterBufferValue.setText(String.valueOf(i));
                AppSettings.getInstance().setDebugAltFilterBufferSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The range starts at -1, so this control can store a negative accuracy value.
        binding.altAccuracySeek.setMin(-1);
        binding.altAccuracySeek.setMax(50);
        binding.altAccuracySeek.setProgress(AppSettings.getInstance().getDebugAltAccuracy());
        binding.altAccuracy.setText(String.valueOf(AppSettings.getInstance().getDebugAltAccuracy()));
        binding.altAccuracySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each move updates the label and the stored accuracy together, so both always
                // show the same number.
                binding.altAccuracy.setText(String.valueOf(i) + "m");
                AppSettings.getInstance().setDebugAltAccuracy(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Debounce range is 0 to 100, shown as a bare number with no unit.
        binding.altSwitchSeek.setMin(0);
        binding.altSwitchSeek.setMax(100);
        binding.altSwitchSeek.setProgress(AppSettings.getInstance().getDebugSwitchAltitudeDebounce());
        binding.altSwitchValue.setText(String.valueOf(AppSettings.getInstance().getDebugSwitchAltitudeDebounce()));
        binding.altSwitchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Like the other bars, each progress change is saved at once and not only when the
                // touch ends.
                binding.altSwitchValue.setText(String.valueOf(i));
                AppSettings.getInstance().setDebugSwitchAltitudeDebounce(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


}
