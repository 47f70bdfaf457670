package com.jallatia.edt.common;

import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.CryptograpyException;
import com.jallatia.edt.common.registry.FileStorageException;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.internal.util.ByteUtils;
import com.jallatia.edt.internal.util.PKIUtils;

/**
 * Class associated with a file.
 */
public class EDTFileInfo
{
    /**
     * This hash marker is not checked anywhere in this class; getFileHash only computes a hash
     * when the field is null.
     */
    public static final String UNKNOWN_HASH = "0";
    /**
     * Field that holds file hash.
     */
    protected String fileHash = null;

    /**
     * Field that holds file as a byte array.
     */
    protected byte[] byteContent = null;

    /**
     * Field that holds file as a string.
     */
    protected String fileContent = null;

    /**
     * Field that holds file name.
     */
    protected String fileName;

    /**
     * External constructor for file information.
     * 
     * @param fileName
     *            name of the file
     * @param fileContent
     *            content of the file
     */
    public EDTFileInfo(String fileName, String fileContent)
    {
        this.fileName = fileName;
        this.fileContent = fileContent;
    }

    /**
     * External constructor for file information.
     * 
     * @param fileName
     *            name of the file
     * @param fileHash
     *            file hash of the file
     * @param fileContent
     *            content of the file
     */
    public EDTFileInfo(String fileName, String fileHash, String fileContent)
    {
        this(fileName, fileContent);
        this.fileHash = fileHash;
    }

    /**
     * External constructor for file information.
     * 
     * @param fileName
     *            name of the file
     * @param fileHash
     *            file hash of the file
     * @param content
     *            content of the file
     */
    public EDTFileInfo(String fileName, String fileHash, byte[] content)
    {
        // Only the byte form is stored, so getFileContent decodes it as UTF-8 and getRawContent
        // returns this same array.
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.byteContent = content;
    }

    /**
     * External accessor method to get file content as string
     * 
     * @return file content as string
     */
    public String getFileContent()
    {
        // When both forms are set, the string wins and the byte array is ignored.
        String content;
        // if file content as string is null and content as byte array is not,
        // convert byte array to string
        if (fileContent == null && byteContent != null)
        {
            try
            {
                // The named charset overload declares an UnsupportedEncodingException, which is
                // mapped to INVALID_BYTE_REPRESENTATION.
                content = new String(byteContent, "UTF-8");
            }
            catch (Exception e)
            {
                throw new FileStorageException(ErrorCodes.INVALID_BYTE_REPRESENTATION, e);
            }
        }
        else
        {
            content = fileContent;
        }
        return content;
    }

    /**
     * External accessor method to get file hash
     * 
     * @return file hash as string
     */
    public String getFileHash()
    {
        byte[] contentPEM;

        // The hash is computed once and cached in fileHash, so later content changes or
        // setFileHash calls decide what is returned.
        if (fileHash == null)
        {
            if (fileContent == null && byteContent == null)
            {
                return null;
            }

            // These two names read the content as a string, decoding byte content as UTF-8 when
            // no string form is held.
            if ("ess_ks.pem".equals(fileName))
            {
                try
                {
                    // The PEM file is hashed by its parsed, encoded form, so whitespace or
                    // formatting changes in the text do not change the hash. Any parse failure
                    // becomes CANNOT_CALCULATE_HASH, with the cause dropped.
                    contentPEM = PKIUtils.getInstance().parseConfigurationPEM(getFileContent().getBytes()).getEncoded();
                }
                catch (Exception e)
                {
                    throw new CryptograpyException(ErrorCodes.CANNOT_CALCULATE_HASH);
                }
            }
            else if ("config.ini".equals(fileName))
            {
                // replace each single LF which is preceded by a non-CR character with CR/LF
                contentPEM = getFileContent().replaceAll("([^\r])\n", "$1\r\n").getBytes();
            }
            else
            {
                try
                {
                    // Other files hash the UTF-8 bytes of the string when present, otherwise the
                    // raw bytes as given.
                    if (fileContent != null)
                    {
                        contentPEM = fileContent.getBytes("UTF-8");
                    }
                    else
                    {
                        contentPEM = byteContent;
                    }
                }
                catch (Exception e)
                {
                    throw new CryptograpyException(ErrorCodes.CANNOT_CALCULATE_HASH);
                }

            }
            // The second argument to hash selects the algorithm in the facade; the digest is
            // stored as a hex string.
            byte[] hash = ((CryptographyFacade) HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE))
                    .hash(contentPEM, 1);
            fileHash = ByteUtils.byteArrayToHexString(hash);
        }
        return fileHash;
    }

    /**
     * External accessor method to get file name
     * 
     * @return file name as string
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * External accessor method to get file content as byte array
     * 
     * @return file content as byte array
     */
    public byte[] getRawContent()
    {
        // if byte content is null and content as string is not, convert string
        // to byte array
        if (fileContent != null && byteContent == null)
        {
            // This uses the platform default charset, unlike getFileContent and getFileHash, which
            // use UTF-8, so non-ASCII text can give different bytes.
            return fileContent.getBytes();
        }
        return byteContent;
    }

    /**
     * External setter method to set file hash
     * 
     * @param fileHash
     *            the file hash to set
     */
    public void setFileHash(String fileHash)
    {
        // Setting null makes the next getFileHash recompute from the content.
        this.fileHash = fileHash;
    }
}
