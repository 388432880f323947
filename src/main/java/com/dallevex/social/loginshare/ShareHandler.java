/*
 * Base for per-platform handlers whose methods all default to empty no-ops, so a subclass
 * overrides only what its platform needs; SocialEngine calls init before login or share.
 */
package com.dallevex.social.loginshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dallevex.social.PlatformType;
import com.dallevex.social.ShareEntity;

public abstract class ShareHandler {

    public void init(Context context){
    };

    public void login(Activity activity, String appId){
    }

    public void share(Activity activity, PlatformType platformType, ShareEntity shareEntity, int shareType, String eventParam){
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
