/*
 * Forwards user id, server, name, level, charges and string-keyed events to the TapDB SDK. Static
 * copies of the last values sent let each setter drop a call that repeats the previous value, and
 * setAny parses its text value and routes it to the matching setter or to pay.
 */
package com.lanvavex.frameworks.tapdb;

import android.content.Context;

import com.tds.tapdb.sdk.TapDB;

public class CTapDBImp
{
    /**
     * These static fields are shared process-wide; each setter compares against them and skips the
     * SDK call when the value is unchanged.
     */
    private static String Last_UserID = "";
    private static String Last_Server = "";
    private static String Last_UserName = "";
    /**
     * -1 is only the starting value here, so a first setUserLevel(-1) is skipped while any other
     * first level is sent.
     */
    private static int Last_Level = -1;

    public static void init(Context activity, String key, String channel)
    {
        TapDB.init(activity, key, channel,null);
    }

    public static void setUserId(String userid)
    {
        if(userid != null && !userid.isEmpty() && ! userid.equals(Last_UserID)) {
            Last_UserID = userid;
            TapDB.setUser(userid);
        }
    }

    public static void setUserServer(String worldid)
    {
        if(worldid != null && !worldid.isEmpty() && ! worldid.equals(Last_Server)) {
            Last_Server = worldid;
            TapDB.setServer(worldid);
        }
    }

    public static void setUserName(String nickname)
    {
        if(nickname != null && !nickname.isEmpty() && ! nickname.equals(Last_UserName)) {
            Last_UserName = nickname;
            TapDB.setName(nickname);
        }
    }

    public static void setUserLevel(int level)
    {
        if(level != Last_Level) {
            Last_Level = level;
            TapDB.setLevel(Last_Level);
        }
    }

    /**
     * Clearing the cached id lets a later setUserId with the same id reach TapDB again.
     */
    public static void logout()
    {
        Last_UserID = "";
        TapDB.clearUser();
    }

    public static void pay(String orderId, String goodsId, long price, String currency, String paytype)
    {
        TapDB.onCharge(orderId, goodsId,price, currency, paytype);
    }

    public static void setAny(String event, String value)
    {
        // An empty value stops before the switch, so nothing is sent; event names not listed fall
        // through and do nothing.
        if(value == null || value.isEmpty()) return;

        switch(event){
            case "setUserId": {
                setUserId(value);
                break;
            }
            case "setUserName": {
                setUserName(value);
                break;
            }
            case "setUserLevel": {
                setUserLevel(Integer.parseInt(value));
                break;
            }
            case "setUserServer": {
                setUserServer(value);
                break;
            }
            case "payEvent": {
                // orderId#goodsId#price#currency#paytype
                String[] fields = value.split("#");
                // The price field is multiplied by 100 before it is passed on, e.g.
                // "o1#g1#12#USD#card" charges 1200; fewer than five fields throws
                // ArrayIndexOutOfBoundsException and a non-numeric price throws
                // NumberFormatException.
                pay(fields[0], fields[1], Long.parseLong(fields[2]) * 100,fields[3],fields[4]);
                break;
            }
        }
    }
}
