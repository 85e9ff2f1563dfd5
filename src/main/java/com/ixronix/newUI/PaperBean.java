/*
 * Holds a paper's date and its list of item beans.
 */
package com.ixronix.newUI;

import java.util.List;

public class PaperBean {
	private String date;// 报纸日期
	private List<PaperItemBean> plist;
}
