package com.fennolix.mdm;

//container to hold commands for later execution
public class MDMCommandGetPolicies extends MDMCommand{
}
