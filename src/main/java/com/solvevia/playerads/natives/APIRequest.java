/*
 * Declares one static native String-to-String method whose body lives outside Java.
 */
package com.solvevia.playerads.natives;

public class APIRequest {
    /**
     * Calling this before its native library is linked throws UnsatisfiedLinkError.
     */
    public static native String getRequest(String request);
}
