/*
 * Which side started the current call, as GetCallDirection reports it.
 */
package com.garvitor.util;

public enum Direction {
    Incoming,
    Outgoing
}
