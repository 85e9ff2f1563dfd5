package com.ixronix.flow;

import com.ixronix.filemanager.FileDownloadActivity;

/**
 * Downloads and opens a file saved with a workflow document (extras url, name, docid). The same
 * screen as a notice file's, with no notice type, so it is not listed among received files.
 */
public class FlowFileDownlaodActivity extends FileDownloadActivity {
}
