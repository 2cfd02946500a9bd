/*
 * Single no-argument callback, Back(), that implementers react to when invoked.
 */
package com.evnonor.bsyq.listener;

public interface Exit {
void Back();
}
