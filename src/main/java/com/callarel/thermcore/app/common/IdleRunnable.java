/*
 * A single-method callback that does some work and reports a boolean result.
 */
package com.callarel.thermcore.app.common;

public interface IdleRunnable {

    boolean idleRun();
}
