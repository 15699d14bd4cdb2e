/*
 * Holds the account and session fields a Midas payment call needs, filled from login data and read
 * back through plain getters. SetParams stores the open id, pay token, pf and pf key, and picks
 * the session id and type from the platform. SetPlayerLevelToPf then appends a star-separated
 * segment to pf, so it has to run after SetParams, which replaces pf. Zone id starts as "1" and
 * the account type is always "common"; nothing in this class changes either one.
 */
package com.tencent.tmgp.qqs;

import android.util.Log;

import com.tencent.msdk.api.WGPlatform;

public class MidasInfo 
{
        private String billing_userId;
        private String billing_userKey;
        private String billing_sessionId;
        private String billing_sessionType;
        private String billing_zoneId;
        private String billing_pf;
        private String billing_pfKey;

        /**
         * Every field starts as an empty string except zone id, so getters called before SetParams
         * return "" rather than null.
         */
        public MidasInfo()
        {
                super();
                this.billing_userId = "";
                this.billing_userKey = "";
                this.billing_sessionId = "";
                this.billing_sessionType = "";
                this.billing_zoneId = "1";
                this.billing_pf = "";
                this.billing_pfKey = "";
        }
        public void SetParams(String platform, String openID,
                        String payToken, String pf, String pfKey) 
        {
                // The pay token is stored here before any check, so a null or empty token is kept
                // as it is; the branches below only log.
                this.billing_userId = openID;
                this.billing_userKey = payToken;
                
                // PayToken
                if ( payToken == null ){
                    Log.d("Midas", "PayToken is null!!");
                }
                else if ( payToken.isEmpty() ) {
                    Log.d("Midas", "PayToken is empty!!");
                }
                else{
                    this.billing_userKey = payToken;
                    MainActivity.LOG_MSG_SIMPLE("Midas------------PayToken : "+this.billing_userKey);
                }
                
                
                // Comparison is by reference: the session fields change only when platform is the
                // very object held in one of the MainActivity constants, and otherwise keep their
                // earlier values, empty after construction.
                if(platform == MainActivity.QQ_PLATFORM_STR)
                {
                        this.billing_sessionId = "openid";
                }
                else if(platform == MainActivity.WECHAT_PLATFORM_STR)
                {
                        this.billing_sessionId = "hy_gameid";
                }
                if(platform == MainActivity.QQ_PLATFORM_STR)
                {
                        this.billing_sessionType = "kp_actoken";
                }
                else if(platform == MainActivity.WECHAT_PLATFORM_STR)
                {
                        this.billing_sessionType = "wc_actoken";
                }
                this.billing_pf = pf;
                this.billing_pfKey = pfKey;
        }
        /**
         * Each call appends again, so calling it twice leaves two segments. With openID u1, level
         * 12 and channel 2001, pf gains "-", then the app id, then "*1*u1*12*2001*0*0".
         */
        public void SetPlayerLevelToPf(int level)
        {
                String billing_appId = "1000001246";
                int billing_sceneID = 1;
                int billing_partnerID = 0;
                int billing_environmentID = 0;

                // 追加到 pf 的格式：
                // offerId*sceneID*USER_ID*level*channelID*partnerID*environmentID
                this.billing_pf += "-" + billing_appId + "*" + billing_sceneID + "*"+this.billing_userId + "*" + level + "*"
                                + WGPlatform.WGGetChannelId() + "*" + billing_partnerID + "*" + billing_environmentID;
        }
        
       
        
        

        public String GetOpenID()
        {
                return this.billing_userId;
        }
        public String GetPayToken()
        {
                return this.billing_userKey;
        }
        public String GetSessionID()
        {
                return this.billing_sessionId;
        }
        public String GetSessionType()
        {
                return this.billing_sessionType;
        }
        public String GetZoneID()
        {
                return this.billing_zoneId;
        }
        public String GetPf()
        {
                return this.billing_pf;
        }
        public String GetPfKey()
        {
                return this.billing_pfKey;
        }
        public String GetAcctType()
        {
                return "common";
        }
}
