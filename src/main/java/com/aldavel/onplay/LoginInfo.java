/*
 * Mutable holder for one sign-in's type, account id, token and email.
 */
package com.aldavel.onplay;

public class LoginInfo {
    public int loginType;
    public String id;
    public String token;
    public String email;
}
