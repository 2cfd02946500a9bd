/*
 * Declares an empty public class with no fields or methods.
 */
package com.evnonor.bsyq.tool;

public class Coordinate {}
