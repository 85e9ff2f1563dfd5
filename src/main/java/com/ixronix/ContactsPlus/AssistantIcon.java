/*
 * Constant names for the Tb_AssistantIcon table and its column identifiers.
 */
package com.ixronix.ContactsPlus;

public class AssistantIcon {
    public final static String ID = "id", TABLE_NAME = "Tb_AssistantIcon",
            TZBM = "tzbm", TZMC = "tzmc", PLSX = "plsx", DQZT = "dqzt",
            URL = "url";

}
