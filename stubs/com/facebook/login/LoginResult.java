/* Stand-in for the Facebook SDK's login result (see LoginManager). */
package com.facebook.login;

/**
 * Empty here; the SDK's result carries the access token.
 */
public class LoginResult {
}
