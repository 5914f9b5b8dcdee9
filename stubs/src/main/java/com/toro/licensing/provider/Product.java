/*
 * Stand-in for the outside licensing client that the plug-in imports: a product name and version.
 */
package com.toro.licensing.provider;

public class Product {

    public Product(String name) {
    }

    public Product(String name, String version) {
    }
}
