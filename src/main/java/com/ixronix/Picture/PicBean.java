package com.ixronix.Picture;

/**
 * 存储图片，+选择状态
 *
 */
public class PicBean {
	
	public String path;  //图片的地址
	
	/**
	 * The grid's item click handler keeps this in step with the checkbox.
	 */
	public boolean isSelect; //是否被选择
}
