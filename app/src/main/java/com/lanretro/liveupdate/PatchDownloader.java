/*
 * Downloads, verifies and unpacks one live-update component per call. updateComponent drives the
 * whole sequence. It fetches a zipped catalog (tri) file into a fresh per-product folder through
 * downloadFile and saveResponse, and extracts it with unzipPackage. LiveUpdateSecurity then loads
 * guard files and verifies the catalog, and parseSequenceFile picks its highest sequence entry. If
 * that number exceeds the component's own, the named patch is downloaded into the working folder,
 * verified and extracted there. Status and progress go to a LiveUpdateHandler as messages, so the
 * handler, progress base and weight must be set first; lastError and latestSequence are read
 * afterwards.
 */
package com.lanretro.liveupdate;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.lanretro.liveupdate.LiveUpdateObserver.LUStatus;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.liveupdate.error.LiveUpdateException;
import com.lanretro.liveupdate.security.LiveUpdateSecurity;
import com.lanretro.liveupdate.component.BaseComponent;
import com.lanretro.util.FilePermissions;
import com.lanretro.util.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class PatchDownloader
{
    /**
     * Provides worker-independent functionality for the downloading and
     * processing of data for all types of components.
     */

    // Component-specific error description.
    private String lastError;

    // Receives status and progress messages.
    private LiveUpdateHandler handler;

    // Percentage of worker's update progress that the downloader represents.
    private int progressWeight = 0;

    // Completed update progress: 0 -> 100.
    // 0: not started, 5: tri initiated, 10: tri downloaded and unzipped.
    // 100: download, unzip completed.
    private int progressStage = 0;

    // Assigned prior to updating a component, based on previous progress.
    private int progressBase = 0;

    // The latest sequence number found in a downloaded CTRI.
    private Long latestSequence = null;
    /**
     * Only the write lock is used. It serializes replacing the handler in setHandler with the
     * progress reports in saveResponse and reportProgress, so a report never reads a handler that
     * is being swapped.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private Lock writeLock = rwLock.writeLock( );

    // Indicates if a download needs to be canceled.
    private boolean canceled = false;
    /**
     * Loads guard files and verifies packages. Its calls return an int status, and updateComponent
     * treats any nonzero status as failure.
     */
    private LiveUpdateSecurity security = null;
    /**
     * Holds the status of the most recent security call. The value from init2 in the constructor
     * is only logged; updateComponent overwrites it at each verification step.
     */
    private int securityStatus = 0;

    /**
     * Security is always created, even when disabled; the flag is passed on before init2 runs, so
     * init2 sees the chosen mode.
     */
    public PatchDownloader(boolean enableSecurity)
    {
        security = new LiveUpdateSecurity( );
        security.setSecurityEnabled(enableSecurity);
        securityStatus = security.init2();

        Logger.d("PatchDownloader", "Complete initializing LUSecurity: " + securityStatus);
    }

    /**
     * Takes a network response and stores it locally.
     */
    private ResultCode saveResponse(HttpResponse response, String fileName) throws IOException
    {
        // Streams the HTTP entity to fileName in 8 KiB chunks and reports progress as it goes. It
        // returns OK at end of stream and EES_ABORT as soon as a cancel is seen. The finally block
        // closes both streams on every path, including an IOException, which propagates to
        // downloadFile.
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try
        {
            int total = 0;

            inputStream = response.getEntity( ).getContent( );

            // getContentLength is negative when the server sends no length, and the cast makes
            // large lengths wrap. The contentSize > 0 test below then just suppresses byte-level
            // progress.
            int contentSize = (int)response.getEntity( ).getContentLength( );
            Logger.d("PatchDownloader", "Successfully opens network input stream");
            int lastProgress = 0;

            File theFile = new File(fileName);
            outputStream = new FileOutputStream(theFile);

            byte[] buffer = new byte[8192];
            int len;

            while((len = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);
                total += len;

                // If a cancel is detected, request an abort and return.
                if (canceled)
                {
                    // The cancel flag is checked after each chunk is written, so an abort leaves
                    // the bytes written so far in the file.
                    lastError = "User canceled the session";
                    return ResultCode.EES_ABORT;
                }

                // Progress is only reported once the tri stage (progressStage 10) is reached. The
                // tri download itself is covered by the step-level reportProgress calls instead.
                writeLock.lock( );

                // Report in steps of at least 5 percent of the content size.
                if ((handler != null)
                        && (progressStage >= 10)
                        && (contentSize > 0)
                        && (total * 100 / contentSize >= lastProgress + 5))
                {
                    // The first 10% of the weight is the tri step and the remaining 90% is spread
                    // over this file's bytes. Example: base 20, weight 50, 40% read gives 20 + 5 +
                    // 50*0.9*0.40 = 43.
                    lastProgress = total * 100 / contentSize;
                    int progress = (int)(progressBase
                                    + progressWeight / 10
                                    + (double)progressWeight * 0.9 * lastProgress / 100.0
                    );
                    // 2: progress bar update
                    Message msg = handler.obtainMessage(2);
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                }

                writeLock.unlock( );
            }
        }
        finally
        {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
        }

        return ResultCode.OK;
    }

    /**
     * Throws an IllegalStateException if 'file' parameter resolves
     * as a path outside of the directory parameter.
     */
    private String checkInsideDirectory(String file, String directory) throws IOException
    {
        // Both paths are canonicalized, so ".." segments and symbolic links are resolved before
        // the comparison.
        String canonicalPath = new File(file).getCanonicalPath();
        String canonicalID = new File(directory).getCanonicalPath();

        if (!TextUtils.isEmpty(canonicalID))
        {
            // A canonical directory ending in '.' has that character dropped, so the prefix built
            // below matches its children.
            if (canonicalID.charAt(canonicalID.length() - 1) == '.')
            {
                Logger.d("PatchDownloader", "find a un-format canonicalID = " + canonicalID);
                canonicalID = canonicalID.substring(0, canonicalID.length() - 1);
            }
        }

        // The separator is appended so that "/w/app" does not accept "/w/app2/x" as a child. A
        // path equal to the directory itself also fails, because it lacks the trailing separator.
        String directoryPrefix = canonicalID.endsWith(File.separator)
                ? canonicalID
                : canonicalID + File.separator;

        if (canonicalPath.startsWith(directoryPrefix) == false)
        {
            Logger.e("PatchDownloader", "canonical file path = " + canonicalPath);
            Logger.e("PatchDownloader", "canonical directory = " + canonicalID);

            throw new IllegalStateException("File is outside extraction target directory.");
        }
        else
        {
            Logger.d("PatchDownloader", "canonical file path = " + canonicalPath);
            Logger.d("PatchDownloader", "canonical directory = " + canonicalID);
        }

        // unzipPackage writes to this canonical path rather than the path it built, so the file
        // checked is the file written.
        return canonicalPath;
    }

    /**
     * Prepares a folder for a CTRI named after product and version.
     * pre: "p" and "v" have been validated.
     */
    private String prepareFolder(String parent, String p, String v)
    {
        // parent is concatenated without adding a separator, so it must already end with one.
        // Example: "/w/" with product "MyApp" and version "1.0" gives "/w/myapp_1.0/".
        String folderName = new StringBuilder(parent)
            .append(p.toLowerCase( ))
            .append('_')
            .append(v)
            .append(File.separator).toString( );

        File folder = new File(folderName);

        // Any existing folder is deleted first, so guard, signature and tri files from an earlier
        // run cannot remain and be picked up by the security checks.
        if (folder.exists( ))
            FileUtils.deleteFolder(folder.getAbsolutePath( ));

        folder.mkdirs( );
        return folder.getAbsolutePath( ) + File.separator;
    }

    /**
     * Returns a list holding at most one SequenceEntry: the one with the highest ItemSeqData, or
     * an empty list if no entry is complete. IO failures are wrapped in LiveUpdateException.
     */
    private List parseSequenceFile(File sfile) throws LiveUpdateException
    {
        BufferedReader reader = null;

        String line = null;
        SequenceEntry oneSequence = null;
        long maxSeq = 0;
        SequenceEntry maxEntry = null;

        List sequence = new ArrayList( );

        try
        {
            reader = new BufferedReader(new FileReader(sfile), 8192);

            while ((line = reader.readLine( )) != null)
            {
                // Each "[Item" or "[ExItem" header starts a new entry. Lines before the first
                // header are ignored.
                if (line.startsWith("[Item") || line.startsWith("[ExItem"))
                    oneSequence = new SequenceEntry( );

                if (oneSequence != null)
                {
                    // Each substring skips the key plus one separator character. Example:
                    // "ItemSeqData=42" yields "42", and "FileName=p.zip" yields "p.zip".
                    if (line.startsWith("ItemSeqName"))
                        oneSequence.sequenceType = line.substring(12);
                    else if (line.startsWith("ItemSeqData"))
                        oneSequence.sequenceNumber = line.substring(12);
                    else if (line.startsWith("FileName"))
                        oneSequence.fileName = line.substring(9);

                    // The test runs after every line, so an entry is counted as soon as all three
                    // fields are set. Only strictly larger numbers replace the current maximum:
                    // ties keep the earlier entry, and numbers of zero or below are never chosen.
                    // A non-numeric value throws NumberFormatException, which is not caught here.
                    if (oneSequence.sequenceNumber != null &&
                        oneSequence.fileName != null &&
                        oneSequence.sequenceType != null &&
                        Long.parseLong(oneSequence.sequenceNumber) > maxSeq)
                    {
                        maxSeq = Long.parseLong(oneSequence.sequenceNumber);
                        maxEntry = oneSequence;
                    }
                }
            }

            if (maxEntry != null)
                sequence.add(maxEntry);
        }
        catch (FileNotFoundException e)
        {
            Logger.e("PatchDownloader", e.toString( ));
            throw new LiveUpdateException(e);
        }
        catch (IOException e)
        {
            Logger.e("PatchDownloader", e.toString( ));
            throw new LiveUpdateException(e);
        }
        finally
        {
            FileUtils.closeQuietly(reader);
        }

        return sequence;
    }

    /**
     * handler must be non-null here, so setHandler has to be called before updateComponent.
     */
    private void notifyStatus(LUStatus code, Bundle bundle)
    {
        // 1: status update
        Message msg = handler.obtainMessage(1);
        msg.arg1 = code.ordinal();

        // The message carries its own copy, so updateComponent can clear and refill its shared
        // extras Bundle right after sending.
        if (bundle != null)
            msg.setData(new Bundle(bundle));

        handler.sendMessage(msg);
    }

    /**
     * Creates a file name from the component profile's parameters.
     */
    private String buildTriFileName(String p, String v, String l)
    {
        // A null product, version or language yields null, and updateComponent turns that into
        // EES_TRI_FILE_NOT_FOUND.
        if (p == null || l == null || v == null)
            return null;
        // Escapes underscores and spaces in the product id.
        p = p.toLowerCase( )
            .replace("_", "$5f")
            .replace(" ", "$20");
        // Example: product "My_App X", version "1.0", language "EN" gives
        // "my$5fapp$20x_1.0_en_livetri.zip". downloadFile recognizes tri requests by the same
        // "_livetri.zip" suffix.
        StringBuffer sb = new StringBuffer(p);
        sb.append("_").append(v.toLowerCase( ))
            .append("_").append(l.toLowerCase( ))
            .append("_livetri.zip");
        return sb.toString( );
    }

    /**
     * Unzips the named file to the target directory.
     */
    private boolean unzipPackage(String zippedFile, String directory)
    {
        // Extracts every entry under directory and returns true on success. Any exception,
        // including the IllegalStateException from checkInsideDirectory, makes it return false
        // with the message in lastError.
        ZipFile zis = null;

        BufferedOutputStream bos = null;
        InputStream inputStream = null;

        int total = 0;
        int fileCount = 0;

        try
        {
            zis = new ZipFile(zippedFile);
            Enumeration<? extends ZipEntry> entries = zis.entries();
            byte[] data = new byte[8192];

            while (entries.hasMoreElements())
            {
                ZipEntry ze = entries.nextElement();
                fileCount++;

                inputStream = zis.getInputStream(ze);

                //inner target file
                File entryFile = TextUtils.isEmpty(directory)
                        ? new File(ze.getName())
                        : new File(directory, ze.getName());
                // Reject entries that resolve outside the target directory.
                String canonicalPath = checkInsideDirectory(entryFile.getPath(), directory);
                // An empty directory makes entry names resolve against the current directory.
                File targetFile = new File(canonicalPath);

                // Parent folders are created per entry, so nested entry names work even when the
                // archive has no separate directory entries.
                if (!targetFile.getParentFile().exists())
                    targetFile.getParentFile().mkdirs();

                bos = new BufferedOutputStream(new FileOutputStream(targetFile));

                // write the current file to disk
                int size;

                while ((size = inputStream.read(data)) != -1)
                {
                    bos.write(data, 0, size);
                    total += size;
                }

                // The streams are closed per entry so that each file is complete before the next
                // one opens. The finally block closes whatever is still open after a failure.
                bos.flush();

                // close the streams
                FileUtils.closeQuietly(inputStream);
                FileUtils.closeQuietly(bos);

                Logger.d("PatchDownloader", "Entry " + ze.getName() +
                             " has been unzipped successfully!");
            }
        }
        catch (Exception e)
        {
            // A failure on one entry stops extraction. Files already written stay in place.
            Logger.e("PatchDownloader", e.getMessage( ));
            lastError = e.getLocalizedMessage( );
            return false;
        }
        finally
        {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(bos);

            try
            {
                zis.close();
            }
            catch (Exception gobble)
            {
                Logger.e("PatchDownloader", "Close stream error:" + gobble.getMessage( ));
            }
        }

        // limits the number of entries
        if (fileCount > 1024)
            return false;

        // robustness: checks for excess bytes expansion
        if (total > 100 * 1024 * 1024)
            return false;

        return true;
    }

    /**
     * Reports step-level progress only (every step increments ascendingly).
     */
    private void reportProgress( )
    {
        // Step-level progress scales the stage by the weight. Example: base 20, stage 10, weight
        // 50 gives 20 + 10*50/100 = 25, which is where byte-level reporting in saveResponse
        // starts.
        writeLock.lock( );

        if (handler != null)
        {
            int progress = progressBase
                + progressStage * progressWeight / 100;
            // 2: progress bar update
            Message msg = handler.obtainMessage(2);
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
        writeLock.unlock( );
    }

    /**
     * Performs all steps necessary to update a component.  Returns a result
     * code as an indication of where/whether any errors occurred.  (Also see:
     * getLastError.)
     */
    public ResultCode updateComponent(BaseComponent component,
                                      String UrlPart,
                                      String WorkingFolder,
                                      LiveUpdateSettings settings)
            throws LiveUpdateException
    {
        ResultCode result;

        // Reinitialize / clear these values for this update.
        progressStage = 0;
        // These are reset so that getLastError and getLatestSequence reflect only this update.
        lastError = null;
        latestSequence = null;

        String product = component.getProductId();
        String version = component.getVersion();
        String triFile = buildTriFileName(product, version, component.getLanguage());

        // No TRI file could be created so we can't get the patch, return
        // early.
        if (triFile == null)
            return ResultCode.EES_TRI_FILE_NOT_FOUND;

        // The catalog goes into its own freshly emptied folder, so the security loading below only
        // sees this catalog's files.
        String verifyFolder = prepareFolder(WorkingFolder, product, version);
        Logger.d("PatchDownloader", "verifyFolder = " + verifyFolder);

        String destinationFileName = verifyFolder + triFile;
        progressStage = 5;

        Bundle extras = new Bundle();

        extras.putString("extra_string_value_component_name", component.getProductName());
        extras.putString("extra_string_value_component_description", component.getDescription());
        notifyStatus(LUStatus.COMPONENT_DOWNLOADING_CATALOG_FILE, extras);

        reportProgress( );

        // A trailing slash is added once, so both the tri name and the patch file name can be
        // appended directly.
        if (!UrlPart.endsWith("/"))
            UrlPart = UrlPart + '/';

        result = downloadFile(destinationFileName, UrlPart + triFile, settings);

        Logger.d("PatchDownloader", "Download TRI file completes....");

        extras.clear();
        extras.putString("extra_string_value_component_name", component.getProductName());
        extras.putString("extra_string_value_component_description", component.getDescription());
        // This notification is sent whether or not the tri download succeeded. Only the result
        // code shows the outcome.
        notifyStatus(LUStatus.COMPONENT_PREPARE_UPDATES_LIST, extras);

        if (ResultCode.OK == result)
        {
            if (!unzipPackage(destinationFileName, verifyFolder))
            {
                result = ResultCode.EES_UNABLE_TO_UNZIP_TRI_FILE;
            }
            else
            {
                Logger.d("PatchDownloader", "Unzip tri file success! Start verifying it...");
                // Guard files extracted from the catalog are loaded from verifyFolder before
                // liveupdt.tri is verified. A nonzero status stops the update here.
                securityStatus = security.loadFromDirectory2(new File(verifyFolder));
                Logger.d("PatchDownloader", "Loading grd/sig pairs from: " + verifyFolder +
                             " Security status: " + securityStatus);

                if (securityStatus != 0)
                {
                    result = ResultCode.EES_UNTRUSTED_GUARD;
                }
                else
                {
                    securityStatus = security.verifyPackage2(new File(verifyFolder + "liveupdt.tri"));
                    Logger.d("PatchDownloader", "Complete verifying tri file: " + verifyFolder +
                                 "liveupdt.tri" + " Security status: " + securityStatus);

                    if (securityStatus != 0)
                    {
                        result = ResultCode.EES_UNTRUSTED_TRI;
                    }
                    else
                    {
                        List sequence = null;
                        String fileName = null;
                        // Stage 10 is set before the patch download, which enables byte-level
                        // progress in saveResponse.
                        progressStage = 10;

                        File sequenceFile = new File(verifyFolder + "liveupdt.tri");

                        Logger.d("PatchDownloader", "Getting sequence data from:" + sequenceFile.getPath());
                        sequence = parseSequenceFile(sequenceFile);

                        // An empty list means no complete entry was found, and it is reported with
                        // the same code as a failed unzip of the tri file.
                        if (sequence.size( ) == 0)
                        {
                            result = ResultCode.EES_UNABLE_TO_UNZIP_TRI_FILE;
                        }
                        else if (sequence.size( ) == 1)
                        {
                            SequenceEntry sentry = (SequenceEntry) sequence.get(0);
                            Logger.i("LiveUpdateWorker", "New sequence number: "
                                + sentry.sequenceNumber + ", old sequence number: "
                                + component.getSequenceNo( ) + ", sequence type: " +
                                                sentry.sequenceType);
                            long number = Long.parseLong(sentry.sequenceNumber);

                            // latestSequence is stored before the comparison, so callers can read
                            // it even when the result is EES_NO_UPDATE or HAS_UPDATE. Example:
                            // component at 7 and catalog at 9 leads to a download; a catalog at 7
                            // gives EES_NO_UPDATE.
                            latestSequence = number;
                            if (number <= component.getSequenceNo())
                            {
                                result = ResultCode.EES_NO_UPDATE;
                            }
                            else if (settings.isBatteryCheck( ))
                            {
                                // With the battery check setting on, the method only reports that
                                // an update exists and downloads nothing.
                                result = ResultCode.HAS_UPDATE;
                            }
                            else
                            {
                                fileName = sentry.fileName;
                                // The patch goes into WorkingFolder itself, not the per-product
                                // verify folder.
                                destinationFileName = WorkingFolder + fileName;

                                extras.clear();
                                extras.putString("extra_string_value_component_name", component.getProductName());
                                extras.putString("extra_string_value_component_description",
                                                 component.getDescription());
                                notifyStatus(LUStatus.COMPONENT_DOWNLOADING_UPDATE_FILE, extras);

                                reportProgress( );

                                result = downloadFile(destinationFileName, UrlPart + fileName, settings);

                                if (ResultCode.OK == result)
                                {
                                    // The patch is verified against the guards loaded from the
                                    // catalog. clearGuards runs next whatever the outcome, so the
                                    // guards are dropped only after the patch is checked.
                                    securityStatus = security.verifyPackage2(
                                                                  new File(destinationFileName));
                                    Logger.d("PatchDownloader",
                                                 "Complete verifying patch file: " + destinationFileName +
                                                     " Security status: " + securityStatus);

                                    security.clearGuards( );

                                    if (securityStatus != 0)
                                    {
                                        result = ResultCode.EES_UNTRUSTED_PACKAGE;
                                    }
                                    else
                                    {
                                        FilePermissions.chmod(WorkingFolder, "711");

                                        // The verified patch is extracted into WorkingFolder.
                                        // Reaching stage 100 and OK requires both the download and
                                        // this unzip to succeed.
                                        if (!unzipPackage(destinationFileName, WorkingFolder))
                                        {
                                            result = ResultCode.EES_UNZIP_READ_FAILURE;
                                        }
                                        else
                                        {
                                            progressStage = 100;
                                            result = ResultCode.OK;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            Logger.e("LiveUpdate",
                                    "Not implemented yet.");
                            result = ResultCode.EES_INVALID_TRI_FILE;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Makes one GET with a new client configured with the connect and read timeouts from settings.
     * It maps the HTTP status or the IO failure to a ResultCode, and rethrows only
     * MalformedURLException, wrapped in LiveUpdateException.
     */
    public ResultCode downloadFile(String destinationFile,
                                   String sourceFileURL,
                                   LiveUpdateSettings settings)
            throws LiveUpdateException
    {
        boolean triDownload = false;
        Logger.i("LiveUpdateWorker", "Downloading: " + sourceFileURL);

        ResultCode result;

        try
        {
            HttpParams httpOptions = null;
            httpOptions = new BasicHttpParams( );
            HttpConnectionParams.setConnectionTimeout(httpOptions,
                                                      settings.getConnectTimeout( ));
            HttpConnectionParams.setSoTimeout(httpOptions,
                                              settings.getReadTimeout( ));
            HttpClient httpClient = new DefaultHttpClient(httpOptions);
            HttpUriRequest request = new HttpGet(URI.create(sourceFileURL));
            HttpResponse response = httpClient.execute(request);

            // Only 200 saves the body. Every status other than 200 and 404 gives
            // EES_DOWNLOAD_ERROR, and an EES_ABORT from saveResponse is passed through unchanged.
            switch (response.getStatusLine( ).getStatusCode( ))
            {
                case HttpStatus.SC_OK:
                    result = saveResponse(response, destinationFile);
                    break;

                case HttpStatus.SC_NOT_FOUND:
                    String file = sourceFileURL.toLowerCase( );
                    // The suffix test decides which 404 code is returned. For example,
                    // ".../app_1.0_en_livetri.zip" gives EES_TRI_FILE_NOT_FOUND, and any other
                    // file gives EES_CONTENT_FILE_NOT_FOUND.
                    triDownload = file.endsWith("_livetri.zip");
                    result = triDownload ?
                        ResultCode.EES_TRI_FILE_NOT_FOUND :
                        ResultCode.EES_CONTENT_FILE_NOT_FOUND;
                    break;

                default:
                    result = ResultCode.EES_DOWNLOAD_ERROR;
                    break;
            }
        }
        catch (MalformedURLException e)
        {
            throw new LiveUpdateException(e);
        }
        catch (IOException e)
        {
            Logger.i("LiveUpdateWorker", "Failed to download with error: " + e.getMessage( ));
            Logger.i("LiveUpdateWorker", "Cause: " + e.getClass( ).getName( ));
            lastError = e.getLocalizedMessage( );
            // Socket errors, timeouts and unknown hosts count as connection failures. Any other
            // IOException, such as a protocol error, becomes a download error, and both cases keep
            // the message in lastError.
            if (e instanceof SocketException ||
                    e instanceof SocketTimeoutException ||
                        e instanceof UnknownHostException ||
                            e instanceof ConnectTimeoutException)
            {
                result = ResultCode.EES_CONNECT_FAILURE;
            }
            else
            {
                Logger.e("PatchDownloader", e.toString( ));
                result = ResultCode.EES_DOWNLOAD_ERROR;
            }
        }

        return result;
    }

    /**
     * Holds the message from the most recent unzip, IO or cancel failure. It is null if none
     * occurred since updateComponent started.
     */
    public String getLastError( )
    {
        return lastError;
    }

    /**
     * progressBase and progressWeight are read during updateComponent, so they must be set before
     * it is called.
     */
    public void setProgressBase(int base)
    {
        progressBase = base;
    }

    /**
     * Taking the write lock means a progress report that is already running finishes with the old
     * handler before this one is installed.
     */
    public void setHandler(LiveUpdateHandler hdl)
    {
        writeLock.lock( );
        handler = hdl;
        writeLock.unlock( );
    }

    /**
     * Stays null unless the catalog yielded exactly one entry during the most recent
     * updateComponent.
     */
    public Long getLatestSequence( )
    {
        return latestSequence;
    }

    public void setProgressWeight(int weight)
    {
        progressWeight = weight;
    }
}
