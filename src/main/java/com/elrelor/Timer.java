/*
 * Repeating timer built on an actor: each act call adds the elapsed time, and each time the set
 * period is reached the listener's onTimer runs.
 */
package com.elrelor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class Timer extends Actor {

    public interface TimerEvent {
        void onTimer(Timer tf);
    }

    //
    // Private member variables
    //
    private TimerEvent listener;
    private float timer, count;
    private boolean run;


    public Timer(TimerEvent listener) {
        super();
        this.listener = listener;
    }

    public void setTimer(float timer) {
        count = 0;
        this.timer = timer;
        run = true;
    }

    /**
     * Stops firing but leaves count as it is; setTimer zeroes it when the timer starts again.
     */
    public void killTimer() {
        run = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (run) {
            count += delta;
            if (count >= timer) {
                // Subtracting the period keeps the overshoot: with a period of 0.5 and frames of
                // 0.3, it fires on the second frame and carries 0.1. It fires at most once per
                // act, however large delta is.
                count -= timer;
                if (listener != null) {
                    listener.onTimer(this);
                }
            }
        }
    }

    public void setTimerEvent(TimerEvent listener) {
        this.listener = listener;
    }
}
