/*
 * Serializable pair of public name and phone number strings, with no validation.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

/**
 * 联系人
 */
public class Contacts implements Serializable{
    public String Name;
    public String PhoneNum;
}
