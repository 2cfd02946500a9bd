/*
 * Callback with no arguments, invoked through Code() by its holder.
 */
package com.evnonor.bsyq.listener;

public interface CodeLister {
    public void Code();
}
