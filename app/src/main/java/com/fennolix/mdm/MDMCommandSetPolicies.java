package com.fennolix.mdm;

import java.util.ArrayList;

//container to hold commands for later execution
public class MDMCommandSetPolicies extends MDMCommand{
    /**
     * Policies to apply. Null means none were given.
     */
    public ArrayList<MDMSetPolicyCommand> Policies = null;

}
