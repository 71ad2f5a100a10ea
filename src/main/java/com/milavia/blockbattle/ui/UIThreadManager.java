/*
 * Forwards posted runnables to a pluggable behaviour, or runs them at once on the calling thread
 * when no behaviour is set.
 */
package com.milavia.blockbattle.ui;

public class UIThreadManager implements IUIThreadBehaviour {

    private IUIThreadBehaviour behaviour;

    public void setBehaviour(IUIThreadBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    @Override
    public void post(Runnable runnable) {
        if (behaviour != null) {
            behaviour.post(runnable);
        } else runnable.run();
    }
}
