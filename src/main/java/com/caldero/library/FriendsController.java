/*
 * Keeps an in-memory friends list and plus-friends list fetched from the server, shared through
 * one instance that ShareInstance creates on first use. beginLoadFriendsList either fetches
 * through RetrofitController, parses the JSON into the lists, sorts users, notifies every
 * registered listener and writes a copy to the local table database on a new thread, or, when
 * users are cached and no reload is forced, just notifies listeners with the cached lists. The
 * change methods then edit single entries in place. Listeners are added and removed with
 * setCallback and removeCallbck.
 */
package com.caldero.library;

import android.text.TextUtils;
import android.util.Log;

import com.caldero.comm.data.RetrofitController;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.UserInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsController
{
	/**
	 * Single shared instance; stays null until the first ShareInstance call.
	 */
	private  static  FriendsController fControl;
    public  interface iFriendsListLoaded
    {
        void friendsListLoaded(final ArrayList<UserInfo> _lst , final ArrayList<PlusFriendsInfo> _lstPf , final int _myPfCnt);
    }

    /**
     * Registered listeners, compared by identity, so the same object is held at most once.
     */
    private final ArrayList<iFriendsListLoaded> arrCallback = new ArrayList<iFriendsListLoaded>();
    /**
     * Public live list whose contents are replaced on each successful parse; listeners receive
     * this same object, not a copy.
     */
    public final ArrayList<UserInfo> arrUserInfo = new ArrayList<UserInfo>();
    private final ArrayList<PlusFriendsInfo> arrPlusFriendsInfo = new ArrayList<PlusFriendsInfo>();
    /**
     * Taken from the server's myPfCnt field and then moved up or down by changePlusFriendsStatus.
     */
    private int myPfCnt = 0;

    public  static  FriendsController ShareInstance()
    {
        if (fControl == null) {
			fControl = new FriendsController();
		}
        return  fControl;
    }

    /**
     * Empties the user list and all listeners but keeps the plus-friends list and count; with the
     * user list now empty, the next beginLoadFriendsList call fetches from the server even when
     * not forced.
     */
    public  void Clear()
    {
        if(fControl.arrUserInfo.size() > 0)
            fControl.arrUserInfo.clear();
        if(this.arrCallback.size() >0)
            this.arrCallback.clear();
    }


    /**
     * Adds the listener only if that exact object is not already registered, then returns the
     * shared instance so calls can be chained.
     */
    public  FriendsController setCallback(final iFriendsListLoaded _iCallback)
    {
        boolean isExists = false;
        for(int i=0, size= this.arrCallback.size(); i < size; i++)
        {
            if(arrCallback.get(i) == _iCallback)
            {
                isExists = true;
                break;
            }
        }

        if(!isExists)
            this.arrCallback.add(_iCallback);
        return this.fControl;
    }

    /**
     * Removes the first identity match; the break is needed because removal shifts later entries
     * while the loop bound was cached. An unknown listener leaves the list unchanged.
     */
    public  FriendsController removeCallbck(final iFriendsListLoaded _iCallback)
    {
        for(int i=0, size = this.arrCallback.size(); i < size; i++)
        {
            if(this.arrCallback.get(i) == _iCallback){
                this.arrCallback.remove(i);
                break;
            }
        }

        return  fControl;
    }
    
    /**
     * 친구 리스트 목록 가져오기
     */
    public FriendsController beginLoadFriendsList(final String _userId, final boolean _doForceed)
    {

        // Fetches when no users are cached or a reload is forced; otherwise the else branch
        // answers from memory.
        if(this.arrUserInfo.size() == 0 || _doForceed)
        {
            RetrofitController.INSTANCE.getUserFriendList(_userId, "", new RetrofitController.RetrofitCallback<String>() {

                @Override
                public void onSuccess(String object) {
                    // Parsing replaces the lists only on full success, so if it fails the
                    // listeners below are still called with the previous contents.
                    FriendsController.this.jsonDataParsing(object);
                    // Sorting happens before listeners run and before the database snapshot is
                    // taken, so both see the sorted order.
                    Collections.sort(FriendsController.this.arrUserInfo,Library.sortComparatorName);
                    for(int i = 0; i < FriendsController.this.arrCallback.size(); i++)
                    {
                        FriendsController.this.arrCallback.get(i).friendsListLoaded(FriendsController.this.arrUserInfo, FriendsController.this.arrPlusFriendsInfo, FriendsController.this.myPfCnt);
                    }


                    // Insert Table DB
                    if (FriendsController.this.arrUserInfo != null && FriendsController.this.arrUserInfo.size() > 0)
                    {
                        final ArrayList<UserInfo> _snapshot = new ArrayList<UserInfo>(FriendsController.this.arrUserInfo);
                        final Runnable _myRunnable = new Runnable()
                        {
                            public void run()
                            {
                                // Writes all users in one call, then adds a friend-info row only
                                // for entries whose otoId parses to a positive number; for example
                                // "0" is skipped, and "abc" throws, is logged, and the loop goes
                                // on with the next entry.
                                ECTKTableDBbase.ShareInstance().userInsert(_snapshot);
                                for(int i=0; i < _snapshot.size(); i++)
                                {
                                    try
                                    {
                                        if(!TextUtils.isEmpty(_snapshot.get(i).otoId))
                                        {
                                            long otoId = Long.parseLong(_snapshot.get(i).otoId);
                                            if(otoId > 0)
                                            {
                                                ECTKTableDBbase.ShareInstance().insert_tbFriendsInfo( _snapshot.get(i).userId,
                                                        otoId,
                                                        _snapshot.get(i).nickNm,
                                                        _snapshot.get(i).introDesc,
                                                        _snapshot.get(i).thumbUrl,
                                                        _snapshot.get(i).status
                                                );
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("FriendController_FirendsList_Error" , e.toString());
                                    }

                                }
                            }
                        };
                        // The database write runs on its own thread over a copy of arrUserInfo
                        // taken before the thread starts, so later reloads do not change it.
                        Thread myThread = new Thread(_myRunnable);
                        myThread.start();
                    }
                }

                @Override
                public void onFailure(int code) {
                    // Failure and error are only logged; listeners are not called, so they get no
                    // result for this request.
                    Log.e("beginLoadFriendsList", "fail code:" + code);
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e("beginLoadFriendsList", "error:" + throwable);
                }
            });
        }
        else
        {
            // Cached path: listeners are called synchronously, before this method returns.
            for(int i=0; i < this.arrCallback.size(); i++)
                this.arrCallback.get(i).friendsListLoaded(this.arrUserInfo, this.arrPlusFriendsInfo, this.myPfCnt);
        }

        return this.fControl;
    }


    /**
     * Updates the first user whose userId matches, both in memory and in the database, and returns
     * whether one was found; with no match nothing is written.
     */
    public boolean changeFriendStatus(final String _userId, final String stauts)
    {
        boolean isFnd = false;
        for(int i=0, size = this.arrUserInfo.size(); i < size; i++)
        {
            if(this.arrUserInfo.get(i).userId.equals(_userId))
            {
                isFnd = true;
                this.arrUserInfo.get(i).status = stauts;
                // Update DB
                ECTKTableDBbase.ShareInstance().update_tbFriendsInfo( _userId, stauts);
                break;
            }
        }

        return isFnd;
    }

    /**
     * Changes only the in-memory display name; no database write happens here.
     */
    public void changeFriendName(final String _userId, final String name)
    {
        for(int i=0, size = this.arrUserInfo.size(); i < size; i++)
        {
            if(this.arrUserInfo.get(i).userId.equals(_userId))
            {
                this.arrUserInfo.get(i).userFriendNm = name;
                break;
            }
        }
    }

    /**
     * Same as the userId overload, but matches by the numeric value of each entry's otoId string.
     */
    public void changeFriendName(final long _otoId, final String name)
    {
        for(int i=0; i < this.arrUserInfo.size(); i++)
        {
            // Entries with an empty otoId are skipped; Long.parseLong throws on a non-numeric
            // otoId, ending the search at that entry.
            if(!TextUtils.isEmpty(this.arrUserInfo.get(i).otoId) && Long.parseLong(this.arrUserInfo.get(i).otoId) == _otoId)
            {
                this.arrUserInfo.get(i).userFriendNm = name;
                break;
            }
        }
    }

    /**
     * A receiveYn of "Y" in any case adds one to myPfCnt and any other value subtracts one, on
     * every call whether or not the stored value changes; for example two calls with "Y" for the
     * same entry raise the count by two. An unknown pfOtoId changes nothing.
     */
    public void changePlusFriendsStatus(final long pfOtoId , final String  _receiveYn)
    {
        for(int i=0, size = this.arrPlusFriendsInfo.size(); i < size; i++) {
            if (arrPlusFriendsInfo.get(i).otoId == pfOtoId) {
				if (_receiveYn.equalsIgnoreCase("Y")) {
					myPfCnt++;
				} else {
					myPfCnt--;
				}
				arrPlusFriendsInfo.get(i).receiveYn = _receiveYn;
				break;
            }
        }
    }

    /**
     * Builds new lists in locals and swaps them into the fields only at the end, so any exception
     * part way leaves the previous lists intact; it is caught and logged here.
     */
    private void jsonDataParsing(final String jsonStr)
    {
        try
        {
            JSONObject jObj = new JSONObject(jsonStr);
            // getString throws when "result" is missing, which ends parsing with the old lists
            // kept; any result other than "success", ignoring case, also leaves them untouched.
            String result = URLDecoder.decode(jObj.getString("result"), "UTF-8");
            if(result.equalsIgnoreCase("success"))
            {
                ArrayList<UserInfo> userFriends = new ArrayList<UserInfo>();
                ArrayList<PlusFriendsInfo> _TmppfList = new ArrayList<PlusFriendsInfo>();
                // userFriends List.
                JSONArray jArr = jObj.optJSONArray("list");
                if (jArr != null)
                {
                    for (int i = 0; i < jArr.length(); i++)
                    {
                        JSONObject subObj = jArr.getJSONObject(i);
                        // optString gives "" for a missing key, and URLDecoder turns %xx sequences
                        // and '+' into characters and spaces.
                        String userId = URLDecoder.decode(subObj.optString("friendUserId"), "UTF-8");
                        String thumb = URLDecoder.decode(subObj.optString("thumb"), "UTF-8");
                        String nickNm = URLDecoder.decode(subObj.optString("nickNm"), "UTF-8");
                        String intro = URLDecoder.decode(subObj.optString("intro"), "UTF-8");
                        String status = URLDecoder.decode(subObj.optString("status"), "UTF-8");
                        String otoId = URLDecoder.decode(subObj.optString("otoId"), "UTF-8");

                        String userFriendNm = URLDecoder.decode(subObj.optString("userFriendNm"), "UTF-8");
                        UserInfo uitmp = new UserInfo(userId, nickNm, intro, thumb, status, otoId);
                        // A server-side rename is kept on the entry and, when otoId is present,
                        // saved to the database right away; a non-numeric otoId throws here and
                        // aborts the whole parse, though rename rows already written stay.
                        if( !TextUtils.isEmpty(userFriendNm))
                        {
                            uitmp.userFriendNm = userFriendNm;
                            if(!TextUtils.isEmpty(otoId))
                                ECTKTableDBbase.ShareInstance().insert_UserRename( Long.parseLong(otoId), userId, userFriendNm);
                        }
                        userFriends.add(uitmp);
                    }
                }

                // plusFriend list
                if(jObj.has("pfList"))
                {
                    // optJSONArray returns null when pfList is not an array, which the null check
                    // turns into an empty plus-friends list.
                    JSONArray pfArray = jObj.optJSONArray("pfList");
                    if(pfArray != null)
                    {
                        for(int i=0; i < pfArray.length(); i++)
                        {
                            JSONObject obj = pfArray.optJSONObject(i);
                            if(obj != null)
                            {
                                String nickNm = URLDecoder.decode(obj.optString("nickNm"), "UTF-8");
                                String url = URLDecoder.decode(obj.optString("url"), "UTF-8");
                                String thumb = URLDecoder.decode(obj.optString("thumb"), "UTF-8");
                                String introDesc = URLDecoder.decode(obj.optString("introDesc"), "UTF-8");
                                String  receiveYn = URLDecoder.decode(obj.optString("receiveYn"), "UTF-8");
                                // optLong yields 0 when otoId is missing or not numeric.
                                long otoId = obj.optLong("otoId");
                                String phone = "";
                                if(obj.has("phone"))
                                {
                                    phone = URLDecoder.decode(obj.optString("phone"), "UTF-8");
                                }
                                // Address falls back to the phone value; with phone "x" and no
                                // address key, address becomes "x", and with neither key it is "".
                                String address = phone;
                                if(obj.has("address"))
                                {
                                    address = URLDecoder.decode(obj.optString("address"), "UTF-8");
                                }
                                PlusFriendsInfo tmp = new PlusFriendsInfo(nickNm,url,thumb,introDesc,receiveYn,otoId,address,"");
                                _TmppfList.add(tmp);
                            }
                        }
                    }
                }

                // myPlusFriends Count.
                if(jObj.has("myPfCnt"))
                {
                    try{
                        // optInt returns 0 for a missing or unparsable value instead of throwing;
                        // when the key is absent entirely, myPfCnt keeps its previous value.
                        this.myPfCnt = jObj.optInt("myPfCnt");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.myPfCnt = 0;
                    }
                }

                // Swapping in place keeps the same list objects, so listeners holding them see the
                // new contents.
                this.arrUserInfo.clear();
                this.arrUserInfo.addAll(userFriends);
                this.arrPlusFriendsInfo.clear();
                this.arrPlusFriendsInfo.addAll(_TmppfList);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.e("getUserFriendList_Error", e.toString());
        }
    }
}
