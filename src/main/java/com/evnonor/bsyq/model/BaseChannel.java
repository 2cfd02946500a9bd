/*
 * Declares an empty generic class with no fields or methods; T is bound only where it is used.
 */
package com.evnonor.bsyq.model;

public class BaseChannel<T>{
}
