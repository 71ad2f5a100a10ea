/*
 * Abstraction for handing a Runnable to some executor to run.
 */
package com.milavia.blockbattle.ui;

public interface IUIThreadBehaviour {
    void post(Runnable runnable);
}
