package com.fennolix.wbxml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/** @class WBXMLSerializer
 *  @brief implements the generic XMLSerializer interface for WBXML output.
 */
public class WBXMLSerializer implements org.xmlpull.v1.XmlSerializer
{
  /* the output stream to use */
  protected OutputStream mOutput = null;

  /** @function WBXMLSerializer
   *  @brief the class constructor. */
  public WBXMLSerializer()
  {
  }

  /** @function attribute
   *  @brief unsupported. */
  @Override
  public XmlSerializer attribute( String namespace, String name, String value )
      throws IOException, IllegalArgumentException, IllegalStateException
  {
    // Attributes are not written; callers get null, so chained calls on the result would fail.
    return null;
  }

  /** @function cdsect
   *  @brief unsupported. */
  @Override
  public void cdsect( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function comment
   *  @brief unsupported. */
  @Override
  public void comment( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function docdecl
   *  @brief unsupported. */
  @Override
  public void docdecl( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {

  }

  /** @function entityRef
   *  @brief unsupported. */
  @Override
  public void entityRef( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function flush
   *  @brief unsupported. */
  @Override
  public void flush() throws IOException
  {
  }

  /** @function getDepth
   *  @brief unsupported. */
  @Override
  public int getDepth()
  {
    // Depth is not tracked, so this always reports 0 whatever tags are open.
    return 0;
  }

  /** @function getFeature
   *  @brief unsupported. */
  @Override
  public boolean getFeature( String name )
  {
    return false;
  }

  /** @function getName
   *  @brief unsupported. */
  @Override
  public String getName()
  {
    return null;
  }

  /** @function getNamespace
   *  @brief unsupported. */
  @Override
  public String getNamespace()
  {
    return null;
  }

  /** @function getPrefix
   *  @brief unsupported. */
  @Override
  public String getPrefix( String namespace, boolean generatePrefix )
      throws IllegalArgumentException
  {
    return null;
  }

  /** @function getProperty
   *  @brief unsupported. */
  @Override
  public Object getProperty( String name )
  {
    return null;
  }

  /** @function ignorableWhitespace
   *  @brief unsupported. */
  @Override
  public void ignorableWhitespace( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function processingInstruction
   *  @brief unsupported. */
  @Override
  public void processingInstruction( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function setFeature
   *  @brief unsupported. */
  @Override
  public void setFeature( String name, boolean state )
      throws IllegalArgumentException, IllegalStateException
  {
  }

  /** @function setOutput
   *  @brief unsupported. */
  @Override
  public void setOutput( Writer writer ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function setOutput
   *  @brief the overriden set output method, using the stream; the encoding
   *  is ignored. */
  @Override
  public void setOutput( OutputStream os, String encoding )
      throws IOException, IllegalArgumentException, IllegalStateException
  {
    mOutput = os;
  }

  /** @function setPrefix
   *  @brief unsupported. */
  @Override
  public void setPrefix( String prefix, String namespace ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
  }

  /** @function setProperty
   *  @brief unsupported. */
  @Override
  public void setProperty( String name, Object value )
      throws IllegalArgumentException, IllegalStateException
  {
  }

  /** @function text
   *  @brief unsupported. */
  @Override
  public XmlSerializer text( char[] buf, int start, int len )
      throws IOException, IllegalArgumentException, IllegalStateException
  {
    // Only the String overload writes text; this one writes nothing and returns null.
    return null;
  }

  /* our handle to tracking current code page */
  byte mCurrentCodePage = 0;

  // WBXML Control Tokens
  public static final byte HDR_WBXML_VERSION_13 = 3;
  /**
   * Header bytes in order: version, public identifier, charset, string table length.
   */
  public static final byte HDR_WBXML_UPI = 1;
  public static final byte HDR_CHARSET_UTF8 = (byte) 0x6a;
  /**
   * The string table is always empty, so every string goes out inline.
   */
  public static final byte HDR_STRING_TABLE_LEN = 0;

  // WBXML output tokens
  public static final byte WBX_INLINE_STRING = 3;
  public static final byte WBX_END_TAG = 1;
  public static final byte WBX_CP_PREFIX = 0x0;
  /**
   * OR-ed into a tag token to mark that the element has content before its end token.
   */
  public static final byte WBX_FLAG_HAS_CONTENT = 0x40;
  public static final byte WBX_DOC_ENDED = (byte) 0xFF;
  public static final byte WBX_INLINE_STRING_END = 0x00;
  /**
   * Opaque data is this byte, then a multi-byte length, then the raw bytes.
   */
  public static final byte WBX_OPAQUE_PREFIX = (byte) 0xC3;

  /** @function startDocument
   *  @brief overriden to write the WBXML header. */
  @Override
  public void startDocument( String encoding, Boolean standalone )
      throws IOException, IllegalArgumentException, IllegalStateException
  {
    // The header must be the first bytes written; setOutput has to be called before this.
    mOutput.write( HDR_WBXML_VERSION_13 );
    mOutput.write( HDR_WBXML_UPI );
    mOutput.write( HDR_CHARSET_UTF8 );      
    mOutput.write( HDR_STRING_TABLE_LEN );
  }

  /** @function startTag
   *  @brief unsupported. */
  @Override
  public XmlSerializer startTag( String namespace, String name )
      throws IOException, IllegalArgumentException, IllegalStateException
  {
    // Named tags are not supported here; use startTag(int, boolean) with token codes.
    return null;
  }

  /** @function startTag
   *  @brief a non-standard version for WBXML that uses token codes
   *  instead of tag names.
   */
  public XmlSerializer startTag( int iCode, boolean bHasText ) throws IOException
  {
    // A tag with content needs a later endTag, otherwise the element stays open.
    if ( true == bHasText )
    {
      // Token 0x05 with content becomes 0x45; iCode must not already have bit 0x40 set.
      mOutput.write( iCode | WBX_FLAG_HAS_CONTENT );
    }
    else
    {
      mOutput.write( iCode );
    }
    return this;
  }

  /** @function endTag
   *  @brief another non-standard version to ease wbxml writing. */
  public XmlSerializer endTag() throws IOException
  {
    // Closes whatever element is open; the serializer does not check nesting.
    mOutput.write( WBX_END_TAG );
    return this;
  }

  /** @function endDocument
   *  @brief in standard behavior closes the document. For WBXML does nothing. */
  @Override
  public void endDocument() throws IOException, IllegalArgumentException,
      IllegalStateException
  {
  }

  /** @function endTag
   *  @brief For WBXML just writes the end tag. */
  @Override
  public XmlSerializer endTag( String namespace, String name )
      throws IOException, IllegalArgumentException, IllegalStateException
  {
    // Namespace and name are ignored; only the end token is written.
    mOutput.write( WBX_END_TAG );
    return this;
  }

  /** @function text
   *  @brief writes the text as a UTF-8 inline string. */
  @Override
  public XmlSerializer text( String text ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
    // Null or empty text writes nothing at all, not even an empty inline string.
    if ( null != text && 0 != text.length() )
    {
      // let's write the inline string
      mOutput.write( WBX_INLINE_STRING );
      // write the string
      mOutput.write( text.getBytes( "UTF-8" ) );
      // write the ending null terminating string
      mOutput.write( WBX_INLINE_STRING_END );
    }

    return this;
  }

  /** @function blob
   *  @brief writes a block of binary data. */
  public XmlSerializer blob( byte[] blob ) throws IOException,
      IllegalArgumentException, IllegalStateException
  {
    // A null or empty blob is skipped, so no opaque element with length 0 is ever written.
    if ( null != blob && 0 != blob.length )
    {
      // write the opaque data prefix and its length
      mOutput.write( WBX_OPAQUE_PREFIX );
      writeInt( mOutput, blob.length );
      mOutput.write( blob );
    }
    return this;
  }

  /* writes a multi-byte integer, 7 bits per byte, most significant first */
  private void writeInt( OutputStream mOutput2, int length ) throws IOException
  {
    // Five 7-bit groups cover all 32 bits of an int.
    byte buffer[] = new byte[ 5 ];
    int i = 0;

    do
    {
      // Groups are collected least significant first and written back in reverse order.
      buffer[ i++ ] = (byte) ( length & 0x7F );
      length >>= 7;
    }
    while ( length != 0 );

    // Every byte but the last has bit 0x80 set to mark that more follow; e.g. 300 is written as
    // 0x82 0x2C.
    while ( i > 1 )
    {
      i--;
      mOutput2.write( buffer[ i ] | 0x80 );
    }
    mOutput2.write( buffer[ 0 ] );

  }

  /** @function setCodePage
   *  @brief emits a code page change switch. */
  public void setCodePage( byte cp ) throws IOException
  {
    // write the code page prefix
    mOutput.write( WBX_CP_PREFIX );
    // now write the actual codepage to use:
    mOutput.write( cp );
    // and track the latest code page used:
    mCurrentCodePage = cp;
  }

  /** @function setCodePageIfChanged
   *  @brief a helper method to avoid repeating same code page changes. */
  public void setCodePageIfChanged( byte cp ) throws IOException
  {
    // Skips the switch when the page is unchanged; mCurrentCodePage starts at 0, so a first switch
    // to page 0 is never written.
    if ( mCurrentCodePage != cp )
    {
      mOutput.write( WBX_CP_PREFIX );
      mOutput.write( cp );
      mCurrentCodePage = cp;
    }
  }
}
