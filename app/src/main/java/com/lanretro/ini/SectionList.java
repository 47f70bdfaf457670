package com.lanretro.ini;

import java.util.Vector;

/** @class SectionList
 *  @brief this class represents a list of ini sections. Whenever
 *  a section is parsed, it is added to this list, so that
 *  the client can enumerate it. */
public final class SectionList
{
  /* the set of entries objects: IniSection */
  public Vector entries;

  /** @function addEntry
   *  @brief adds a section to the list */
  public final void addEntry( IniSection iniSection )
  {
    // Sections are kept in the order they were flushed.
    entries.addElement( iniSection );
  }

  /** @constructor SectionList
   *  @brief a standard c'tor */
  public SectionList()
  {
    entries = new Vector();
  }
}
