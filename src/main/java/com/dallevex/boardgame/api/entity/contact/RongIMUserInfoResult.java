/*
 * API result wrapping a single UserInfo object from the login package.
 */
package com.dallevex.boardgame.api.entity.contact;

import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.jy.base.api.Api;

public class RongIMUserInfoResult implements Api.ApiResult {
   public UserInfo user;
}
