/*
 * Serializable ad record returned as an Api result; numeric and link fields default to zero or
 * empty, while title and brief start as null.
 */
package com.dallevex.boardgame.api.entity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class AdInfo implements Api.ApiResult,Serializable {
    public int id = 0;
    public String imgUrl = "";
    public String linkUrl = "";
    public int typeId = 0;
    public int orderNum = 0;
    public long createTime = 0;
    public long publishTime = 0;
    public long unPublishTime = 0;
    public int status = 0;
    public String orgUrl = "";
    public String title;
    public String brief;//简介
}
