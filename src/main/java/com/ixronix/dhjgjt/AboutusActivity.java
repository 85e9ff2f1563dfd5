package com.ixronix.dhjgjt;

import com.ixronix.ContactsPlus.AboutActivity;

/**
 * "About us" of the side menu: the app's about screen under the name the menu starts it by.
 */
public class AboutusActivity extends AboutActivity {
}
