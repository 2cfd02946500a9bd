/*
 * Callback refresh() returns boxed Void, so implementations can only return null.
 */
package com.evnonor.bsyq.listener;

public interface homeRefresh {
    public Void refresh();
}
