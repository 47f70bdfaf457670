package com.lanretro.loader;

/**
 * Has no members, so the package holds at least one class of its own.
 */
class LoaderPlaceholder {
}
