package util;

import android.os.CountDownTimer;

/**
 * Ticks every interval until the total time has passed or it is cancelled; the first tick comes at
 * once. Runs on the main looper.
 */
public class Refresher {

    public interface TickListener {
        void onTick(long tickCount);
    }

    private final CountDownTimer timer;
    private TickListener listener;
    private long ticks;

    public Refresher(long totalMillis, long intervalMillis) {
        timer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(ticks++);
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
