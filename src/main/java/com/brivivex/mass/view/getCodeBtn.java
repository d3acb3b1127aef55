/*
 * A button that starts a countdown when clicked: it becomes non-clickable with grey text. A Timer
 * thread then lowers curr each second while uiHandler shows the remaining count on the UI thread.
 * When the count ends, uiHandler restores the text, sets a red colour and makes the button
 * clickable again. Detaching from the window cancels the timer.
 */
package com.brivivex.mass.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class getCodeBtn extends Button {
    private static final int UIHANDLER_UPDATEBUTTON = 0;
    private static final int UIHANDLER_STOPBUTTON = 1;

    private int curr;
    private Timer timer;

    public getCodeBtn(Context context) {
        super(context);
        init();
    }


    public getCodeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public getCodeBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Set in every constructor, so a later setOnClickListener from outside replaces this
        // countdown listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning clicks off while counting keeps a second click from starting another
                // Timer.
                setClickable(false);
                setTextColor(Color.parseColor("#9E9E9E"));
                curr = 60;
                timer = new Timer();
                MyTask myTask = new MyTask();
                // The first tick runs at 0 ms, then every 1000 ms. Traced: curr goes from 60 to 59
                // at once, the text shows 59 down to 1, and the tick 59 seconds after the click
                // finds curr at 1 and stops.
                timer.schedule(myTask, 0, 1000);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    class MyTask extends TimerTask {

        @Override
        public void run() {
            // curr is changed on the Timer thread and read by uiHandler on the UI thread when it
            // handles the message.
            if (curr == 1) {
                timer.cancel();
                uiHandler.sendEmptyMessage(UIHANDLER_STOPBUTTON);
            } else {
                curr--;
                uiHandler.sendEmptyMessage(UIHANDLER_UPDATEBUTTON);
            }
        }

    }

    /**
     * Bound to the Looper of the thread that constructs the button, so these setText calls run
     * there and not on the Timer thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UIHANDLER_UPDATEBUTTON:
                    setText("重获验证码(" + curr + ")");
                    break;
                case UIHANDLER_STOPBUTTON:
                    setText("重获验证码");
                    setClickable(true);
                    setTextColor(Color.parseColor("#FF0000"));
                    break;
            }
        }

    };
}
