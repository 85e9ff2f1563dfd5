/*
 * Constant names for the Tb_Assistant table and its columns.
 */
package com.ixronix.ContactsPlus;

public class Assistant {
    public final static String ID = "id", TABLE_NAME = "Tb_Assistant",
            DMBH = "dmbh", DMNR = "dmnr", PLSX = "plsx", DQZT = "dqzt",
            BZ = "bz";

}
