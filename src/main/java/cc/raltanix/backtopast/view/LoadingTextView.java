/*
 * A TextView that animates a loading caption by cycling through an array of texts. A Timer thread
 * ticks every period milliseconds and posts to a Handler, which advances the frame on the UI
 * thread. start and stop switch the animation and the view's visibility, and attaching or
 * detaching restarts or halts the timer while running stays set.
 */
package cc.raltanix.backtopast.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：加载动画文字
 */
public class LoadingTextView extends TextView {
    private String[] texts = new String[]{"加载中 .", "加载中 . .", "加载中 . . ."};
    private Timer timer;
    private boolean running = false;
    private int period = 500;
    /**
     * The Timer thread must not touch the view, so each tick only sends a message and the text
     * changes on the thread that created the Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setLoadingText(++frame);
        }
    };
    private int frame = 0;

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void startTimer() {
        stopTimer();

        timer = new Timer();
        // The first tick fires with no delay, so frame 0 from start() is replaced by frame 1
        // almost at once.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, period);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setLoadingText(int position) {
        // Wraps around, e.g. frame 4 with three texts shows texts[1].
        setText(texts[position % texts.length]);
    }

    public void start() {
        // Repeated start calls while running are ignored and do not reset the animation to frame
        // 0.
        if (!running) {
            running = true;

            frame = 0;
            setLoadingText(frame);
            setVisibility(View.VISIBLE);

            stopTimer();
            // Off the window the timer waits for onAttachedToWindow.
            if (getWindowToken() != null) {
                startTimer();
            }
        }
    }

    public void stop() {
        // Does nothing while the view is already GONE.
        if (getVisibility() != View.GONE) {
            running = false;
            stopTimer();
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startTimer();
        }
    }

    /**
     * A view leaving its window, e.g. with its closed screen, stops the timer thread; running
     * stays set, so the frames go on if the view comes back.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Used only the next time the timer starts.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * @param texts 每一帧依次显示的文字
     */
    public void setText(String[] texts) {
        // Takes effect from the next frame; the array must hold at least one entry, or the modulo
        // divides by zero.
        this.texts = texts;
    }

    public void setTextBold(String text) {
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        getPaint().setFakeBoldText(true);
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
    }

    public void setTextNoBold(String text) {
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        getPaint().setFakeBoldText(false);
        setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
    }
}
