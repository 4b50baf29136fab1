/*
 * Builds a white popup in code, with a confirm row above three number wheels, and fills the wheels
 * from the given strings. The day wheel's upper bound always matches the chosen month's length.
 * Changing the year or month runs updateDays again. A tap on confirm reports the three wheel
 * values to the listener, if one is set, and then always dismisses.
 */
package app.base.core.ui.usercenter.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A bottom date picker: year, month and day wheels and a confirm button. The chosen values are
 * handed over with their unit character ("1990年", "5月", "3日").
 */
public class DatePopup extends PopupWindow {

    public interface OnDateSelectListener {
        void onDateSelected(String year, String month, String day);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateSelectListener listener;

    public DatePopup(Activity activity, String year, String month, String day) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setGravity(Gravity.END);
        confirm.setPadding(40, 30, 40, 30);
        root.addView(confirm);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(activity);
        monthPicker = new NumberPicker(activity);
        dayPicker = new NumberPicker(activity);
        // The year range ends at the device's current year, read once when the popup is built.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(thisYear);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        // Unreadable strings fall back to January 1985. updateDays sets the day's bound before the
        // day value goes in, so the day is placed against the real month length.
        yearPicker.setValue(toInt(year, 1985));
        monthPicker.setValue(toInt(month, 1));
        updateDays();
        dayPicker.setValue(toInt(day, 1));
        // Only the year and month wheels listen, because the day count depends on them alone.
        NumberPicker.OnValueChangeListener change = (picker, oldVal, newVal) -> updateDays();
        yearPicker.setOnValueChangedListener(change);
        monthPicker.setOnValueChangedListener(change);
        wheels.addView(yearPicker);
        wheels.addView(monthPicker);
        wheels.addView(dayPicker);
        root.addView(wheels);

        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDateSelected(yearPicker.getValue() + "年", monthPicker.getValue() + "月",
                        dayPicker.getValue() + "日");
            }
            dismiss();
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Calendar months count from zero, hence the minus one. The day is pinned to 1 so the date is
     * valid in any month: February 2000 gives 29, February 1900 gives 28 and April gives 30.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Parses trimmed digits, so " 1990 " gives 1990. Null or any non-numeric text throws inside
     * and yields the fallback.
     */
    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
