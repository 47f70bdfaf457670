/*
 * Empty package-private class with no fields or methods.
 */
package com.lanretro.liveupdate;

class PlaceholderHolder {
}
