package com.ixronix.gesturelock;

/**
 * @describe 手势密码
 */

public class Constants {

    /**
     * Drawing states of a gesture point; each value must stay distinct.
     */
    public static final int POINT_STATE_NORMAL = 0;// 正常状态
    public static final int POINT_STATE_SELECTED = 1;// 按下状态
    public static final int POINT_STATE_WRONG = 2;// 错误提示状态
}
