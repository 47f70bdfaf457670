package com.lanretro.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/** @class   IniReader
 *  @brief Reads values from Windows-style ini files. */
public final class IniReader
{
  /* set at time of creation - file to read */
  protected File file;
  /* set at time of creation - the file encoding info */
  protected String charset;
  /* a list of all the sections, filled by the parse method. */
  protected SectionList sections;
  /* listener to events */
  protected IniListener listener;

  /* tracker of current section */
  protected IniSection currentSection;
  /* true while a section is being read */
  protected boolean inSection;
  /* the debugging flag */
  protected boolean verbose;

  /** @constructor IniReader
   *  @brief complex constructor with params */
  public IniReader( File iniFile, String charset )
  {
    // Fields are reset first and only then assigned from the arguments.
    this.file = null;
    this.charset = null;
    currentSection = null;
    inSection = false;
    verbose = false;

    // let's set up the reader:
    this.file = iniFile;
    this.charset = charset;
  }

  /** @function flushSection
   *  @brief a helper function for handling a section in the parse code */
  private void flushSection()
  {
    inSection = false;

    // without a listener the section is always added, otherwise the
    // listener decides
    if ( null == listener )
    {
      // The listener chooses both whether a section is kept and how it is stored.
      sections.addEntry( currentSection );
    }
    else if ( listener.accepts( currentSection ) )
    {
      listener.onSection( sections, currentSection );
    }

    currentSection = null;
  }

  /** @function getSections
   *  @brief retrieves a list of sections from this object. */
  public final SectionList getSections()
  {
    return sections;
  }

  /** @function setListener
   *  @brief sets another listener for us. */
  public final void setListener( IniListener listener )
  {
    this.listener = listener;
  }

  /** @function parse
   *  @brief parses the whole file. */
  public final void parse()
  {
    BufferedReader reader = null;
    String line;

    // Every parse starts a new list, so earlier results are dropped.
    sections = new SectionList();

    try
    {
      if ( null != file )
      {
        reader = new BufferedReader( new InputStreamReader(
            new FileInputStream( file ), charset ) );
      }

      // if one of our streams is null, skip
      if ( null == reader )
      {
        // With no file, parse leaves an empty section list.
        return;
      }

      while ( null != ( line = reader.readLine() ) )
      {
        // Lines are trimmed, so indented comments and headers are still recognised.
        line = line.trim();
        if ( 0 == line.length() )
        {
          continue;
        }

        switch ( line.charAt( 0 ) )
        {
        // comment, ignore
        case ';':
        {
          break;
        }
        // section header
        case '[':
        {
          // we need to save the previous section, since here
          // we start a new one:
          if ( true == inSection )
          {
            // Each new header closes the previous section first so that it is stored.
            flushSection();
          }

          // simple, let's create the section
          String sectionName = line.substring( 1, line.length() - 1 ).trim();
          currentSection = new IniSection( sectionName );
          currentSection.echo = verbose;
          inSection = true;
          break;
        }
        // section entry
        default:
          // Entries before the first header are silently dropped.
          if ( true == inSection )
          {
            // The line is split at the first '='; the key and value are not trimmed around it.
            int i = line.indexOf( '=' );
            if ( i >= 0 )
            {
              String key, sectionValue;

              key = line.substring( 0, i );
              sectionValue = line.substring( i + 1 );

              // strip the double quotes if present
              if ( sectionValue.length() >= 2
                  && '"' == sectionValue.charAt( 0 )
                  && '"' == sectionValue.charAt( sectionValue.length() - 1 ) )
              {
                sectionValue = sectionValue.substring( 1,
                    sectionValue.length() - 1 );
              }

              // add to the map
              currentSection.map.put( key, sectionValue );
            }
            else
            {
              String strMessage = "Unknown syntax: " + line;

              // report unknown lines
              if ( verbose )
              {
                System.out.println( strMessage );
              }
            }
          }
        }
      }

      // finish - if a section was pending
      if ( true == inSection )
      {
        // The last section has no following header, so it is flushed here.
        flushSection();
      }

      // finish reading
      reader.close();
    }
    catch ( Exception x )
    {
      // Any error, including a bad charset, is only printed; sections already flushed are kept.
      x.printStackTrace();
    }
  }
}
