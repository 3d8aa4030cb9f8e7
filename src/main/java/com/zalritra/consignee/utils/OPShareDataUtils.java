package com.zalritra.consignee.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class OPShareDataUtils {
	private static SharedPreferences sp;

	private static void init(Context context, String fileName){
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void setSharedIntData(Context context, String fileName,String feildName, int value) {
		init(context, fileName);
		sp.edit().putInt(feildName, value).commit();
	}
	public static int getSharedIntData(Context context, String fileName,String feildName) {
		init(context, fileName);
		// A missing key reads as 0. Use getSharedIntDataWithDefault when 0 is a valid stored
		// value.
		return sp.getInt(feildName, 0);
	}

	public static int getSharedIntDataWithDefault(Context context, String fileName,String feildName, int defaultval) {
		init(context, fileName);
		return sp.getInt(feildName, defaultval);
	}

	public static void setSharedlongData(Context context, String fileName,String feildName, long value) {
		init(context, fileName);
		sp.edit().putLong(feildName, value).commit();
	}
	public static long getSharedlongData(Context context, String fileName,String feildName) {
		init(context, fileName);
		// A missing key reads as 0.
		return sp.getLong(feildName, 0l);
	}

	
	public static void setSharedFloatData(Context context, String fileName,String feildName, float value) {
		init(context, fileName);
		sp.edit().putFloat(feildName, value).commit();
	}
	public static Float getSharedFloatData(Context context, String fileName,String feildName) {
		init(context, fileName);
		return sp.getFloat(feildName, 0F);
	}

	public static void setSharedBooleanData(Context context, String fileName,String feildName, boolean state) {
		init(context, fileName);
		sp.edit().putBoolean(feildName, state).commit();
	}
	public static void setSharedBooleanDataWithDefault(Context context, String fileName,String feildName, boolean state, boolean defaultval) {
		init(context, fileName);
		sp.edit().putBoolean(feildName, state).commit();
	}

	public static Boolean getSharedBooleanData(Context context, String fileName,String feildName) {
		init(context, fileName);
		// A missing key reads as false here, while getSharedBooleanDataDefaultTrue below reads a
		// missing key as true.
		return sp.getBoolean(feildName,false);
	}
	public static Boolean getSharedBooleanDataDefaultTrue(Context context, String fileName,String feildName) {
		init(context, fileName);
		return sp.getBoolean(feildName,true);

	}

	public static void setSharedStringData(Context context, String fileName,
										   String key, String value) {
		init(context, fileName);
		sp.edit().putString(key, value).commit();
	}
	public static String getSharedStringData(Context context, String fileName,String key) {
		init(context, fileName);
		// A missing key reads as the empty string.
		return sp.getString(key,"");
	}

	public static SharedPreferences getSp() {
		return sp;
	}

	public static void setSp(SharedPreferences sp) {
		OPShareDataUtils.sp = sp;
	}

	public static void saveObject(Context context, String fileName,
								  String key,Object obj) {
		init(context, fileName);
		// The object is stored as a string made by OPUtils.object2String, and getObject reverses
		// this with string2Object.
		sp.edit().putString(key, OPUtils.object2String(obj)).commit();
	}

	public static Object getObject(Context context, String fileName,String key){
		init(context, fileName);
		// A missing key passes the empty string to string2Object.
		return OPUtils.string2Object(sp.getString(key, ""));
	}
	
	
	public static void removeSharedPreferences(Context context, String fileName,
			String key) {
		init(context, fileName);
		sp.edit().remove(key).apply();
	}

	/**
	 * The password string goes through the same object2String encoding as saveObject, so
	 * findPhonePwd must decode it with string2Object.
	 */
	public static void savePhonePwd(Context context, String fileName,
									String key,String pwd) {
		init(context, fileName);
		sp.edit().putString(key, OPUtils.object2String(pwd)).commit();
	}


	public static String findPhonePwd(Context context, String fileName,
									  String key) {
		init(context, fileName);
		Object obj = OPUtils.string2Object(sp.getString(key, ""));
		// A null decode result stays null; anything else is returned through toString.
		return obj==null?null:obj.toString();
	}

	public static List<String> findPhoneNumber(Context context, String fileName){
		List<String> phoneNumList=new ArrayList<String>();
		init(context, fileName);
		// With no size key stored, the list comes back empty. An index key that is missing adds a
		// null entry.
		int size = sp.getInt(fileName + "_size", 0);
		for (int i=0; i<size; i++){
			phoneNumList.add(sp .getString(fileName + "_" + i, null));
		}
		return phoneNumList;
	}

	public static void savePhoneNumber(Context context, String fileName,List<String> phoneNumList){
		init(context, fileName);
		SharedPreferences.Editor mEdit1 = sp.edit();
		// store at most the first 5 numbers of the list
        int size=phoneNumList.size()>5?5:phoneNumList.size();
        mEdit1.putInt(fileName + "_size",size);
		
		for(int i=0;i<size;i++) {
			mEdit1.putString(fileName + "_" + i, phoneNumList.get(i));
		}
		
		mEdit1.commit();
	}
	public static List<String> findIntentionPhone(Context context, String fileName){
		List<String> phoneNumList=new ArrayList<String>();
		init(context, fileName);
		// Uses the same key layout as findPhoneNumber, so both read the same data when given the
		// same file name.
		int size = sp.getInt(fileName + "_size", 0);
		for (int i=0; i<size; i++){
			phoneNumList.add(sp .getString(fileName + "_" + i, null));
		}
		return phoneNumList;
	}
	public static void saveIntentionPhone(Context context, String fileName,List<String> phoneNumList){
		init(context, fileName);
		SharedPreferences.Editor mEdit1 = sp.edit();
		// Unlike savePhoneNumber, there is no cap, so every number in the list is stored.
		int size=phoneNumList.size() ;
        mEdit1.putInt(fileName + "_size",size);
		
		for(int i=0;i<size;i++) {
			mEdit1.putString(fileName + "_" + i, phoneNumList.get(i));
		}
		
		mEdit1.commit();
	}


}
