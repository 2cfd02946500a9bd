/*
 * Single no-argument callback, BackHome(), implemented by whoever receives the notice.
 */
package com.evnonor.bsyq.listener;

public interface ReturnHome {
    public void BackHome();
}
