/*
 * Stand-in for the outside licensing client that the plug-in imports: a licence. The stand-in
 * client never holds one.
 */
package com.toro.licensing;

public class License {
}
