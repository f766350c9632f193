package com.mivevo.helloseafood2;

/**
 * Hands the result of a Google sign-in to native code: id and email on success, or an error text
 * with both null when the sign-in was cancelled or failed.
 */
public class GoogleSignIn {
	static native void completeGoogleSignin(String id, String email, String error);
}
