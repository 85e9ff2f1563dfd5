package com.ixronix.Interface;

import android.content.Intent;

//结果回调接口
public interface OnTabActivityResultListener {
	//回调函数
	//requestCode:请求码， resultCode：结果码
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
