package com.lanretro.ini;

import java.util.Vector;

/** @class IniSection
 *  @brief one section as read from an ini file */
public final class IniSection
{
  /* the section's keys and values; keys are matched ignoring case */
  MultiValueMap map;
  /* the client can enable/disable echo to console (defaults to disabled) */
  boolean echo;
  /* the section's name, set at time of creation */
  public String name;

  /** @constructor IniSection
   *  @brief constructs the class for a section */
  public IniSection( String name )
  {
    this.map = new MultiValueMap();
    echo = false;
    this.name = name;
  }

  /** @function getValue
   *  @brief this function searches the section for a matching
   *  key and returns its value; for a key with several values the last
   *  one is returned. */
  public final String getValue( String key )
  {
    Object handle;
    int i;

    MultiValueMap map = this.map;
    i = map.indexOf( key );
    
    if ( i < 0 )
    {
      // not found
      return null;
    }

    // here, we would like to handle single values as well as
    // lists. Lists are handled as vectors with strings.

    // a single string
    handle = map.values.elementAt( i );
    if ( handle instanceof String )
    {
      return (String) handle;
    }
    // a vector - return the last string
    else if ( handle instanceof Vector )
    {
      // For a repeated key the value read last in the file wins.
      return (String) ( (Vector) handle ).elementAt( ( (Vector) handle ).size() - 1 );
    }

    // invalid value type
    return null;
  }
}
