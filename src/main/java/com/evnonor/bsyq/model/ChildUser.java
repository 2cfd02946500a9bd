/*
 * Serializable holder of public fields for a second-level user account, with no logic.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

/**
 * 二级用户
 */
public class ChildUser implements Serializable{
    public int shopId;
    public String nickname;
    public int userId;
    public String password;
}
