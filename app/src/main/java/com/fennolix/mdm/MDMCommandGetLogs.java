package com.fennolix.mdm;

//empty class meant to just hold the command.
public class MDMCommandGetLogs extends MDMCommand {
}
