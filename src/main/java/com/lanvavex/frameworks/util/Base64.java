/*
 * Framework-named access to Base64 that returns the JDK's standard encoder as it is.
 */
package com.lanvavex.frameworks.util;

/**
 * Base64 of the framework, handing on to java.util.Base64.
 */
public class Base64 {
    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }
}
