/*
 * Stores S/MIME certificate records in the app database and tracks which stored certificate is
 * active for encryption, signing and client authentication. Import runs through the saveCert
 * overloads. The file-path form reads the file into memory, and the byte form fills a new record,
 * passes its blob through the storage provider chosen by a storage-type number, and saves it. Four
 * fields are passed through SecurityConfig.encrypt before saving and decrypt after loading. Each
 * active flag is cleared across the whole table before it is set on one row, and the blob
 * accessors route through the provider selected by StoreType.
 */
package com.fennolix.data.appobjects;

import com.fennolix.crypto.BaseCertStorageProvider;
import com.fennolix.crypto.SMIMEUtils;
import com.fennolix.data.dataobjects.ND_SMIMECerts;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.libraries.data.DBBase;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

public class SMIMECerts extends ND_SMIMECerts {
    /**
     * Certificate last produced by getCertificate; setCertificate writes this back through the
     * provider, so it does nothing unless getCertificate succeeded first on this same object.
     */
    X509Certificate mCert=null;
    public SMIMECerts()
    {
        // New records start with storage type 0; saveCert replaces it with the caller's storage
        // type before saving.
        this.StoreType=0;
    }
    @Override
    public DBBase newInstance() {

        return new SMIMECerts();
    }

    @Override
    public boolean beforeSave()
    {
        // Runs just before the row is written; afterLoad passes the same four fields back through
        // decrypt, so the two hooks must keep the same field list.
        CertificateBlob=SecurityConfig.encrypt(CertificateBlob);
        CertKey=SecurityConfig.encrypt(CertKey);
        CertName=SecurityConfig.encrypt(CertName);
        OriginalPath=SecurityConfig.encrypt(OriginalPath);
        return super.beforeSave();
    }

    @Override
    public boolean afterLoad()
    {
        CertificateBlob=SecurityConfig.decrypt(CertificateBlob);
        CertKey=SecurityConfig.decrypt(CertKey);
        CertName=SecurityConfig.decrypt(CertName);
        OriginalPath=SecurityConfig.decrypt(OriginalPath);
        return super.afterLoad();
    }


    /**
     * Reads the whole file at path into a buffer sized from its length and hands it to the
     * byte-array overload with bSetPurposes false. Returns false with a message in sberr when the
     * file is missing; an exception while reading returns false without adding any message.
     */
    public static boolean saveCert(String path, String pin, String usagepin, StringBuilder sbPurpose, int CertStorageType, StringBuilder sberr)
    {
        File fl = new File(path);
        if (!fl.exists())
        {

            sberr.append(MainApp.getResString(R.string.certificate_file_does_not_exist_) +path);
            return false;
        }
        else
        {
            boolean bRetVal=false;
            String Name = fl.getName();
            try {
                byte [] buff = new byte[(int)fl.length()];
                FileInputStream fis = new FileInputStream(path);
                fis.read(buff);
                fis.close();

                bRetVal = SMIMECerts.saveCert(path, Name, buff, pin, usagepin, sbPurpose, CertStorageType, sberr,false);
            }
            catch (Exception ex)
            {
                return false;
            }
            finally
            {
                // the source file is removed once it has been read
                fl.delete();
            }

            return bRetVal;
        }



    }


    /**
     * Same as the full overload with params null, so StoreParams comes from whatever the provider
     * writes into its parameter builder.
     */
    public static boolean saveCert(String path, String Name, byte[] buff, String pin, String usagepin, StringBuilder sbPurpose, int CertStorageType, StringBuilder sberr, boolean bSetPurposes)
    {

        return SMIMECerts.saveCert(path, Name, buff, pin, usagepin, sbPurpose, CertStorageType, sberr, bSetPurposes, null);
    }



    /**
     * Builds a new record from the inputs and lets SMIMEUtils.updateCertInfos fill the certificate
     * details from the blob. It then passes the blob through the provider's saveCert and
     * importCert in that order, with both sharing one parameter builder. Returns false when no
     * provider exists for CertStorageType, when importCert yields null, or when any step throws,
     * in which case the exception message goes into sberr; otherwise it returns the result of
     * saving the row.
     */
    public static boolean saveCert(String path, String Name, byte[] buff, String pin, String usagepin, StringBuilder sbPurpose, int CertStorageType, StringBuilder sberr, boolean bSetPurposes, String params)
    {
        SMIMECerts cert = new SMIMECerts();
        cert.CertKey = pin;
        cert.CertName = Name;
        cert.OriginalPath = path;
        cert.UploadedAt = new Date();
        cert.CertificatePurpose = sbPurpose.toString();
        cert.IsActive=true;
        try
        {
            cert.CertificateBlob = buff;







            SMIMEUtils.updateCertInfos(cert);



            BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(CertStorageType);

            if (bcsp == null)
            {
                sberr.append(MainApp.getResString(R.string.unable_to_find_valid_certificate_storage_provider_) + CertStorageType);
                return false;
            }


            StringBuilder sbparms = new StringBuilder();

            cert.CertificateBlob = bcsp.saveCert( cert.CertificateBlob, usagepin, sbparms, sberr);


            cert.CertificateBlob = bcsp.importCert(cert.CertificateBlob, pin, usagepin, sbparms, sberr);



            if (cert.CertificateBlob == null)
            {
                return false;
            }

            // An explicit params string takes priority over anything the provider wrote into
            // sbparms.
            if (params != null)
                cert.StoreParams = params;
            else
                cert.StoreParams = sbparms.toString();

            cert.StoreType = CertStorageType;

            // Purpose matching is by substring, so "Email Signing, Email Encryption" sets both
            // flags below. The table-wide clear runs before this record is saved, so it only
            // resets earlier rows, and the new row then becomes the active one.
            if (cert.CertificatePurpose.contains("Email Encryption"))
            {


                cert.clearActiveEncCert();
                cert.IsActiveForEncryption = true;
            }

            if (cert.CertificatePurpose.contains("Email Signing"))
            {
                cert.clearActiveSigningCert();
                cert.IsActiveForSigning = true;
            }

        }
        catch (Exception ex)
        {
            sberr.append("Error reading file :" + ex.getMessage());
            return false;
        }

        return cert.save(BaseServiceProvider.getAppDatabase(), null);


    }

    /**
     * Loads every row, latest expiry first; returns null rather than an empty list when the table
     * has no rows, so callers must check for null.
     */
    public static ArrayList<SMIMECerts> getCerts()
    {
        SMIMECerts cert = new SMIMECerts();
        ArrayList<DBBase> objs = cert.loadWhere(BaseServiceProvider.getAppDatabase(), false, cert.getColumnNames(), "1=1", null, null, null, "ValidTo DESC", null, null);

        if (objs == null || objs.size()==0)
            return null;

        ArrayList<SMIMECerts> certs = new ArrayList<SMIMECerts>();

        for (DBBase d: objs)
        {
            certs.add((SMIMECerts) d);
        }

        return certs;
    }


    public static void deleteCert(int certid)
    {
        SMIMECerts cert = new SMIMECerts();
        cert.deleteWhere(BaseServiceProvider.getAppDatabase(), "_id=" + certid, null);

    }

    /**
     * Deletes this record's row by _id through a fresh instance; the in-memory object itself is
     * left unchanged.
     */
    public void delete()
    {
        SMIMECerts cert = new SMIMECerts();
        cert.deleteWhere(BaseServiceProvider.getAppDatabase(), "_id=" + this._id, null);

    }

    /**
     * Clears the flag on every row and then sets it on this row; running the two updates in the
     * other order would leave no row active. setActiveForSigning and setActiveForEncryption follow
     * the same order.
     */
    public void setActiveForAuthentication()
    {
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForClientCert=0", null );
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForClientCert=1 where _id=" + this._id, null );
    }

    public void clearActiveSigningCert()
    {
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForSigning=0", null );
    }


    public void clearActiveEncCert()
    {
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForEncryption=0", null );
    }




    public void setActiveForSigning()
    {
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForSigning=0", null );
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForSigning=1 where _id=" + this._id, null );
    }


    public void setActiveForEncryption()
    {
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForEncryption=0", null );
        doQuery(BaseServiceProvider.getAppDatabase(), "update " + getTableName() + " set IsActiveForEncryption=1 where _id=" + this._id, null );
    }





    /**
     * Returns the first row with the encryption flag set, or null when no row has it.
     */
    public static SMIMECerts getActiveEncryptionCert()
    {
        SMIMECerts cert = new SMIMECerts();

        ArrayList<DBBase>objs = cert.loadWhere(BaseServiceProvider.getAppDatabase(), false, cert.getColumnNames(),  "IsActiveForEncryption=1", null, null, null, null, null, null);
        if (objs == null || objs.size()==0)
        {
            return null;
        }

        return (SMIMECerts) objs.get(0);
    }





    public static SMIMECerts getActiveSigningCert()
    {
        SMIMECerts cert = new SMIMECerts();

        ArrayList<DBBase>objs = cert.loadWhere(BaseServiceProvider.getAppDatabase(), false, cert.getColumnNames(),  "IsActiveForSigning=1", null, null, null, null, null, null);
        if (objs == null || objs.size()==0)
        {
            return null;
        }

        return (SMIMECerts) objs.get(0);
    }


    /**
     * Clears all three active flags on this row only, leaving every other row's flags untouched.
     */
    public void deactivate()
    {
        SMIMECerts cert = new SMIMECerts();
        cert.doQuery(BaseServiceProvider.getAppDatabase(), "update " + cert.getTableName() + " set IsActiveForClientCert=0 where _id=" + this._id, null );
        cert.doQuery(BaseServiceProvider.getAppDatabase(), "update " + cert.getTableName() + " set IsActiveForSigning=0 where _id=" + this._id, null );
        cert.doQuery(BaseServiceProvider.getAppDatabase(), "update " + cert.getTableName() + " set IsActiveForEncryption=0 where _id=" + this._id, null );
    }


    /**
     * A record missing either date counts as valid. Otherwise it is valid only while now lies
     * between ValidFrom and ValidTo: with ValidTo one second in the past, ValidTo < now and the
     * method returns false.
     */
    public boolean isValid()
    {
        Date Now = new Date();
        if (ValidFrom == null || ValidTo==null)
            return true;

        if (ValidFrom.getTime() > Now.getTime() || ValidTo.getTime() < Now.getTime())
        {
            return false;
        }

        return true;
    }


    public static SMIMECerts getActiveAuthenticationCert()
    {
        SMIMECerts cert = new SMIMECerts();

        ArrayList<DBBase>objs = cert.loadWhere(BaseServiceProvider.getAppDatabase(), false, cert.getColumnNames(),  "IsActiveForClientCert=1", null, null, null, null, null, null);
        if (objs == null || objs.size()==0)
        {
            return null;
        }

        return (SMIMECerts) objs.get(0);
    }

    /**
     * Removes every certificate row from the table.
     */
    public static void clearCerts()
    {
        SMIMECerts cert = new SMIMECerts();
        cert.deleteWhere(BaseServiceProvider.getAppDatabase(), "1=1", null);
    }


    /**
     * Returns the stored blob unchanged when it is null or empty, when no PIN is given, or when no
     * provider exists for StoreType. Otherwise it returns the provider's loadCert result, using
     * the PIN and the StoreParams recorded at save time.
     */
    public byte[] getBlob(String sPIN)
    {
        if (this.CertificateBlob == null || CertificateBlob.length==0 || StoopidHelpers.isNullOrEmpty(sPIN))
        {
            return this.CertificateBlob;
        }
        BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(StoreType);
        if (bcsp != null)
        {
            return bcsp.loadCert(this.CertificateBlob, sPIN, this.StoreParams);
        }
        else
        {
            return this.CertificateBlob;
        }
    }



    /**
     * Resets the cached mCert first, so a failed or skipped lookup also clears what setCertificate
     * would write back. Returns null for an empty blob or PIN, or when no provider matches
     * StoreType.
     */
    public X509Certificate getCertificate(String sPIN)
    {
        mCert=null;
        if (this.CertificateBlob == null || CertificateBlob.length==0 || StoopidHelpers.isNullOrEmpty(sPIN))
        {
            return null;
        }
        BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(StoreType);
        if (bcsp != null)
        {
            mCert= bcsp.getCert(this.CertificateBlob, sPIN, this.StoreParams);
        }
        return mCert;


    }


    public void setCertificate()
    {
        if (mCert == null)
            return;
        BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(StoreType);
        if (bcsp != null)
        {
            bcsp.saveCert(mCert, this.StoreParams);
        }
    }


    /**
     * Replaces the stored blob and StoreParams. With no blob or PIN, the blob is stored as given
     * and StoreParams stays null. Otherwise the provider's saveCert output becomes the blob, and
     * the parameters it writes into sbparms become the new StoreParams. Nothing is saved to the
     * database here.
     */
    public byte[] setBlob(byte [] blob, String sPIN, StringBuilder sberr)
    {
        StoreParams=null;
        if (blob == null || blob.length==0 || StoopidHelpers.isNullOrEmpty(sPIN))
        {
            this.CertificateBlob = blob;
            return this.CertificateBlob;
        }




            BaseCertStorageProvider bcsp = BaseCertStorageProvider.getProvider(StoreType);
            if (bcsp != null)
            {


                StringBuilder sbparms = new StringBuilder();

                if (!StoopidHelpers.isNullOrEmpty(this.StoreParams))
                    sbparms.append(this.StoreParams);


                this.CertificateBlob =bcsp.saveCert(blob, sPIN, sbparms, sberr);

                this.StoreParams = sbparms.toString();
            }
            else
            {
                this.CertificateBlob = blob;
            }

            return this.CertificateBlob;
    }


    public static void deleteCertsForName(String cname)
    {
        // Names are stored encrypted, so rows are loaded (and decrypted) and compared in memory.
        ArrayList<SMIMECerts> certs = getCerts();
        if (certs == null)
            return;
        for (SMIMECerts cert : certs)
        {
            // String.valueOf turns a null cname into "null", so a null argument does not throw.
            if (String.valueOf(cname).equals(cert.CertName))
                cert.delete();
        }
    }

    public static boolean hasJallatiaCerts()
    {
        return false;
    }


}
