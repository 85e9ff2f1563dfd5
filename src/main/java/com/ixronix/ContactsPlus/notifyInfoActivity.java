package com.ixronix.ContactsPlus;

import com.ixronix.newUI.NotificationByNetActivity;

/**
 * The notice detail under the name the notice lists start it by (extras "tzlx", "AID"):
 * the same screen as NotificationByNetActivity, which fetches the notice by its AID.
 */
public class notifyInfoActivity extends NotificationByNetActivity {
}
