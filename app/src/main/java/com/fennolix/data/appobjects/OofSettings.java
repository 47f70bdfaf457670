/*
 * Holds out-of-office settings: optional start and end dates, external and internal reply texts
 * with flags saying whether each was given, and a state that starts DISABLED.
 */
package com.fennolix.data.appobjects;

import java.util.Date;

public class OofSettings
  {
  public Date OOFStart,OOFEnd;
  public String ExternalOOF, InternalOOF;
  public boolean bExternalOOFSpecified,bInternalOOFSpecified;

  public enum OOFSTATE
    {
    DISABLED,
    ENABLED,
    SCHEDULED
    }

  public OOFSTATE mState;

  public OofSettings()
    {
    // by default OOF, inoperative
    bExternalOOFSpecified=false;
    bInternalOOFSpecified=false;
    OOFStart = null;
    OOFEnd = null;
    ExternalOOF=null;
    InternalOOF=null;
    mState = OOFSTATE.DISABLED;
    }
  }
