/*
 * Plain user profile record with public fields plus a getter and setter for each, usable as an
 * Api.ApiResult and serializable through java.io. LoginManager gets it from the login response,
 * saves it with UserPrefs.saveUserInfo and reads avatarUrl from it. The avatar update call also
 * returns one. It holds no logic, so any validation or conversion of these values happens in the
 * code that fills or reads it.
 */
package com.dallevex.boardgame.ui.login.loginentity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class UserInfo implements Serializable, Api.ApiResult {

    /**
     * Fixed so that data serialized earlier still deserializes after fields change in compatible
     * ways; changing this number makes the earlier data unreadable.
     */
    private static final long serialVersionUID = 4342449443614569251L;
    public String address;
    public String id;
    public String userId;
    public String autnTypeImgUrl;
    public String authTypeName;
    /**
     * Defaults to false, as do the other booleans, until set by the parser or a setter.
     */
    public boolean authed;
    /**
     * After a login with code 200, LoginManager copies this into UserPrefs; after an avatar update
     * it is copied only when non-empty.
     */
    public String avatarUrl;
    public String birthday;
    public int contributedCount;
    /**
     * Kept as received text; this class never parses it, and the same holds for lastUpdateFaceTime
     * and lastUpdateNickNameTime.
     */
    public String createTime;
    public String faceTimeTip;
    public String grade;
    /**
     * A long, unlike the String id fields, so a missing value reads as 0 rather than null.
     */
    public long lastLoginDeviceId;
    public String lastUpdateFaceTime;
    public String lastUpdateNickNameTime;
    /**
     * Numeric, while id and userId are Strings; code that compares ids must not mix them.
     */
    public long mcboxId;
    public String nickName;
    public String nickNameTimeTip;
    public String qq;
    public String qqId;
    public String school;
    public int sex;
    public String signature;
    public int status;
    public int thirdType;  // 用户从何处登陆
    public boolean updateFace;  // 是否可以修改头像
    public boolean updateNickName;   //是否可以修改昵称
    public String userAuth;
    public int userAuthStatus; // 这是id认证审核状态
    public int userFaceType;
    public String weixin;
    public String weixinId;
    public String wb;
    public String wbId;

    /**
     * Accessors only read or write the field; since the fields are public too, direct access and
     * setters change the same state with no checks.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAutnTypeImgUrl() {
        return autnTypeImgUrl;
    }

    public void setAutnTypeImgUrl(String autnTypeImgUrl) {
        this.autnTypeImgUrl = autnTypeImgUrl;
    }

    public String getAuthTypeName() {
        return authTypeName;
    }

    public void setAuthTypeName(String authTypeName) {
        this.authTypeName = authTypeName;
    }

    /**
     * Boolean accessors use the is prefix, as here, in isUpdateFace and in isUpdateNickName.
     */
    public boolean isAuthed() {
        return authed;
    }

    public void setAuthed(boolean authed) {
        this.authed = authed;
    }

    /**
     * Read by LoginManager right after login to store the avatar URL in UserPrefs.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getContributedCount() {
        return contributedCount;
    }

    public void setContributedCount(int contributedCount) {
        this.contributedCount = contributedCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFaceTimeTip() {
        return faceTimeTip;
    }

    public void setFaceTimeTip(String faceTimeTip) {
        this.faceTimeTip = faceTimeTip;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Returns 0 when the value was never set.
     */
    public long getLastLoginDeviceId() {
        return lastLoginDeviceId;
    }

    public void setLastLoginDeviceId(long lastLoginDeviceId) {
        this.lastLoginDeviceId = lastLoginDeviceId;
    }

    public String getLastUpdateFaceTime() {
        return lastUpdateFaceTime;
    }

    public void setLastUpdateFaceTime(String lastUpdateFaceTime) {
        this.lastUpdateFaceTime = lastUpdateFaceTime;
    }

    public String getLastUpdateNickNameTime() {
        return lastUpdateNickNameTime;
    }

    public void setLastUpdateNickNameTime(String lastUpdateNickNameTime) {
        this.lastUpdateNickNameTime = lastUpdateNickNameTime;
    }

    public long getMcboxId() {
        return mcboxId;
    }

    public void setMcboxId(long mcboxId) {
        this.mcboxId = mcboxId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickNameTimeTip() {
        return nickNameTimeTip;
    }

    public void setNickNameTimeTip(String nickNameTimeTip) {
        this.nickNameTimeTip = nickNameTimeTip;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * sex, status and the other int fields default to 0 when absent.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    /**
     * Reads the updateFace flag as sent by the server; nothing in this class enforces it.
     */
    public boolean isUpdateFace() {
        return updateFace;
    }

    public void setUpdateFace(boolean updateFace) {
        this.updateFace = updateFace;
    }

    public boolean isUpdateNickName() {
        return updateNickName;
    }

    public void setUpdateNickName(boolean updateNickName) {
        this.updateNickName = updateNickName;
    }

    public String getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }


    public int getUserAuthStatus() {
        return userAuthStatus;
    }

    public void setUserAuthStatus(int userAuthStatus) {
        this.userAuthStatus = userAuthStatus;
    }

    public int getUserFaceType() {
        return userFaceType;
    }

    public void setUserFaceType(int userFaceType) {
        this.userFaceType = userFaceType;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public String getWb() {
        return wb;
    }

    public void setWb(String wb) {
        this.wb = wb;
    }

    /**
     * Like every String field here, this is null until set.
     */
    public String getWbId() {
        return wbId;
    }

    public void setWbId(String wbId) {
        this.wbId = wbId;
    }

}
