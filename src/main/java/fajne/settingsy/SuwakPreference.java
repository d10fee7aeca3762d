package fajne.settingsy;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A seek bar in a dialog that stores an int, since the pitch, speed and volume keys are read with
 * getInt. Its default is only shown, not written, so each reader keeps its own default until the
 * user picks a value.
 */
@SuppressWarnings("deprecation")
public class SuwakPreference extends DialogPreference {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final int max;
	private int wartosc;
	private SeekBar suwak;

	public SuwakPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 10);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		wartosc = restorePersistedValue ? getPersistedInt(wartosc) : (Integer) defaultValue;
		setSummary(String.valueOf(wartosc));
	}

	@Override
	protected View onCreateDialogView() {
		suwak = new SeekBar(getContext());
		suwak.setMax(max);
		suwak.setProgress(wartosc);
		return suwak;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(suwak.getProgress())) {
			wartosc = suwak.getProgress();
			persistInt(wartosc);
			setSummary(String.valueOf(wartosc));
		}
	}
}
