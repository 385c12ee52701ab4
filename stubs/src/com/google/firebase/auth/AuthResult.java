// Stand-in for Firebase Auth's AuthResult (plain stand-in, not the real library).
package com.google.firebase.auth;

public class AuthResult {
}
