/*
 * Wraps native routines from the "whbstLib" library and gathers Android device identifiers for
 * them. appContext must be set before any identifier getter or displayDevice runs. displayDevice
 * logs the identifiers, stores IMEI or, failing that, the Android ID in appSN, and passes it to
 * AuthKey.
 */
package bst;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class func {
	public static native byte[] InterfaceXML(String path);
	public static native String AuthKey(String AppSn, String Client);
	public static native String AuthEncrypt(String inStr);
	public static native String AuthDecrypt(String inStr);
	
	public static native byte[] RFCardKey1();
	public static native byte[] RFCardKey2(byte[] data);
	public static native byte[] legalFromJNI(String data);
	public static native String MacFromJNI();
	public static native String SerialfromJNI(Context hcontext);
	public  static String appSN;
	public  static Context appContext;
	
	static {
		// Loaded once when the class initialises, before any native method can be called.
		System.loadLibrary("whbstLib");
	}
	public boolean fileIsExists(String strFile) 
	{ 
	    try 
	    { 
	        File f=new File(strFile);
	        return f.exists();
	    } 
	    catch (Exception e) 
	    { 
	        return false; 
	    } 
	} 
	static public String getIMEI() {
		return ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	static public String getAndroidId() {
		return Settings.Secure.getString(appContext.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	static public String getSimSerialNumber() {
		return ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
	}
	static public String getSerialNumber1() {
		return Build.SERIAL;
	}
	/**
	 * Reads the "ro.serialno" system property through reflection; returns null when the lookup
	 * throws.
	 */
	static public String getSerialNumber() {
		String mSerialNumber = null;
		try {
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			mSerialNumber = (String)(get.invoke(c,"ro.serialno"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSerialNumber;
	}
	
	static public  void displayDevice() {
		String dest_imei  = getIMEI();
		String androidId = getAndroidId();
		
		Log.i("func","isTestDevice:\n"
				+ "IMEI:" + dest_imei + " "
				+ "\nANDROID ID:" + androidId + " "
				+ "\nSerialNumber:" + getSerialNumber() + ""
				+ "\nSimSerialNumber:" + getSimSerialNumber() + ""
				+ "\nSerialNumber1:" + getSerialNumber1() + "");
		// Falls back to the Android ID only when getDeviceId returned null.
		appSN = (dest_imei != null) ? dest_imei : androidId;	
		// The string AuthKey returns is discarded.
		AuthKey("ILDZ5c8=", appSN);
	}
}
