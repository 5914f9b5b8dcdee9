/*
 * Stand-in for the outside licensing client that the plug-in imports: what opens a licence. The
 * stand-in client never holds a licence, so nothing is opened with it.
 */
package com.toro.licensing.provider;

public class ToroPublicKeyPasswordProvider {

    public ToroPublicKeyPasswordProvider(String password) {
    }
}
