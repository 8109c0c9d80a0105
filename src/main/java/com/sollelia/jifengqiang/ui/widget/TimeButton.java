/*
 * A button for requesting a verification code that shows a 60-second countdown and stays disabled
 * until it ends. Each start path sets remainingSeconds and calls scheduleTicks. scheduleTicks runs
 * a task on a java.util.Timer every second and posts each tick to the UI thread of the hosting
 * Activity. saveAndStartCountdown also stores the request time for a mobile number in
 * SharedPreferences, and resumeCountdown continues a countdown from a given start time. The timer
 * is cancelled when the view is detached.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码获取按钮，点击后会在一段时间内不可用
 *
 */
public class TimeButton extends AppCompatButton {
    /**
     * 倒计时剩余的秒数
     */
    private int remainingSeconds;
    public boolean canStart = true;
    /**
     * Set by the first tick that shows a number; until then a tick at zero leaves the button's
     * initial text unchanged.
     */
    private boolean hasCounted = false;
    private boolean paused = false;
    /**
     * Written on the UI thread by each tick: true while numbers are shown, false once a tick finds
     * zero.
     */
    public boolean counting = false;   //是否正在计时

    private Timer timer;
    private TimerTask timerTask;
    private SharedPreferencesUtil preferences;

    private Context context;

    /**
     * context must be an Activity, since each tick casts it to post work to the UI thread.
     */
    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        //设置验证码按钮的相应颜色
        this.setText("获取验证码");
        this.setTextColor(ContextCompat.getColor(context, R.color.black_262626));
        createTimer();
        preferences = SharedPreferencesUtil.getInstance(context);
    }


    private void createTimer() {
        timer = new Timer();
    }


    /**
     * 恢复倒计时
     *
     * @param context
     * @param lastTime 上次获取验证码的时间
     */
    public void resumeCountdown(Context context, long lastTime) {
        this.context = context;
        long now = System.currentTimeMillis();
        // Whole seconds since lastTime, truncated: 15.9s ago gives 15, so 45 seconds remain.
        // Exactly 60 gives 0 remaining, and more than 60 is clamped to 0. A lastTime of 0, as
        // written by clearSavedTime, lands in the first branch.
        int pastSeconds = (int) ((now - lastTime) / 1000);
        if (pastSeconds > 60) {
            remainingSeconds = 0;
        } else {
            remainingSeconds = 60 - pastSeconds;
        }
        this.scheduleTicks();
    }

    /**
     * 重新开启计时器
     */
    public void restartCountdown() {
        remainingSeconds =60 ;
        scheduleTicks();
    }

    /**
     * 开始倒计时，并保存相关信息到手机中
     *
     * @param mobile 保存时间所用的键
     */
    public void saveAndStartCountdown(String mobile) {
        this.setTextColor(ContextCompat.getColor(context, R.color.black_262626));
        //保存获取验证码的时间到手机中
        long last = System.currentTimeMillis();
        // Stored under the mobile key; clearSavedTime writes 0 under the same key.
        SharedPreferencesUtil.getInstance(context).setLastObtainCaptcha(mobile, last);
        remainingSeconds = 60;
        scheduleTicks();
    }


    /**
     * 清除保存的时间戳
     * @param mobile
     */
    public static void clearSavedTime(String mobile) {
        SharedPreferencesUtil.getInstance(BaseApplication.getContext()).setLastObtainCaptcha(mobile, 0L);
    }

    /**
     * 开始每秒一次的倒计时
     */
    public void scheduleTicks() {
        // Cancelling the previous task first stops two tasks from decrementing the same counter,
        // which would make the countdown run twice as fast. purge then drops the cancelled task
        // from the timer's queue.
        if (timerTask != null) {
            timerTask.cancel();
            timer.purge();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingSeconds == 0) {
                            TimeButton.this.setEnabled(true);
                            if (hasCounted) {
                                TimeButton.this.setText(getResources().getString(R.string.obtain_captcha));
                            }
                            TimeButton.this.setTextColor(ContextCompat.getColor(context, R.color.black_262626));
                            counting = false;
                        } else {
                            hasCounted = true;
                            TimeButton.this.setEnabled(false);
                            TimeButton.this.setTextColor(ContextCompat.getColor(context, R.color.black_262626));
                            TimeButton.this.setText(remainingSeconds + "s");
                            remainingSeconds--;
                            counting = true;
                        }
                    }

                });
            }
        };
        // The first tick runs at once, then one runs every 1000 ms. Shown values go 60, 59 and so
        // on down to 1, and the tick after 1 finds 0 and re-enables the button, so a full
        // countdown takes about 60 seconds. The task keeps firing at 0, each time re-applying the
        // enabled state.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled Timer accepts no new tasks, so no countdown can be started on this button
        // after it is detached.
        super.onDetachedFromWindow();
        // The screen is gone: the ticks stop and the timer's thread ends.
        timer.cancel();
    }

}
