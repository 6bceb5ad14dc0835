/*
 * Turns numeric game event codes into Firebase Analytics events with their parameters in a Bundle.
 * Callers get the one shared instance from getInstance and hand it the FirebaseAnalytics object
 * through buildApi. After that, SendAnalytics picks a private logger for each event code, and
 * until a non-null object has been supplied every call is dropped. Login and Logout share the
 * login flag and start time, so the logout event carries the play time measured since the most
 * recent login.
 */
package com.aldavel.onplay.FirebaseApi;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavel.onplay.Common.Defines;

import java.text.MessageFormat;

public class FirebaseAnalyticsApi
{
    /**
     * Set only by buildApi; while it is null, SendAnalytics logs nothing.
     */
    private FirebaseAnalytics analytics;
    /**
     * True between a Login and the next Logout; Logout logs an event only while this is set.
     */
    private boolean _isLogin;
    /**
     * Wall-clock milliseconds of the latest Login; each further Login without a Logout in between
     * resets it.
     */
    private long _StartTime;

    private static final String TAG = FirebaseAnalyticsApi.class.getSimpleName();

    private static FirebaseAnalyticsApi api;

    private static final String EVENT_LOG_OUT = "logout";
    private static final String EVENT_HERO_CREATE = "hero_create";
    private static final String EVENT_HERO_DELETE = "hero_delete";
    private static final String EVENT_BUY_ITEM = "buy_item";

    private static final String PARAM_KEY_LOGIN_KIND = "login_kind";
    private static final String PARAM_VALUE_LOGIN_GOOGLE = "login_google";
    private static final String PARAM_VALUE_LOGIN_FACEBOOK = "login_facebook";
    private static final String PARAM_VALUE_LOGIN_GUEST = "login_guest";

    /**
     * MessageFormat pattern that Logout fills with hours, minutes and seconds, in that argument
     * order.
     */
    private static final String PARAM_VALUE_PLAY_TIME = "{0}h : {1}m : {2}s";

    private static final String PARAM_KEY_CHAR_COUNT = "char_count";
    private static final String PARAM_KEY_CLASS_NAME = "class_name";

    private static final String PARAM_KEY_COST_COUNT = "cost_count";

    private static final String PARAM_KEY_PLAY_TIME = "play_time";

    /**
     * Event codes accepted by SendAnalytics; any other code is silently ignored.
     */
    public static final int ANALYTICS_EVENT_LOGIN = 0;
    public static final int ANALYTICS_EVENT_LOGOUT = 1;
    public static final int ANALYTICS_EVENT_CREATE = 2;
    public static final int ANALYTICS_EVENT_DELETE = 3;
    public static final int ANALYTICS_EVENT_LEVELUP = 4;
    public static final int ANALYTICS_EVENT_BUYITEM = 5;
    public static final int ANALYTICS_EVENT_TUTORIAL_BEGIN = 6;
    public static final int ANALYTICS_EVENT_TUTORIAL_COMPLETE = 7;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static FirebaseAnalyticsApi getInstance()
    {
        if(api == null){
            api = new FirebaseAnalyticsApi();
        }

        return api;
    }

    public void buildApi(FirebaseAnalytics analytics){
        this.analytics = analytics;
    }

    /**
     * The two values mean different things per event: login kind for login, hero count and class
     * name for create, level for delete and level up, cost and item name for buying; logout and
     * the tutorial events use neither.
     */
    public void SendAnalytics(int event,int intValue,String strValue){

        // Drops the event when buildApi has not yet supplied an analytics object.
        if(analytics == null) {
            return;
        }


        switch (event){
            case ANALYTICS_EVENT_LOGIN:
                Login(intValue);
                break;
            case ANALYTICS_EVENT_LOGOUT:
                Logout();
                break;
            case ANALYTICS_EVENT_CREATE:
                CreateHero(intValue,strValue);
                break;
            case ANALYTICS_EVENT_DELETE:
                DeleteHero(intValue);
                break;
            case ANALYTICS_EVENT_LEVELUP:
                LevelUp(intValue);
                break;
            case ANALYTICS_EVENT_BUYITEM:
                BuyItem(intValue,strValue);
                break;
            case ANALYTICS_EVENT_TUTORIAL_BEGIN:
                SetLogEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN);
                break;
            case ANALYTICS_EVENT_TUTORIAL_COMPLETE:
                SetLogEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
                break;
        }
    }

    /**
     * Logs the event name with an empty parameter bundle.
     */
    private void SetLogEvent(String event){
        Bundle bundle = new Bundle();
        analytics.logEvent(event, bundle);
    }

    // login kind: 1 = Google, 2 = Facebook, 4 = guest
    private void Login(int login){
        // A login kind that matches none of the three constants still logs the event, just with an
        // empty bundle, and still starts the play-time timer.
        Bundle bundle = new Bundle();
        if(login == Defines.LOGIN_GOOGLE){
            bundle.putString(PARAM_KEY_LOGIN_KIND, PARAM_VALUE_LOGIN_GOOGLE);
        }
        else if(login == Defines.LOGIN_FACEBOOK) {
            bundle.putString(PARAM_KEY_LOGIN_KIND, PARAM_VALUE_LOGIN_FACEBOOK);
        }
        else if(login == Defines.LOGIN_GUEST){
            bundle.putString(PARAM_KEY_LOGIN_KIND, PARAM_VALUE_LOGIN_GUEST);
        }
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        // Set after logging so that a later Logout can report how long the session lasted.
        _isLogin = true;
        _StartTime = System.currentTimeMillis();
    }

    private void Logout(){
        if(_isLogin) {
            // Elapsed whole seconds, truncated; for example 3725 seconds gives 3725/60/60 = 1
            // hour, (3725 % 3600)/60 = 2 minutes and 3725 % 60 = 5 seconds, formatted as 1h : 2m :
            // 5s.
            int playTime = (int)((System.currentTimeMillis() - _StartTime) / 1000);
            String strPlayTime = MessageFormat.format(PARAM_VALUE_PLAY_TIME,
                    playTime / 60 / 60,
                    (playTime % 3600) / 60,
                    playTime % 60);

            Bundle bundle = new Bundle();
            bundle.putString(PARAM_KEY_PLAY_TIME, strPlayTime);
            analytics.logEvent(EVENT_LOG_OUT, bundle);
            // Cleared so that a second Logout without a new Login logs nothing.
            _isLogin = false;
        }
    }

    // 캐릭터 생성
    private void CreateHero(int count,String className){
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_KEY_CHAR_COUNT,count);
        bundle.putString(PARAM_KEY_CLASS_NAME,className);
        analytics.logEvent(EVENT_HERO_CREATE,bundle);
    }

    // 캐릭터 삭제
    private void DeleteHero(int level){
        Bundle bundle = new Bundle();
        // Uses Firebase's standard level parameter on a custom delete event.
        bundle.putInt(FirebaseAnalytics.Param.LEVEL,level);
        analytics.logEvent(EVENT_HERO_DELETE,bundle);
    }

    // 리더보드 진입
    private void Leaderboard(long score, String boardId){
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.SCORE,score);
        bundle.putString(FirebaseAnalytics.Param.LEADERBOARD_ID,boardId);
        analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE,bundle);
    }

    // 업적진입
    private void Achievement(String id){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID,id);
        analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT,bundle);
    }

    // 레벨업
    private void LevelUp(int level){
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.LEVEL,level);
        analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP,bundle);
    }

    // 아이템 구매
    private void BuyItem(int value,String item){
        Bundle bundle = new Bundle();
        // The item name uses the standard parameter, while the cost goes under a custom key on a
        // custom event name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,item);
        bundle.putInt(PARAM_KEY_COST_COUNT,value);
        analytics.logEvent(EVENT_BUY_ITEM,bundle);
    }
}
