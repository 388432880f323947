/*
 * API result for one search page: matched users plus a numFound count.
 */
package com.dallevex.boardgame.api.entity.contact;

import com.jy.base.api.Api;

import java.util.List;

public class SearchListResult implements Api.ApiResult {
    public List<ContactInfo> users;
    public long numFound;
}
