package com.fennolix.nitroid.sym.utiity.swipeablemenu;

/** The side of a list row a swipe menu sits on. */
public enum SYMMenuDirections
{
	LEFT, RIGHT
}
