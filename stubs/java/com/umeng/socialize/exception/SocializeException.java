// Stand-in for the Umeng social SDK (com.umeng.socialize): a sign-in error.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
