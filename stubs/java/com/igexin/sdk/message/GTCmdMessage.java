/** Stand-in for the Getui push SDK (com.igexin.sdk), not served on Maven Central: a command result (type only). */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
