/*
 * Keeps the logged-in worker in the private "login" preferences file. saveLogin writes each
 * UserInit field under its own key, getLogin rebuilds a UserInit from those keys, setHeaderimg
 * replaces only the avatar entry, and clearLogin wipes the file. All writes use commit, so they
 * reach disk before the method returns.
 */
package com.melradex.workerfix.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.melradex.workerfix.user.UserInit;


public class SpUtils {
    private Context context;

    public SpUtils(Context context){
        this.context=context;
    }


    public void saveLogin(UserInit user)
    {
        SharedPreferences sp=context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt("worker_id",user.getWorker_id());
        editor.putString("name",user.getName());
        editor.putString("phoneNum",user.getPhoneNum());
        editor.putString("userheaderimg",user.getUserheaderimg());
        editor.putInt("userStatus",user.getUserStatus());
        editor.commit();
    }


        public UserInit getLogin()
        {
            UserInit user=null;
            SharedPreferences sp=context.getSharedPreferences("login", Context.MODE_PRIVATE);
            // The phone number decides whether a session exists: when it is empty or missing the
            // method returns null, so after clearLogin callers get null rather than a blank user.
            String phone=sp.getString("phoneNum","");
            if(phone.equals("")||phone.equals(null))
            {
                return user;
            }
            else
            {
                user=new UserInit();
                // Other missing keys fall back to 0 or an empty string, so a record that holds
                // only a phone number still yields a user whose worker id is 0.
                user.setWorker_id(sp.getInt("worker_id",0));
                user.setName(sp.getString("name",""));
                user.setPhoneNum(phone);
                user.setUserheaderimg(sp.getString("userheaderimg",""));
                user.setUserStatus(sp.getInt("userStatus",0));
            }
            return user;
        }
    public void clearLogin()
    {
        SharedPreferences sp=context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.clear();
        editor.commit();
    }


    public void setHeaderimg(String url){
        SharedPreferences sp=context.getSharedPreferences("login",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("userheaderimg",url);
        editor.commit();
    }
}
