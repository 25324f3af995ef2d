package com.velnemex.prosehat.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.velnemex.prosehat.app.AppConstans;

/**
 * Counts down the wait before another SMS code may be requested. Every second it broadcasts
 * "com.prosehat" with the long extra "countdown" (ms left), and 0 at the end. While it counts,
 * AppConstans.is_can_resend is false.
 */
public class CountdownService extends Service {
    public static final String COUNTDOWN_BR = "com.prosehat";

    /**
     * Length of the wait in seconds, as the server's resend_time gives it.
     */
    public static Long TIME_RESEND = 60L;

    private CountDownTimer countDownTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstans.is_can_resend = false;

        countDownTimer = new CountDownTimer(TIME_RESEND * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                broadcast(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                AppConstans.is_can_resend = true;
                broadcast(0L);
            }
        };
        countDownTimer.start();
    }

    private void broadcast(long millisUntilFinished) {
        Intent intent = new Intent(COUNTDOWN_BR);
        intent.putExtra("countdown", millisUntilFinished);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel();
        AppConstans.is_can_resend = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
