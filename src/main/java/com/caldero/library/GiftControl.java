/*
 * Turns the gift mall's server JSON into GoodsInfo and GoodsReceiveInfo objects and into lists of
 * string maps, and hands the results to callers through callback interfaces. It also builds the
 * URL and parameters for the main-info request, and tracks which goods, company, theme and
 * recommendation identifiers count as new. Callers hand pending "new" data to setJsonGiftNewData.
 * compareGiftNewIconYn then checks it against a per-user file in app-private storage, and
 * saveJsonGiftNewData merges it into that file and clears it. Because saving clears the pending
 * data, a compare made after a save returns false until new data is set again.
 */
package com.caldero.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.caldero.application.ECTKApplication;
import com.caldero.info.GoodsInfo;
import com.caldero.info.GoodsReceiveInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A process-wide instance reached through ShareInstance, whose only mutable state is the pending
 * new-item object; the file name for that data is rebuilt from LoginControl's current user id on
 * every read and write.
 */
@SuppressWarnings("deprecation")
public class GiftControl {
	/**
	 * Created lazily on the first ShareInstance call; the public constructor still lets callers
	 * build separate instances, each with its own pending data.
	 */
	private static GiftControl gControl;

	/**
	 * Base of the per-user storage file name, which expands to "giftNewData_<userId>.txt".
	 */
	private final String giftFileNm = "giftNewData";
	/**
	 * Read once when the instance is built, so a later change to the application's domain is not
	 * seen by an existing instance.
	 */
	private final String Domain;
	/**
	 * Pending identifiers not yet merged into the file; null means nothing is pending, and
	 * saveJsonGiftNewData resets it to null after writing.
	 */
	private JSONObject jsonGiftNewData;
	
	/**
	 * Each list argument is null when its key is missing from the response, except the brand list,
	 * which is always non-null and possibly empty.
	 */
	public interface ResultGiftMainInfoCallback{
		void resultCompleted(boolean _Result, ArrayList<HashMap<String, String>> listArrBanner3, ArrayList<HashMap<String, String>> listArrBanner6, ArrayList<HashMap<String, String>> listArrBanner5, String _customerCenter, ArrayList<HashMap<String, String>> listArrGBrand, ArrayList<GoodsInfo> _listArrPopularGoods, ArrayList<HashMap<String, String>> listArrTheme, ArrayList<HashMap<String, String>> listArrExhibitGoods, ArrayList<HashMap<String, String>> listArrEventBrand);
	}
	
	public interface ResultGoodsInfosCallback{
		void resultCompleted(ArrayList<GoodsInfo> listArrGoodsInfo, int _totalCnt);
	}
	
	/**
	 * Needs ECTKApplication.INSTANCE to be set already, or construction throws.
	 */
	public GiftControl(){
		Domain = ECTKApplication.INSTANCE.getAppDomain();
	}
	
	public static GiftControl ShareInstance(){
		if(gControl == null)
			gControl = new GiftControl();
		
		return gControl;
	}
	
	public String getGiftDomain(){
		return Domain;
	}
	
	/**
	 * Returns a two-element list: the URL string at index 0 and the parameter map at index 1, so
	 * callers must cast by position; for a domain D the URL is D followed by
	 * "/SmartPhoneApp/Json/Mall/MainInfo.aspx".
	 */
	ArrayList<Object> getGiftMainInfoUrl(){
		ArrayList<Object> arrParam = new ArrayList<>();
		Map<String, String> mapParams = new HashMap<>();
        
        mapParams.put("memberYn", "Y");
        mapParams.put("isADArr", "Y");
           
        arrParam.add(Domain + "/SmartPhoneApp/Json/Mall/MainInfo.aspx");
        arrParam.add(mapParams);
        
		return arrParam;
	}
	
	/**
	 * optString yields "" for any missing key, so absent fields become empty strings, and
	 * ZZimGoodsChk defaults to false; the result is null only if an exception is thrown, for
	 * example when _obj is null, and that case is only logged.
	 */
	public GoodsInfo toGoodsInfoJSONParsing(JSONObject _obj) {
		GoodsInfo GInfo = null;

		try {
			// The key casing here ("GoodsCd", "Discount") differs from the popular-goods list in
			// setJsonGiftMainData, so this parser is not used for that list.
			String g_goodsCd = _obj.optString("GoodsCd");
			String g_goodsNm = _obj.optString("goodsNm");
			String g_price = _obj.optString("price");
			String g_viewPrice = _obj.optString("viewPrice");
			String g_discount = _obj.optString("Discount");
			String g_writeCompanyId = _obj.optString("writeCompanyId");
			String g_exChange = _obj.optString("exChange");
			String g_thumbnail = _obj.optString("thumbnail");
			String g_detailImage = _obj.optString("detailImage");
			String g_goodsDetailInfo = _obj.optString("goodsDetailinfo");
			String g_operationguide = _obj.optString("operationguide");
			String g_GoodsInfo = _obj.optString("GoodsInfo");
			String g_publisher = _obj.optString("publisher");
			String g_customerCenter = _obj.optString("customerCenter");
			String g_SalesCnt = _obj.optString("SalesCnt");
			String g_name = _obj.optString("name");
			String g_UseYn = _obj.optString("UseYn");
			String g_eventContent = _obj.has("eventContent") ? _obj.optString("eventContent"):"";
			String g_popularityYn = _obj.has("popularityYn") ? _obj.optString("popularityYn"):"";
			String g_recommendYn = _obj.has("recommendYn") ? _obj.optString("recommendYn"):"";
			Boolean g_zzim = _obj.has("ZZimGoodsChk") ? _obj.optBoolean("ZZimGoodsChk"):false;

			GInfo = new GoodsInfo(g_goodsCd, g_goodsNm, g_price, g_viewPrice
					, g_discount, g_writeCompanyId, g_exChange, g_thumbnail
					, g_detailImage, g_goodsDetailInfo, g_operationguide, g_GoodsInfo
					, g_publisher, g_customerCenter, g_SalesCnt, g_name, g_UseYn
					, g_eventContent, g_popularityYn, g_recommendYn, g_zzim);
		} catch (Exception e){
			Log.e("toGoodsInfoJSONParsing_Error", e.toString());
		}
		
		return GInfo;
	}
	
	/**
	 * Maps a received-goods JSON object onto GoodsReceiveInfo field by field; missing keys become
	 * "", and a null object or a constructor failure is logged and yields null.
	 */
	public GoodsReceiveInfo toGoodsJSONParsing(JSONObject _obj) {
		GoodsReceiveInfo goodsReceiveInfo = null;
		
		try {
			String g_appCd = _obj.optString("AppCd");
			String g_goodsCd = _obj.optString("goodsCD");
			String g_goodsNm = _obj.optString("goodsNm");
			String g_thumbnail = _obj.optString("thumbnail");
			String g_receiveUserId = _obj.optString("ReceiveUserId");
			String g_status = _obj.optString("Status");
			String g_nickNm = _obj.optString("nickNm");
			String g_isExpire = _obj.optString("isExpire");
			String g_price = _obj.optString("Price");
			String g_name = _obj.optString("name");
			String g_expireDtm = _obj.optString("expireDtm");
			String g_receiverNick = _obj.optString("ReceiverNick");
			String g_exChange = _obj.optString("exChange");
			String g_barcode = _obj.optString("barcode");
			String g_barcodeThumbnail = _obj.optString("barcodeThumbnail");
			String g_approvalDtm = _obj.optString("ApprovalDtm");
			String g_userId = _obj.optString("userid");
			String g_refundType = _obj.optString("RefundType");
			String g_viewPrice = _obj.optString("viewPrice");
			String g_refundPrice = _obj.optString("RefundPrice");
			String g_approvalType = _obj.optString("ApprovalType");
			String g_refundDtm = _obj.optString("RefundDtm");
			String g_approvalStatus = _obj.optString("ApprovalStatus");
			String g_goodsType = _obj.optString("goodsType");
			String g_canDeleteYn = _obj.optString("CanDeleteYn");
			String g_INIPayLink = _obj.optString("INIPayLink");
			
			goodsReceiveInfo = new GoodsReceiveInfo(g_appCd, g_goodsCd, g_goodsNm, g_thumbnail, g_receiveUserId, g_status
					, g_nickNm, g_isExpire, g_price, g_name, g_expireDtm, g_receiverNick, g_exChange, g_barcode, g_barcodeThumbnail
					, g_approvalDtm, g_userId, g_refundType, g_viewPrice, g_refundPrice, g_approvalType, g_refundDtm, g_approvalStatus
					, g_goodsType, g_canDeleteYn, g_INIPayLink);
		} catch (Exception e){
			Log.e("toJSONParsing_Error", e.toString());
		}
		
		return goodsReceiveInfo;
	}
	
	/**
	 * Expects string arrays under "newGoodsCd" and integer arrays under "newCompanyIdx",
	 * "newGiftThemeIdx" and "newGiftRecomIdx"; other keys are ignored.
	 */
	public void setJsonGiftNewData(JSONObject jsonObject){
		this.jsonGiftNewData = jsonObject;
	}
	
	private JSONObject getJsonGiftNewData(){
		return jsonGiftNewData;
	}
	
	/**
	 * If the stored file holds text that is not JSON, getSaveGiftNewData returns null and the
	 * first has() call throws. The catch swallows it, so nothing is written and the pending data
	 * stays set. A non-integer value in one of the index arrays also ends the whole save here.
	 */
	public void saveJsonGiftNewData(Context mContext){
		try {
			JSONObject newDataObj = getSaveGiftNewData(mContext);
			JSONObject newDataSet = getJsonGiftNewData();
			
			JSONArray targetAry;
			JSONArray companyAry;
			JSONArray themeAry;
			JSONArray recomAry;
			JSONArray updateAry;
			
			Boolean checkYn;
			String chkStr;
			int chkInt;
			
			// Each list starts from the saved one (empty when the saved file lacks the key), so a
			// key without pending values, or no pending data at all, is written back unchanged.
			targetAry = newDataObj.has("newGoodsCd") ? newDataObj.getJSONArray("newGoodsCd") : new JSONArray();
			companyAry = newDataObj.has("newCompanyIdx") ? newDataObj.getJSONArray("newCompanyIdx") : new JSONArray();
			themeAry = newDataObj.has("newGiftThemeIdx") ? newDataObj.getJSONArray("newGiftThemeIdx") : new JSONArray();
			recomAry = newDataObj.has("newGiftRecomIdx") ? newDataObj.getJSONArray("newGiftRecomIdx") : new JSONArray();
			
			// With no pending data the four saved arrays are still rewritten as they are, and the
			// pending field is cleared.
			if(newDataSet != null){
				if(newDataSet.has("newGoodsCd")){
					updateAry = newDataSet.getJSONArray("newGoodsCd");
					
					// Values already present, or added earlier in this same loop, are skipped. For
					// example, saved ["A"] plus pending ["A","B","B"] becomes ["A","B"].
					for(int i=0; i<updateAry.length(); i++){
						chkStr = updateAry.getString(i);
						
						checkYn = false;
						
						for(int j=0; j<targetAry.length(); j++){
							if(chkStr.equals(targetAry.getString(j)))
								checkYn = true;
						}
						
						if(!checkYn)
							targetAry.put(chkStr);
					}
					
					
					// Keeps the goods list bounded: past 100 entries it is passed through
					// Library.removeJsonArr with limit 100, and the three index lists below use a
					// limit of 40.
					if(targetAry.length() > 100)
						targetAry = Library.removeJsonArr(targetAry, 100);
				}
				
				if(newDataSet.has("newCompanyIdx")){
					updateAry = newDataSet.getJSONArray("newCompanyIdx");
					
					for(int i=0; i<updateAry.length(); i++){
						// getInt throws if an entry is not numeric, which aborts the whole save
						// through the outer catch.
						chkInt = updateAry.getInt(i);
						
						checkYn = false;
						
						for(int j=0; j<companyAry.length(); j++){
							if(chkInt == companyAry.getInt(j))
								checkYn = true;
						}
						
						if(!checkYn)
							companyAry.put(chkInt);
					}
					
					if(companyAry.length() > 40)
						companyAry = Library.removeJsonArr(companyAry, 40);
				}
				
				if(newDataSet.has("newGiftThemeIdx")){
					updateAry = newDataSet.getJSONArray("newGiftThemeIdx");
					
					for(int i=0; i<updateAry.length(); i++){
						chkInt = updateAry.getInt(i);
						
						checkYn = false;
						
						for(int j=0; j<themeAry.length(); j++){
							if(chkInt == themeAry.getInt(j))
								checkYn = true;
						}
						
						if(!checkYn)
							themeAry.put(chkInt);
					}
					
					if(themeAry.length() > 40)
						themeAry = Library.removeJsonArr(themeAry, 40);
				}
				
				if(newDataSet.has("newGiftRecomIdx")){
					updateAry = newDataSet.getJSONArray("newGiftRecomIdx");
					
					for(int i=0; i<updateAry.length(); i++){
						chkInt = updateAry.getInt(i);
						
						checkYn = false;
						
						for(int j=0; j<recomAry.length(); j++){
							if(chkInt == recomAry.getInt(j))
								checkYn = true;
						}
						
						if(!checkYn)
							recomAry.put(chkInt);
					}
					
					if(recomAry.length() > 40)
						recomAry = Library.removeJsonArr(recomAry, 40);
				}
			}
			
			// A fresh object holding only the four known keys is written, so any other key in the
			// old file is dropped.
			JSONObject tmpDataObj = new JSONObject();
			tmpDataObj.put("newGoodsCd", targetAry);
			tmpDataObj.put("newCompanyIdx", companyAry);
			tmpDataObj.put("newGiftThemeIdx", themeAry);
			tmpDataObj.put("newGiftRecomIdx", recomAry);
			
			saveJsonGiftDataFile(mContext, tmpDataObj.toString());
			
			// Cleared even when the write failed, because saveJsonGiftDataFile catches and logs
			// its own errors.
			this.jsonGiftNewData = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveJsonGiftDataFile(Context mContext, String _dataStr){
		// The name depends on the current user id, so each user has a separate file; a user change
		// between compare and save makes them touch different files.
		String fileNm = giftFileNm + "_" + LoginControl.ShareInstance().getUserId() + ".txt";
		
		// An empty string is not written, so the existing file keeps its contents.
		if(!TextUtils.isEmpty(_dataStr)){
			try{
				FileOutputStream fos;
				// MODE_PRIVATE replaces any existing file rather than appending to it.
				fos = mContext.openFileOutput(fileNm, Context.MODE_PRIVATE);
	    		// Encoded with the platform default charset, matching the InputStreamReader used
	    		// by getJsonGiftData.
	    		fos.write(_dataStr.getBytes());
	    		fos.close();
			}catch(Exception e){
				e.printStackTrace();
				Log.e("##saveJsonGiftDataFile_Error##", e.toString());
			}
		
		}
	}
	
	/**
	 * Reading stops at end of file (readLine returns null) or at the first blank line. That is
	 * enough here because the file holds the one-line output of JSONObject.toString.
	 */
	private String getJsonGiftData(Context mContext){
		StringBuffer strJson = new StringBuffer();
		String fileNm = giftFileNm + "_" + LoginControl.ShareInstance().getUserId() + ".txt";
		
		try{
    		FileInputStream fis = mContext.openFileInput(fileNm);
    		BufferedReader buffreader = new BufferedReader(new InputStreamReader(fis));
    		
    		String strLine = buffreader.readLine();
    		
    		while (!TextUtils.isEmpty(strLine)) {
    			strJson.append(strLine);
    			strJson.append("\n");
    			strLine = buffreader.readLine();
    		}
		}catch(Exception e){
			// A missing file or a read error discards any partial text, so callers see "" and
			// treat the data as empty.
			strJson.setLength(0);
		}
		
		return strJson.toString();
	}
	
	/**
	 * Returns a new empty object when nothing is stored, the parsed object when the text is valid
	 * JSON, and null when the text cannot be parsed.
	 */
	private JSONObject getSaveGiftNewData(Context mContext){
		JSONObject jsonObjShake = null;
		
		String tmpPostShakeData = getJsonGiftData(mContext);
		if(!TextUtils.isEmpty(tmpPostShakeData)){
			try{
				jsonObjShake = new JSONObject(tmpPostShakeData);
			}catch(Exception e){
				Log.e("GiftControl_JsonParsing_Error", e.toString());
			}
		}else{
			jsonObjShake = new JSONObject();
		}
		
		return jsonObjShake;
	}
	
	/**
	 * Reports true as soon as any pending value is absent from the matching saved array. It checks
	 * goods codes, then company, theme and recommendation indexes, and skips the later groups once
	 * one hit is found. For example, saved ["A"] against pending ["A","B"] is true at "B". It
	 * reads both sets without changing either one.
	 */
	public Boolean compareGiftNewIconYn(Context mContext){
		Boolean chkYn = false;
		
		try{
			JSONObject newDataObj = getSaveGiftNewData(mContext);
			JSONObject newDataSet = getJsonGiftNewData();
			
			JSONArray targetAry;
			JSONArray updateAry;
			
			Boolean checkYn;
			String chkStr;
			int chkInt;
			
			targetAry = new JSONArray();
			
			// With no pending data the result stays false; an exception partway through returns
			// whatever was found before it.
			if(newDataSet != null){
				if(newDataSet.has("newGoodsCd")){
					updateAry = newDataSet.getJSONArray("newGoodsCd");
					
					if(newDataObj.has("newGoodsCd"))
						targetAry = newDataObj.getJSONArray("newGoodsCd");
					
					for(int i=0; i<updateAry.length(); i++){
						chkStr = updateAry.getString(i);
						
						checkYn = false;
						
						for(int j=0; j<targetAry.length(); j++){
							if(chkStr.equals(targetAry.getString(j)))
								checkYn = true;
						}
						
						if(!checkYn){
							chkYn = true;
							break;
						}
					}
				}
				
				
				// Reset before each group so that a key missing from the saved file compares
				// against an empty array, which makes every pending value in that group count as
				// new.
				targetAry = new JSONArray();
				
				if(!chkYn){
					if(newDataSet.has("newCompanyIdx")){
						updateAry = newDataSet.getJSONArray("newCompanyIdx");
						
						if(newDataObj.has("newCompanyIdx"))
									targetAry = newDataObj.getJSONArray("newCompanyIdx");
						
						for(int i=0; i<updateAry.length(); i++){
							chkInt = updateAry.getInt(i);
							
							checkYn = false;
							
							for(int j=0; j<targetAry.length(); j++){
								if(chkInt == targetAry.getInt(j))
									checkYn = true;
							}
							
							if(!checkYn){
								chkYn = true;
								break;
							}
						}
					}
				}
				
				targetAry = new JSONArray();
				
				if(!chkYn){
					if(newDataSet.has("newGiftThemeIdx")){
						updateAry = newDataSet.getJSONArray("newGiftThemeIdx");
						
						if(newDataObj.has("newGiftThemeIdx"))
									targetAry = newDataObj.getJSONArray("newGiftThemeIdx");
						
						for(int i=0; i<updateAry.length(); i++){
							chkInt = updateAry.getInt(i);
							
							checkYn = false;
							
							for(int j=0; j<targetAry.length(); j++){
								if(chkInt == targetAry.getInt(j))
									checkYn = true;
							}
							
							if(!checkYn){
								chkYn = true;
								break;
							}
						}
					}
				}
				
				targetAry = new JSONArray();
				
				if(!chkYn){
					if(newDataSet.has("newGiftRecomIdx")){
						updateAry = newDataSet.getJSONArray("newGiftRecomIdx");
						
						if(newDataObj.has("newGiftRecomIdx"))
									targetAry = newDataObj.getJSONArray("newGiftRecomIdx");
						
						for(int i=0; i<updateAry.length(); i++){
							chkInt = updateAry.getInt(i);
							
							checkYn = false;
							
							for(int j=0; j<targetAry.length(); j++){
								if(chkInt == targetAry.getInt(j))
									checkYn = true;
							}
							
							if(!checkYn){
								chkYn = true;
								break;
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return chkYn;
	}
	
	/**
	 * Parses a JSON array of goods and invokes the callback synchronously on the calling thread.
	 * The callback also runs on empty or bad input, then with an empty list and a count of 0.
	 */
	public void setJsonGoodsInfos(String postData, ResultGoodsInfosCallback mListener){
		String jsonString = postData;
		ArrayList<GoodsInfo> listArrGoodsInfo = new ArrayList<>();

		int totalCnt = 0;
		
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONArray jsonAry = new JSONArray(jsonString);
				
				for (int i = 0; i < jsonAry.length(); i++) {
					JSONObject obj = jsonAry.optJSONObject(i);
					
					if (obj != null) {
						// The count is read from the first non-null object, and read again from
						// later ones while it is still 0. For [{"totalCnt":"25"},{...}] it is 25.
						// A missing totalCnt gives "", which makes parseInt throw and ends the
						// loop with the goods gathered so far.
						if (totalCnt == 0)
							totalCnt = Integer.parseInt(obj.optString("totalCnt"));
						
						GoodsInfo gInfo = toGoodsInfoJSONParsing(obj);
						// Objects that fail to parse are left out, so the list can be shorter than
						// the array.
						if(gInfo != null)
							listArrGoodsInfo.add(gInfo);
					}
				}
			} catch (Exception e) {
				Log.e("saleGoodsList_Error", e.toString());
			}
		}
		
		mListener.resultCompleted(listArrGoodsInfo, totalCnt);
	}
	
	/**
	 * Brand, popular, theme, recommended and event-brand lists are filled whatever the result
	 * field says. Ads are read, and mResult becomes true, only when the URL-decoded result equals
	 * "success" in any case. On an exception the lists built so far are passed on and the later
	 * ones stay null.
	 */
	public void setJsonGiftMainData(String postData, ResultGiftMainInfoCallback mListener){
		Boolean mResult = false;
    	
    	String _customerCenter = "";
		
		ArrayList<GoodsInfo> _listArrPopularGoods=null;
		ArrayList<HashMap<String, String>> listArrTheme=null;
		ArrayList<HashMap<String, String>> listArrExhibitGoods=null;
    	ArrayList<HashMap<String, String>> listArrGBrand = new ArrayList<>();
    	ArrayList<HashMap<String, String>> listArrBanner3=null;
    	ArrayList<HashMap<String, String>> listArrBanner5=null;
    	ArrayList<HashMap<String, String>> listArrBanner6=null;
    	ArrayList<HashMap<String, String>> listArrEventBrand=null;
    	
    	try {
    		JSONObject jsonObj = new JSONObject(postData);
			String returnResult = jsonObj.optString("result");
			// A missing result gives "", which is not "success", so mResult stays false;
			// URLDecoder turns "+" and percent escapes back into characters.
			returnResult = URLDecoder.decode(returnResult, "UTF-8");
			
    		_customerCenter = URLDecoder.decode(jsonObj.optString("customerCenter"), "UTF-8");
			
			JSONArray jsonArray = jsonObj.optJSONArray("brand");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					
					if (obj != null) {
						HashMap<String, String> info = new HashMap<>();

						info.put("name", obj.optString("name"));
						info.put("companyId", obj.optString("companyId"));
						info.put("cnt", obj.optString("cnt"));
						info.put("newYn", obj.optString("newYn"));
						
						listArrGBrand.add(info);
					}
				}
			}
			
			// Creating the list only when the key exists lets receivers tell an absent section
			// (null) from an empty or non-array one (empty list); the theme, recommended and
			// event-brand lists below follow the same rule.
			if(jsonObj.has("popularGoodsList"))
				_listArrPopularGoods = new ArrayList<>();
			
			JSONArray popularJSONAry = jsonObj.optJSONArray("popularGoodsList");
			if (popularJSONAry != null) {
				for (int i = 0; i < popularJSONAry.length(); i++) {
					JSONObject obj = popularJSONAry.optJSONObject(i);
					
					if (obj != null) {
						String g_goodsCd = obj.optString("goodsCd");
						String g_goodsNm = obj.optString("goodsNm");
						String g_price = obj.optString("price");
						String g_discount = obj.optString("discount");
						
						String g_thumbnail = obj.optString("thumbnail");
						String g_name = obj.optString("name");
						String g_recommendYn = obj.optString("recomYn");
						Boolean g_zzim = obj.optBoolean("ZZimGoodsChk");
						
						// Built directly because this list uses lowercase keys ("goodsCd",
						// "discount", "recomYn"); fields the list does not carry are set to "".
						GoodsInfo GInfo = new GoodsInfo(g_goodsCd, g_goodsNm, g_price, ""
								, g_discount, "", "", g_thumbnail, "", "", "", ""
								, "", "", "", g_name, "", "", "", g_recommendYn, g_zzim);	
						_listArrPopularGoods.add(GInfo);
					}
				}
			}
			
			if(jsonObj.has("themeList"))
				listArrTheme = new ArrayList<>();
			
			JSONArray themeJSONAry = jsonObj.optJSONArray("themeList");
			if (themeJSONAry != null) {
				for (int i = 0; i < themeJSONAry.length(); i++) {
					JSONObject obj = themeJSONAry.optJSONObject(i);
					
					if (obj != null) {
						HashMap<String, String> info = new HashMap<>();

						info.put("idx", obj.optString("idx"));
						info.put("name", obj.optString("name"));
						info.put("thumbnail", obj.optString("thumbnail"));
						
						listArrTheme.add(info);
					}
				}
			}
			
			if(jsonObj.has("recomGoods"))
				listArrExhibitGoods = new ArrayList<>();
			
			JSONArray exhibitJSONAry = jsonObj.optJSONArray("recomGoods");
			if (exhibitJSONAry != null) {
				for (int i = 0; i < exhibitJSONAry.length(); i++) {
					JSONObject obj = exhibitJSONAry.optJSONObject(i);
					
					if (obj != null) {
						HashMap<String, String> info = new HashMap<>();

						info.put("idx", obj.optString("idx"));
						info.put("thumbnail", obj.optString("thumbnail"));
						
						listArrExhibitGoods.add(info);
					}
				}
			}
			
			if(jsonObj.has("brandWithGoodList"))
				listArrEventBrand = new ArrayList<>();
			
			JSONArray eventBrandJSONAry = jsonObj.optJSONArray("brandWithGoodList");
			if (eventBrandJSONAry != null) {
				for (int i = 0; i < eventBrandJSONAry.length(); i++) {
					JSONObject obj = eventBrandJSONAry.optJSONObject(i);
					
					if (obj != null) {
						HashMap<String, String> info = new HashMap<>();

						info.put("thumbnail", obj.optString("thumbnail"));
						info.put("name", obj.optString("name"));
						info.put("companyId", obj.optString("companyId"));
						info.put("newYn", obj.optString("newYn"));
						
						listArrEventBrand.add(info);
					}
				}
			}
			
			if (returnResult.equalsIgnoreCase("success")) {
				if(jsonObj.has("ad")){
					JSONArray jsonAD = jsonObj.optJSONArray("ad");
					if (jsonAD != null) {
						for (int i = 0; i < jsonAD.length(); i++) {
							JSONObject obj = jsonAD.optJSONObject(i);
							
							if (obj != null) {
								HashMap<String, String> info = new HashMap<>();
								
								// Ads without a location code are skipped entirely.
								if(!TextUtils.isEmpty(obj.optString("locCd"))) {
									info.put("adIdx", obj.optString("adIdx"));
									info.put("locCd", obj.optString("locCd"));
									
									info.put("imgUrl", obj.optString("imgUrl"));
									info.put("linkUrl", obj.optString("linkUrl"));
									
									// sort ads into banner lists by location code
									String locAdYn = obj.optString("locCd");
									// Location code "05003" goes to listArrBanner3, "05006" to
									// listArrBanner6 and "05007" to listArrBanner5; an ad with any
									// other code is dropped, and a banner list stays null until
									// its first ad arrives.
									switch (locAdYn){
									case "05003":
										if(listArrBanner3 == null)
											listArrBanner3 = new ArrayList<>();
										
										listArrBanner3.add(info);
										break;
									case "05006":
										if(listArrBanner6 == null)
											listArrBanner6 = new ArrayList<>();
										
										listArrBanner6.add(info);
										break;
										
									case "05007":
										if(listArrBanner5 == null)
											listArrBanner5 = new ArrayList<>();
										
										listArrBanner5.add(info);
										break;
									}
								}
							}
						}
					}
				}
				
				mResult = true;
			}
			
		}catch(Exception e){
			Log.e("setJsonGiftMainData_Error", e.toString());
		}
    	
    	// Banners are passed in the order 3, 6, 5, which matches the callback's parameter order
    	// rather than the numeric order.
    	mListener.resultCompleted(mResult, listArrBanner3, listArrBanner6, listArrBanner5, _customerCenter, listArrGBrand, _listArrPopularGoods, listArrTheme, listArrExhibitGoods, listArrEventBrand);
	}
}
