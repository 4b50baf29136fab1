package app.base.common.ui.user.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The "send code" button's countdown: disabled and showing the seconds left until the time is up,
 * then enabled again to send another code.
 */
public class SmsCodeTimer extends CountDownTimer {

    private final TextView button;

    public SmsCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the button stays disabled for the whole countdown.
        button.setEnabled(false);
        // Whole seconds, rounded down: 59,999 ms left shows "59s".
        button.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        // cancel() does not call onFinish, so after a cancel the button stays disabled.
        button.setEnabled(true);
        button.setText("重新获取");
    }
}
