// Stand-in for Facebook's login result; the project reads the current token instead.
package com.facebook.login;

public class LoginResult {
}
