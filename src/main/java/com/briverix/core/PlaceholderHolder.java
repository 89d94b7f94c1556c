/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briverix.core;

class PlaceholderHolder {
}
