package com.fenrolin.locationguard.utils.commonutil;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the get-code button after a code was sent: the button shows the seconds left and
 * takes no taps meanwhile; at the end its own text comes back and it works again.
 */
public class CodeTimerUtil extends CountDownTimer {
    private final TextView textView;
    private final CharSequence text;

    public CodeTimerUtil(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(Math.round(millisUntilFinished / 1000.0) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
