/*
 * Persists app state in two private SharedPreferences files: a one-time welcome flag in "welcome",
 * and the logged-in user's fields plus SMS and voice toggles in "login". Each method reopens its
 * file from the stored Context, and writers use commit, so the value is on disk when the call
 * returns. Readers fall back to defaults: false for the welcome and SMS flags, true for voice, and
 * empty strings for user fields.
 */
package com.melradex.workerfix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {
    private Context context;

    public ShareUtils(Context context) {
        this.context = context;
    }

    public void saveShare(){
        SharedPreferences mshare = context.getSharedPreferences("welcome", Context
                .MODE_PRIVATE);
        SharedPreferences.Editor edit = mshare.edit();
        edit.putBoolean("welcome",true);
        edit.commit();
    }

    public boolean isShare(){
        SharedPreferences mshare = context.getSharedPreferences("welcome", Context
                .MODE_PRIVATE);
        return mshare.getBoolean("welcome", false);/*默认没有share过*/
    }

    /**
     * Key names written here must match those read in getLogin and updateIco, including
     * "userheadetimg" for the image.
     */
    public void saveLogin(SettingUser user){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.putString("userId",user.getUserId());
        edit.putString("userheadetimg",user.getUserheaderimg());
        edit.putString("username",user.getUsername());
        edit.putString("userphone",user.getUserphone());
        edit.commit();
    }

    /**
     * Returns null when no phone is stored, so an empty phone means logged out; e.g. after
     * clearLogin, or saveLogin with a phone of "", the result is null even if a userId is still
     * stored.
     */
    public SettingUser getLogin(){
        SettingUser user = null;
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String userphone = login.getString("userphone", "");
        if(!userphone.equals("")&&userphone!=null){
            user = new SettingUser();
            String userId = login.getString("userId", "");
            user.setUserId(userId);
            user.setUserphone(userphone);
            String username = login.getString("username", "");
            user.setUsername(username);
            String userheaderimg = login.getString("userheadetimg", "");
            user.setUserheaderimg(userheaderimg);
        }
        return user;
    }

    /**
     * Clears the whole login file, so the changesms and changevoice toggles also fall back to
     * their defaults, false and true.
     */
    public void clearLogin(){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Overwrites only the image key and leaves the other login fields as they were; an image
     * stored before any phone is ignored by getLogin until a phone is saved.
     */
    public void updateIco(String photo){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.putString("userheadetimg",photo);
        edit.commit();
    }
    /**
     * Because getLogin keys off the phone, passing an empty string here makes getLogin return
     * null.
     */
    public void updatePhone(String phone){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.putString("userphone",phone);
        edit.commit();
    }

    public void updateName(String name){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.putString("username",name);
        edit.commit();
    }

    public void changeSms(boolean enabled){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.putBoolean("changesms",enabled);
        edit.commit();
    }

    public boolean getchangeSms(){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        return login.getBoolean("changesms",false);
    }

    public void changeVoice(boolean enabled){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        edit.putBoolean("changevoice",enabled);
        edit.commit();
    }

    public boolean getchangeVoice(){
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Defaults to true, unlike the SMS toggle, so voice counts as on until changeVoice(false)
        // is stored.
        return login.getBoolean("changevoice",true);
    }
}
