/*
 * Holds four lookup maps built from a code-table response: meal periods and meal types, each
 * mapping a code to a display name, plus two maps from the same codes to nested key/value maps.
 * Each setter stores the caller's map reference, and each getter returns that same map, so both
 * sides share one mutable map.
 */
package com.ixronix.cateen;

import java.util.HashMap;

@Deprecated
public class CanteenData {
	/**
	 * 用餐时段
	 */
	private HashMap<String, String> ycsj; 
	
	/**
	 * 用餐时段对应的日期
	 */
	private HashMap<String, HashMap<String, String>> yclxdatebz;
	
	/**
	 * 用餐时间里的用餐类型
	 */
	private HashMap<String, HashMap<String, String>> yclxbz;
	
	/**
	 * 用餐类型
	 */
	private HashMap<String,String> yclx;
	
	
	public HashMap<String, String> getYcsj() {
		return ycsj;
	}

	public void setYcsj(HashMap<String, String> ycsj) {
		this.ycsj = ycsj;
	}

	public HashMap<String, HashMap<String, String>> getYclxdatebz() {
		return yclxdatebz;
	}

	public void setYclxdatebz(HashMap<String, HashMap<String, String>> yclxdatebz) {
		this.yclxdatebz = yclxdatebz;
	}

	public HashMap<String, HashMap<String, String>> getYclxbz() {
		return yclxbz;
	}

	public void setYclxbz(HashMap<String, HashMap<String, String>> yclxbz) {
		this.yclxbz = yclxbz;
	}

	public HashMap<String, String> getYclx() {
		return yclx;
	}

	public void setYclx(HashMap<String, String> yclx) {
		this.yclx = yclx;
	}

}
