/*
 * Plain holder for one configuration command: account credentials, server, certificate, device
 * identity, two flags, an optional list of policy commands and an optional user configuration, all
 * public fields.
 */
package com.fennolix.mdm;

import java.util.ArrayList;

public class MDMCommandConfig extends MDMCommand{

    public String CorrelationID = null;

    public String UserID = null;
    public String Passwd = null;
    public String Domain = null;
    /**
     * Protocol starts as "EAS"; every other string stays null and both flags stay false until set.
     */
    public String Protocol = "EAS";
    public String Server = null;
    public String Email = null;
    public String Cert = null;
    public String CertPassword = null;
    public String DeviceID = null;
    public String DeviceType = null;
    public boolean AllowAnyServerCert = false;
    public boolean bAutoStart = false;
    public ArrayList<MDMSetPolicyCommand> Policies = null;
    public MDMCommandSetConfig UserConfig = null;

}
