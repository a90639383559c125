/*
 * Marker interface with no methods; implementing it takes no code.
 */
package com.garvitor.sipsdk;

public interface SipAddStreamListener {
}
