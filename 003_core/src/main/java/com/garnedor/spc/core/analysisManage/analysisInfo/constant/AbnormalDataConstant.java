/*
 * String codes for handling state and list scenes; note scene "1" means unhandled, while state "1"
 * means handled.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.constant;

public interface AbnormalDataConstant {

    // 异常处理状态 1：已处理，0：未处理
    String HANDLE_STATE_HANDLED = "1";

    String HANDLE_STATE_NO = "0";

    String SCENES_ALL = "0";

    String SCENES_HANDLE_STATE_NO = "1";

    String SCENES_HANDLE_STATE_HANDLED = "2";

}
