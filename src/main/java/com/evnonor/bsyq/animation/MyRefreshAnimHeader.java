package com.evnonor.bsyq.animation;

/**
 * Animated refresh header; SearchDetails names it only as the type of an unused field.
 */
public class MyRefreshAnimHeader {
}
