package com.jallatia.edt.common.registry;

import com.jallatia.edt.common.EDTFileInfo;

public interface FileStorageFacade extends Handler
{
	public  static final HandlerType      TYPE = HandlerType.FILE_STORAGE_FACADE;

    /**
     * <p>
     * Retrieves a file from the storage mechanism.
     * </p>
     * 
     * @param realm the name of the processing thread
     * @param uri the location of the byte stream
     */
    EDTFileInfo retrieveFile(String realm, String uri)  throws FileStorageException;
    
    /**
     * <p>
     * Stores a file in the storage mechanism.
     * </P>
     * 
     * @param realm the name of processing thread.
     * @param fileInfo the file to store.
     */
    void storeFile(String realm, EDTFileInfo fileInfo) throws FileStorageException;

}
