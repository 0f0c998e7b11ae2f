// Plain stand-in for a RongIM message (nothing is received here; a test may hand one to the kept listener).
package io.rong.imlib.model;

public class Message {
}
