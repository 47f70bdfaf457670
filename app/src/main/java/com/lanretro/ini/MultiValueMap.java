package com.lanretro.ini;

import java.util.Vector;

/** @class MultiValueMap
 *  @brief helper class for ini files, maps a key to either a single value
 *  or to several values. */
public final class MultiValueMap
{
  /** the keys and their values; a value is either a String or a Vector
   *  of Strings. */
  Vector keys;
  /**
   * Kept parallel to keys: values.elementAt(i) belongs to keys.elementAt(i).
   */
  Vector values;

  /** @constructor MultiValueMap
   *  @brief standard class creation value */
  public MultiValueMap()
  {
    keys = new Vector();
    values = new Vector();
  }

  /** @function indexOf
   *  @brief searches for a key, ignoring case; -1 if not found. */
  final int indexOf( String s )
  {
    if ( null != s )
    {
      for ( int i = 0; i < keys.size(); i++ )
      {
        // Keys are matched ignoring case, so "Name" and "NAME" share one entry.
        if ( s.equalsIgnoreCase( (String) keys.elementAt( i ) ) )
        {
          return i;
        }
      }
    }

    return -1;
  }

  /** @function put
   *  @brief adds a value to a key */
  final public void put( String key, String value )
  {
    int i = indexOf( key );

    // A repeated key turns its single String into a Vector of all values, in insertion order.
    if ( i >= 0 )
    {
      // we have this key in the table
      Object o = values.elementAt( i );
      if ( o instanceof String )
      {
        // we need to create a new list now
        Vector x = new Vector();
        x.addElement( o );
        x.addElement( value );
        values.setElementAt( x, i );
      }
      else if ( o instanceof Vector )
      {
        // its already a list, so just add to it
        ( (Vector) o ).addElement( value );
      }
      else
      // something is wrong
      {
        values.setElementAt( value, i );
      }
    }
    else
    // add it
    {
      keys.addElement( key );
      values.addElement( value );
    }
  }
}
