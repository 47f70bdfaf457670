package com.fennolix.servicemanager;

import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.data.appobjects.Event;
import com.fennolix.data.appobjects.Folder;
import com.fennolix.data.appobjects.MailMessage;
import com.fennolix.data.appobjects.Note;
import com.fennolix.data.appobjects.OofSettings;
import com.fennolix.data.appobjects.RMTemplate;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.data.appobjects.Task;
import com.fennolix.nitroid.StatusBarUpdater;
import com.fennolix.nitroid.helpers.FreeBusyData;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * The protocol handler contract used by the core framework. Most operations report failure through
 * a false or error return and put details in the supplied StringBuilder.
 */
public interface IServiceProvider {
    

    /**
     * Initialized the protocol handler 
     * @param account account parameters if passed to it
     * @param config the security configurations as obtained from the DB
     * @param  errors error string in case of failuers
     * @return true on success false otherwise
     */
    public boolean initForProtocol(
            AccountParameters account, SecurityConfig config, StringBuilder errors
    );
    
    /**
     * Initializes the connection 

     * @return true on success false otherwise
     */
    
    public boolean initializeConnection(AccountParameters account);
    /**
     * cleans up and makes sure the connections are released etc so we
     * dont have stale things around;
     */
    public void releaseConnection();
    
    /**
     * prepares the protocol for a call.
     */
    public boolean initializeForCall(StringBuilder error);
    /**
     * indicates to the core framework if the protocol needs the SMS sync feature enabled for SM
     * if true, the protocol must override and provide its behvaiour for setting up SMS sync
     * if SMS is to be synced
     */
    public boolean canSyncSMS();
    /**
     * indicates to the core framework if the protocol needs a license for its operation
     */
    public boolean requiresLicense();
    
    /**
     * indicates to the core framework if the protocol allows one to recover the account password
     * if true, the protocol must mark it appropriately.
     */
    public boolean canRecoverPassword();

    /**
     * Indicate the ability to do OOF or issue out of office requests.
     */
    
    public boolean supportsOOF();
   
    /**
     * indicates to the core framework what Trunction size is maxsize in bytes trucation to it
     * @return the trucation value.
     */
    public int getTrucationSizeCode();
    
    /**
     * Indicates that it needs a calendar refresh or not
     */
    
    public boolean requiresCalendarRefresh();
    
    /**
     * Gets the user certificates for the given users.
     * @return the certificates
     */
    public Hashtable<String, String> getUserCerts(ArrayList<String> users);
    
    /**
     * Searches the active sync server for a name.
     * @param name partial or full name to search for
     * @return list of addresses or null if not supported by protocol.
     */
    public ArrayList<Contact> SearchAddresses(String name, String query, StringBuilder error);
    
    /**
     * Enables or disables SMS Sync, this is mostly to be reset if
     * the server get does not change it's configuration by default 
     * @param bEnable true for enabling false otherwise
     * @return true on success false otherwise
     */
    public boolean enableDisableSMSSync(boolean bEnable, StringBuilder error);
    
    /**
     * Gets the Out of Office information from the server.
     * @param oof the object filld to reeeive OOF information from the server
     * @param errors error string in case of failuers
     * @return true on success false otherwise
     */
    public boolean getOOF(OofSettings oof, StringBuilder errors);
    
    /**
     * Sets the part  of out of offic information or all as defined by the caller to the server.
     * @param oof the object filld with the new information
     * @param errors error string in case of failuers
     * @return true on success false otherwise
     */
    public boolean setOOF(OofSettings oof, StringBuilder errors);
    
    /**
     * Downloads the full message if it needs to
     * @param message the eail to be updated
     * @param truncationRequired 
     * @param errors error string in case of failuers
     * @return true if the body was updated else false.
     */
    public boolean downloadFullMessage(MailMessage message, boolean truncationRequired, StringBuilder errors);
    
    /**
     * Fetches the changes from the server.
     * @param statusBar for updating progress could be null
     * @param totalCount receives the number of changes
     * @param errors error string in case of failuers
     */
    public int fetchChanges(StatusBarUpdater statusBar, IntWrapper totalCount, StringBuilder errors);
    
    /**
     * Updates the inbox id
     */
    public void updateInBoxID(SQLiteDatabase db);
    
    /**
     * Refreshes the inbox folders
     */
    public void refreshInboxFolders(SQLiteDatabase db);

    /**
     * Downloads attachment for the specified email
     * @param message for making the attachment paht
     * @param attachmentId the id of the attachment to download
     * @param attachmentPath the full provided path where the attachment needs to be downloaded
     * @param error error string in case of failuers
     * @return the full path of the attachment location *shouldnt be trusted for fxn* its provided
     * for info / display purposes.
     */
    
    public String downloadAttachmentToFile(MailMessage message, String attachmentId, String attachmentPath, StringBuilder error);
    
    /**
     * Downloads attachment for the specified email
     * @param message for making the attachment paht
     * @param attachmentId the id of the attachment to download
     * @param error error string in case of failuers
     * @return the full path of the attachment location *shouldnt be trusted for fxn* its provided
     * for info / display purposes.
     */
    public String saveAttachment(MailMessage message, String attachmentId, StringBuilder error);
    
    /**
     * Creates a attachment path for the specified attachment
     * @param message the email to which it belongs
     * @param attachmentName the name of the attachment
     */
    public String makeAttachmentPath(MailMessage message, String attachmentName); 
    
    /**
     * indicates to the core framework if the protocol needs categories can be set on the mail item
     * @return true on success false otherwise
     */
    public boolean supportsCategories();
    
    /**
     * Refreshes the whole calendar rather than starting from a given date as refreshCalendar does.
     */
    public void FullCalendarRefresh();
    
    /**
     * Recomputes the alarms for stored appointments.
     */
    public void RefreshAppointmentAlarms();
    
    /**
     * Marks the following message as either read or unread depending upon the read flag
     * @param statusBar for updating progress could be null
     * @param account the account parameters that we are currently running od
     * @param folderId the id of the folder that the message belongs to
     * @param itemId the id of the message
     * @param errors error string in case of failuers 
     * @param read true if the message must be marked as read false otherwise
     * @return true on success false otherwise
     */
    public boolean MarkItemRead(StatusBarUpdater statusBar, AccountParameters account, String folderId, String itemId, StringBuilder errors, boolean read);
    
    /**
     * Deletes the item with the given id
     * @param itemId the id of the item
     * @return true on success false otherwise
     */
    public boolean DeleteItem(String itemId);
    
    /**
     * Synchronizes the changes for the given folders
     * @param statusBar for updating progress could be null
     * @param folders the folders to be synchronized
     * @param newMessageList the new or changed messages
     * @param newContactList the new or changed contacts
     * @param deleteItemIds the IDs of the deleted items
     * @param account the account parameters that we are currently running od
     * @param bHasMoreChanges true if there are more changes else false
     * @param changeCount receives the number of changes
     * @param errors error string in case of failuers
     */
    public int synchronizeAll(StatusBarUpdater statusBar, ArrayList<Folder> folders, ArrayList<MailMessage> newMessageList, ArrayList<Contact> newContactList,
            ArrayList<String> deleteItemIds, AccountParameters account, BoolWrapper bHasMoreChanges, IntWrapper changeCount, StringBuilder errors);
    
    
    
    /**
     * Refreshes the active sync folders
     * @param bGetNotesAndTasks true if it must also get the notes and tasks
     */
    public boolean refreshActiveSyncFolders(boolean bGetNotesAndTasks);
    
    /**
     * Refreshes the active sync folders
     * @param db the database to be used for it
     * @param bGetNotesAndTasks true if it must also get the notes and tasks
     */
    public boolean refreshActiveSyncFolders(SQLiteDatabase db, boolean bGetNotesAndTasks);
    /**
     * Performs any special operation to kickstart the nofication srvice of the provider
     * @param inboxes a list of inbox folders that we were interested in when started.
     */
    public void startSyncOnNotification(ArrayList<Folder> inboxes);
    
    /**
     * Validates the certificate for this protocol
     * @param intermediateCerts the intermediate certificates or null if there are none
     * @param error error string in case of failure
     */
    public boolean validateCertificate(ArrayList<X509Certificate> intermediateCerts, StringBuilder error);
    
    /**
     * performs the provisioning against the server and
     * updates the configuration if needed
     */
    
    public int provisionActiveSync(SecurityConfig config);
    
    
    /**
     * wipes the data on a remote wipe request
     */
    public void remoteWipeData(String correlationId);
    
    /**
     * checks the protocol against the server for the given account.
     * @param account the account parameters that we are currently saving
     */
    public boolean checkProtocol(AccountParameters account, SecurityConfig checkConfig, boolean newConfig, StringBuilder errorOut);
    
    /**
     * Applies the system policies of the given configuration again
     */
    public void reEnforceSystemPolicies(SecurityConfig config);
    
    /**
     * Clears the system policies set in this manager if this was ever associated to 
     * such or just clears the fact they were suported
     */
    public void clearSystemPolicies();
    
    /**
     * Gets the current push cycle timeout in case of late no item changes
     */
    public int getCurrentPushTimeoutDelay();

    /**
     * checks to see if the account associated to it is an active sync account
     * @param serveOut the server  address returned
     * @param LoginOut then login id
     * @param LoginDomain the login domain
     * @param errOut any error that was hit
     */
    public boolean checkForActiveSync(StringBuilder serveOut, StringBuilder LoginOut, StringBuilder LoginDomain, StringBuilder errOut);
    
    /**
     * indicates whether the system needs current message info for every edit like saving message.
     * @return true if it needsit for updates
     */
    public boolean needsOriginalInfoForEdits();
    
    /**
     * Indicate the ability to execute server side search. 
     */
    public boolean searchesFields();
    
    /**
     * Searches the messages on the server
     */
    public boolean searchMessages(String folderId, String query, boolean bDeepSearch, int maxResults, StringBuilder error);
    
    /**
     * check if it supports the IRM option
     * @return true if it supports IRM and false if it does not
     */
    public boolean supportsIRM();
    
   /**
    * check if the protocol supports the concept of invites and 
    * responding to them
    * @return true if it supports invite false of it doesnt
    */
    public boolean supportsInvites();
    
    /**
     * check if the protocol supports contact photos
     * and if it needs to use them
     * @return true if supported false otherwise
     */
    public boolean supportsContactPhotos();
    
    /**
     * check if the protocol uses a multi folder per state 
     * or single "Folder" sync state approach
     */
    public boolean supportsMultiFolderSync();
    
    /**
    * gets the rights management templates
    * @param fromServer true if the templates must be fetched from the server
    * @param error which will contain an error on failure.
    * @return the templates
    */
     public ArrayList<RMTemplate> getIRMTemplates(boolean fromServer, StringBuilder error);
    
    
    
    /**
    * refreshes the calendar from the given point going forward
    * @param statusBar status updater for updating the main status bar
    * @param startPoint the starting point for which we must fetch appointments
    * @return the next refresh delay, so we know how to schedule the next refresh
    */
     public int refreshCalendar(StatusBarUpdater statusBar, Date startPoint, int refreshDays, StringBuilder errOut);
     
   /**
    * checks to see if this protocol supports task objects
    * @return true if yes false otherwise
    */
    public boolean supportsTasks();
    
    /**
     * checks to see if this protocol supports notes objects
     * @return true if yes false otherwise
     */
    public boolean supportsNotes();
    
    
    /**
     * checks to see if this protocol supports recurrence
     * @return true if yes false otherwise
     */
    public boolean supportsRecurrence();
    
    
    /**
     * clears the events
     * @param folderId the folder to be cleared
     * @param refDate the date with respect to which items are cleaned
     * @param  cleanupDays the number of days to keep
     * @return true on success of false otherwise
     */
    public boolean clearEventsForDay(String folderId, Date refDate, int cleanupDays);
    
    /**
     * Clears all contacts that are from active sync for ga.
     * @param folderId the main contacts folder id.
     * @return true if it was done successfully else return false
     */
    public boolean clearAllContacts(String folderId);
        
    /**
     * Sends the response for the given calendar message.
     * @param statusBar status updater for updating the main status bar
     * @param account the account parameters that we are currently running on
     * @param msgConfRecipt the calendar message
     * @param errorOut the error in case of one.
     * @return true on success false otherwise
     */
    public boolean respondCalendarMessage(
            StatusBarUpdater statusBar, AccountParameters account,
            MailMessage msgConfRecipt, StringBuilder errorOut
    );

    /**
     * checks to see if this protocol supports delivery confirmations
     * @return true if yes false otherwise
     */
    public boolean supportsDeliveryConfirmation();

    /**
     * Check to see if we can search folders
     * @return true if yes false otherwise
     */
    public boolean supportsSearch();

    /**
     * saves the installed active sync certificate and the correlation id for that matter
     * @param correlationId The new or existing correlation Id used to set this
     */
    public boolean updateSyncParameters(AccountParameters account, String correlationId);

    /**
     * Send the message supplied upstream to the server.
     * @param statusBar status updater for updating the main status bar
     * @param account the account parameters that we are currently running on
     * @param message message for the mail item 
     * @param isSent true if its moved to sent items folder false otherwise
     * @param errorOut the error in case of one.
     * 
     * @return true on success false otherwise
     */
    public boolean SendMessage(
            StatusBarUpdater statusBar, AccountParameters account, 
            MailMessage message, BoolWrapper isSent, StringBuilder errorOut
    );     
    
    /**
     * Saves the email supplied upstream to ther server also if the protocol has 
     * any folder it is saved to it as needed.
     * @param message the message to be saved
     * @param folderName the fodler to which it should be saved
     * @return true on success false otherwise
     */
    public boolean saveMessage(MailMessage message, String folderName);
    
    /**
     * Saves the contact to the given folder
     */
    public boolean SaveContact(String folderId, Contact contact);
    
    /**
     * Saves the event to the given folder
     */
    public boolean SaveEvent(String folderId, Event event, boolean bIsNew, boolean bUpdateAlarms, ArrayList<Event> exceptions);
    
    
    /**
     * Create the event provided upstream to the server.
     * @param statusBar status updater for updating the main status bar
     * @param account account the account parameters of the account its done on
     * @param calItem the cal item to be created
     * @param errorOut the error in case of one.
     * 
     * @return true if on success false otherwise
     */
    public boolean CreateEvent(SQLiteDatabase db, 
            StatusBarUpdater statusBar, AccountParameters account, 
            Event calItem,  StringBuilder errorOut
    );
    
    
    
    /**
     * delete the id given up at the location given
     * @param statusBar status updater for updating the main status bar
     * @param account the account parameters that we are currently running on
     * @param folderId the id of the folder that the item belongs to
     * @param itemId  id of the item to be deleted
     * @param errorOut the error in case of one.
     * 
     * @return true if on success false otherwise
     */
    public boolean DeleteItem(StatusBarUpdater statusBar, AccountParameters account, String folderId, String itemId, StringBuilder errorOut);
    
    /**
     * Moves an item as specified in the parameteres
     * @param statusBar for updating progress could be null
     * @param account the account parameters that we are currently running od
     * @param sourceFolderId the id fo the source folder where the item is located
     * @param messageId the id of the message to be moved.
     * @param targetFolderId the id of the target folder where the message is to be moved.
     * @param targetFolderName the name of the folder where the message is to be moved.
     * @param errorOut the outgoing error string in case of one.
     * @return true on success false otherwise
     */
     public boolean MoveItem(
         StatusBarUpdater statusBar, AccountParameters  account, 
         String sourceFolderId, String messageId, 
         String targetFolderId, String targetFolderName, StringBuilder errorOut
     );

    /**
     * Updates the event provided upstream to the server.
     * @param statusBar status updater for updating the main status bar
     * @param account the account parameters that we are currently running on
     * @param updateEvent the update event item to be saved
     * @param errorOut the error in case of one.
     * 
     * @return true if on success false otherwise
     */
    public boolean UpdateEvent(SQLiteDatabase db, 
            StatusBarUpdater statusBar, AccountParameters account, 
            Event updateEvent,  StringBuilder errorOut
    );
    
    /**
     * Fetches all the tasks from active sync and syncs it with local database.
     * @param errorOut the error in case of one.
     * @return true on success false otherwise.
     */
     public boolean fetchAllTasks(StringBuilder errorOut);
        
    /**
     * Creates or updates the task upstream on the server.
     * @param statusBar status updater for updating the main status bar
     * @param account the account parameters that we are currently running on
     * @param taskToSave the task to be saved
     * @param errOut the error in case of one.
     * @return true if on success false otherwise
     */
    public boolean CreateUpdateTask(SQLiteDatabase db, 
            StatusBarUpdater statusBar, AccountParameters account, 
            Task taskToSave,  StringBuilder errOut
    );
    
    /**
     * Marks the task complete or not complete on the server.
     * @param statusBar status updater for updating the main status bar
     * @param account account configuration for tasks on this one.
     * @param task the task to be marked
     * @param bComplete to determine if the task is complete
     * @param errorOut the error in case of one.
     * 
     * @return true if on success false otherwise
     */
    public boolean markTask(SQLiteDatabase db, 
            StatusBarUpdater statusBar, AccountParameters account, 
            Task task,  boolean bComplete, StringBuilder errorOut
           
    );
    
    /**
     * Create the contact provided upstream to the server.
     * @param statusBar status updater for updating the main status bar
     * @param account The account parameters for the abcount running this
     * @param contactToSync the contact to be saved
     * @param errorOut the error in case of one.
     * 
     * @return true if on success false otherwise
     */
    public boolean CreateUpdateContact(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account,Contact contactToSync,  StringBuilder errorOut);
    
    /**
    * Updates the contact photo on the active sync server.
    * @param statusBar status updater for updating the main status bar
    * @param account The account parameters for the abcount running this
    * @param contactToSync the contact to be saved
    * @param errorOut the error in case of one.
    * 
    * @return true if on success false otherwise
    */
     public boolean updateContactPhoto(SQLiteDatabase db, StatusBarUpdater statusBar, AccountParameters account, Contact contactToSync,  StringBuilder errorOut);
     
    /**
     * Creates or updates the note upstream on the server.
     * @param statusBar status updater for updating the main status bar
     * @param account The account parameters for the abcount running this
     * @param noteToSync the note to be saved
     * @param errOut the error in case of one.
     * 
     * @return true if on success false otherwise
     */
    public boolean CreateUpdateNote(SQLiteDatabase db, 
            StatusBarUpdater statusBar, AccountParameters account, 
            Note noteToSync,  StringBuilder errOut

    );
    
    /**
     * Pulls the contacts down to the lcl database and saves them.
     * @param account The account parameters for the abcount running this
     * @param errorOut the error string in case of errors 
     * @return count of items synced.
     */
    public int fetchAllContacts(StatusBarUpdater statusBar, AccountParameters account, StringBuilder errorOut);
    
    /**
     * Deletes the items  coming up from the server through input line parameters.
     * @param statusBar status updater for updating the main status bar
     * @param deletedItemIds the IDs to be deleted for the item
     * @param account The account parameters for the abcount running this
     * @param folder the folder in which the items reside
     * @return count of items synced.
     */
    public int saveDeleteChanges(StatusBarUpdater statusBar, ArrayList<String> deletedItemIds, AccountParameters account, String folder);
    
    /**
     * Saves all the changes comming down from the server for the given account to the folder specifioed
     * @param statusBar status updater for updating the main status bar
     * @param newMessageList the new or changed messages to be saved
     * @param newContactList the new or changes contacts to be saved
     * @param newTaskList the new or changed tasks to be saved
     * @param account The account parameters for the abcount running this
     * @param folder the specifc folder that the changes belong
     * @return count of items synced.
     */
    public int saveCreateUpdateChanges(StatusBarUpdater statusBar, ArrayList<MailMessage> newMessageList, ArrayList<Contact> newContactList, ArrayList<Task> newTaskList, AccountParameters account, String folder);
    
    
    /**
     * fetches all the notes from the server and saves them locally one by one
     * @param statusBar status updater for updating the main status bar
     * @param account The account parameters for the abcount running this
     * @param errOut the error in case of one.
     * 
     * @return count of items synced.
     */
    public int fetchAllNotes(StatusBarUpdater statusBar, AccountParameters account, StringBuilder errOut);
    
    /**
     * Gets the email history
     */
    public boolean getEmailHistory(StatusBarUpdater statusBar, int days, StringBuilder errOut);
    
    /**
     * Gets the free / busy information for the given users
     */
    public ArrayList<FreeBusyData> getFreeBusyInfo(ArrayList<String> users, Date startTime, int days, int interval);
    
    /**
     * getFreeBusyInfo takes the same parameters; this is the form that does the actual lookup.
     */
    public ArrayList<FreeBusyData> getFreeBusyInfoImpl(ArrayList<String> users, Date startTime, int days, int interval);
    
    /**
     * waits for a change on the items marked to be changed.
     * @param listOfFolders a list of folders to track for changes
     * @param stopMonitoringFlag an externa flag that is set when the signal 
     * to stop monitoring changes is given
     * @param suspendMonitoringFlag an external flag that is set when the wait 
     * must be suspended until it is unset
     * @param globalWakeLock an object we can use to release the wake lock
     * @param forceRefresh to force a full refresh
     * @param pushed set when items were pushed
     * @return true if changes in what we were waiting for occurr, false if no triggers
     */
    public boolean waitForChange(WakeLockWrapper  globalWakeLock,
    		BoolWrapper stopMonitoringFlag, BoolWrapper suspendMonitoringFlag, 
    		ArrayList<Folder> listOfFolders,
    		SecurityConfig config, ConnectionWrapper socket, BoolWrapper forceRefresh, 
    		BoolWrapper pushed
    );
    
    /**
     * Indicates if MIME is used for active sync messages
     */
    public boolean activeSyncMIME();
    
    /**
     * Provides the MIME support code
     */
    public int activeSyncMIMECode();

    /**
     * Remove the protection for the given parent e-mail since it can hold many attachments,
     * that need to be decrypted this should result in plain emails, all properly encoded
     * @param parentMessage the parent email for holding the data to remove protection from.
     * @param error the error returned by the system.
     * @return true on success and false otherwise
     */
    public boolean removeProtection(MailMessage parentMessage, StringBuilder error);

    /**
     * Sends the recovery password.
     * @param error the error in case it wasnt successful.
     * @return true on success but false otherwise
     */
	public boolean sendRecoveryPassword(StringBuilder error);
	
}
