package com.fennolix.wbxml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/** @class WBXMLPullParser
 *  @brief reads a WBXML 1.3 stream token by token; the reverse of WBXMLSerializer.
 *  Tag tokens come back as raw bytes (content bit 0x40 included), so the caller maps
 *  them to names through the current code page.
 */
public class WBXMLPullParser
{
  // WBXML global tokens
  public static final int SWITCH_PAGE = 0x00;
  public static final int END = 0x01;
  public static final int ENTITY = 0x02;
  public static final int STR_I = 0x03;
  public static final int LITERAL = 0x04;
  public static final int STR_T = 0x83;
  public static final int OPAQUE = 0xC3;
  /** returned by nextToken at the end of the stream */
  public static final int END_DOCUMENT = -1;

  /* the input stream to use */
  protected InputStream mInput = null;
  /* the string table of the header, referenced by STR_T */
  protected byte[] mStringTable = new byte[ 0 ];

  public int mVersion = 0;
  public int mPublicId = 0;
  public int mCharset = 0;

  /** @function WBXMLPullParser
   *  @brief the class constructor; reads the header right away. */
  public WBXMLPullParser( InputStream is ) throws IOException, XmlPullParserException
  {
    mInput = is;
    readHeader();
  }

  /* reads version, public id (0 followed by a string table index is allowed),
   * charset and the string table */
  private void readHeader() throws IOException, XmlPullParserException
  {
    // Header fields come in a fixed order: a version byte, then public id, charset and string
    // table length as mb_u_int32. Reading them in any other order misaligns every later token.
    mVersion = readByte();
    mPublicId = readInt();
    if ( 0 == mPublicId )
    {
      // A public id of 0 means the id is given as a string table index instead. That index is read
      // only to skip it, and mPublicId stays 0.
      readInt();
    }
    mCharset = readInt();
    int len = readInt();
    // The whole table is read before any token, since an STR_T may reference any offset in it.
    mStringTable = new byte[ len ];
    readFully( mStringTable, len );
  }

  /** @function nextToken
   *  @brief returns the next token byte (0-255), or END_DOCUMENT. */
  public int nextToken() throws IOException
  {
    // InputStream.read returns -1 at the end, which equals END_DOCUMENT, so no separate check is
    // needed.
    return mInput.read();
  }

  /** @function readByte
   *  @brief reads one byte; the end of the stream is an error here. */
  public int readByte() throws IOException, XmlPullParserException
  {
    int b = mInput.read();
    if ( b < 0 )
    {
      throw new XmlPullParserException( "Unexpected end of WBXML stream" );
    }
    return b;
  }

  /** @function readInt
   *  @brief reads a multi-byte integer (mb_u_int32), 7 bits per byte, most significant first. */
  public int readInt() throws IOException, XmlPullParserException
  {
    int result = 0;
    int b;
    int n = 0;
    do
    {
      // At most 5 bytes (35 bits) are accepted. A longer run of continuation bits is rejected
      // instead of looping on.
      if ( ++n > 5 )
      {
        throw new XmlPullParserException( "Bad WBXML multi-byte integer" );
      }
      b = readByte();
      // Example: bytes 0x81 0x20 give (1 << 7) | 0x20 = 160. The high bit of 0x81 says another
      // byte follows.
      result = ( result << 7 ) | ( b & 0x7F );
    }
    while ( ( b & 0x80 ) != 0 );
    return result;
  }

  /** @function readInlineString
   *  @brief reads the rest of an STR_I (after the token) up to its terminating 0, as UTF-8. */
  public String readInlineString() throws IOException, XmlPullParserException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int b;
    // A missing terminator ends in readByte's end-of-stream error, not in a partial string.
    while ( ( b = readByte() ) != 0 )
    {
      bos.write( b );
    }
    return new String( bos.toByteArray(), "UTF-8" );
  }

  /** @function readInlineChunk
   *  @brief reads up to buf.length bytes of an STR_I, stopping at its terminating 0.
   *  Returns the count read; mInlineEnded tells whether the terminator was reached. */
  public int readInlineChunk( byte[] buf ) throws IOException, XmlPullParserException
  {
    int n = 0;
    mInlineEnded = false;
    while ( n < buf.length )
    {
      int b = readByte();
      // The terminator is consumed but not stored. If buf fills first, the terminator is still
      // unread and mInlineEnded stays false.
      if ( 0 == b )
      {
        mInlineEnded = true;
        break;
      }
      buf[ n++ ] = (byte) b;
    }
    return n;
  }

  /* set by readInlineChunk once the string's terminating 0 has been read */
  public boolean mInlineEnded = false;

  /** @function readTableString
   *  @brief reads the rest of an STR_T: an index into the string table. */
  public String readTableString() throws IOException, XmlPullParserException
  {
    int offset = readInt();
    int end = offset;
    // The string runs to the next 0 or to the table's end. An offset equal to the table length
    // gives an empty string.
    while ( end < mStringTable.length && mStringTable[ end ] != 0 )
    {
      end++;
    }
    if ( offset > mStringTable.length )
    {
      throw new XmlPullParserException( "Bad WBXML string table reference" );
    }
    return new String( mStringTable, offset, end - offset, "UTF-8" );
  }

  /** @function readOpaque
   *  @brief reads the rest of an OPAQUE: its length and bytes. */
  public byte[] readOpaque() throws IOException, XmlPullParserException
  {
    int len = readInt();
    byte[] data = new byte[ len ];
    readFully( data, len );
    return data;
  }

  /** @function read
   *  @brief reads raw bytes, for opaque data streamed in chunks after readInt gave the length. */
  public int read( byte[] buf, int off, int len ) throws IOException
  {
    // Like InputStream.read, this may return fewer bytes than len, or -1 at the end, so callers
    // loop.
    return mInput.read( buf, off, len );
  }

  private void readFully( byte[] buf, int len ) throws IOException, XmlPullParserException
  {
    int got = 0;
    while ( got < len )
    {
      // read may return fewer bytes than asked, so this loops until len bytes are in.
      int n = mInput.read( buf, got, len - got );
      if ( n < 0 )
      {
        throw new XmlPullParserException( "Unexpected end of WBXML stream" );
      }
      got += n;
    }
  }
}
