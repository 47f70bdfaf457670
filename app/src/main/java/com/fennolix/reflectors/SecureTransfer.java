package com.fennolix.reflectors;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.lang.reflect.Method;

public class SecureTransfer {
    private static Method mParcelFileDescriptor_createPipe = null;

    private static void initPresence() {
        try {
            mParcelFileDescriptor_createPipe = ParcelFileDescriptor.class.getMethod("createPipe");
        } catch (NoSuchMethodException e) {
        }
    }

    static {
        initPresence();
    }

    public static boolean canDoPipedTransfer() {
        return mParcelFileDescriptor_createPipe != null;
    }

    /**
     * Returns null if the lookup failed or the call threw, since every exception is swallowed.
     */
    public static ParcelFileDescriptor[] createPipe() {
        ParcelFileDescriptor[] fld = null;
        try {
            fld = (ParcelFileDescriptor[]) mParcelFileDescriptor_createPipe.invoke(null, null);
        } catch (Exception e) {
        }
        return fld;
    }

    public static ParcelFileDescriptor writeStreamToPipe(final InputStream stm) {
        ParcelFileDescriptor p = null;
        try {
            // A null result throws here and is caught, so the method returns null.
            ParcelFileDescriptor[] pfds = SecureTransfer.createPipe();
            if (pfds.length == 2) {
                final ParcelFileDescriptor.AutoCloseOutputStream aos = new ParcelFileDescriptor.AutoCloseOutputStream(pfds[1]);
                // The bytes are written on a thread of their own while the caller reads, so a stream
                // too big for the pipe buffer does not block here.
                new Thread() {
                    public void run() {
                        try {
                            int nread;
                            byte[] buff = new byte[8192];
                            while ((nread = stm.read(buff)) > 0) {
                                aos.write(buff, 0, nread);
                            }
                        } catch (Exception ex) {
                        } finally {
                            try { aos.close(); } catch (Exception ex) { }
                        }
                    }
                }.start();
                // Index 0 is the read side handed to the caller; the write side is closed by the thread.
                p = pfds[0];
            }
        } catch (Exception ex) {

        }
        return p;
    }
}
