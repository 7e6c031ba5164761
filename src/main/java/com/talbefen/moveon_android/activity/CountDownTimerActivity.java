/*
 * Runs a three-second CountDownTimer that ticks each second, shows the seconds left on each tick
 * and finishes with RESULT_OK when it runs out.
 */
package com.talbefen.moveon_android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;

/** Counts 3, 2, 1 before a workout starts, then answers RESULT_OK; back cancels the start. */
public class CountDownTimerActivity extends BaseActivity {
    CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down_timer);
        final TextView tvCount = findTextView(R.id.tvCount);

        mTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display shows 3, 2, 1 instead of 2, 1, 0: with 2995 ms left,
                // (2995 + 999) / 1000 = 3.
                tvCount.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setResult(RESULT_OK);
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so onFinish can't set a result on a destroyed screen.
        mTimer.cancel();
        super.onDestroy();
    }
}
