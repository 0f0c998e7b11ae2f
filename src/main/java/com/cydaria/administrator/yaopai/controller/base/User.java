/*
 * Eagerly created singleton whose logout resets the stored current id, type, name and IM token
 * through SPUtils on the application context.
 */
package com.cydaria.administrator.yaopai.controller.base;

import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;

public class User {

    private static final User instance = new User();

    private User() {
    }

    public static User getInstance() {
        return instance;
    }

    // 清除其余的账号信息（sessionToken 等由调用处清除）
    public void logout() {
        // Keys are overwritten with an empty string, or 0 for Type, rather than removed.
        SPUtils.setParam(UiUtils.getContext(), "CurrentId", "");
        SPUtils.setParam(UiUtils.getContext(), "Type", 0);
        SPUtils.setParam(UiUtils.getContext(), "currentName", "");
        SPUtils.setParam(UiUtils.getContext(), "imToken", "");
    }
}
