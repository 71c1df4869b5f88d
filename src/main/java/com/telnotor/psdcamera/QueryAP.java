/*
 * Tracks camera Wi‑Fi setup through static state shared by all callers. The phone's Wi‑Fi link is
 * checked or toggled, an access-point scan is fetched from the camera over HTTP, saved to a file
 * and parsed into m_data, and a chosen entry is sent back with a password. findap must run on the
 * same instance before query, since it sets m_file and the file status that query checks. setap
 * reads entries from m_data, which addroot or query fills. Each HTTP call is asynchronous and
 * reports only through a status field that is 0 while pending and is changed later in its
 * callback.
 */
package com.telnotor.psdcamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryAP
{
	/**
	 * Keys are 0-based indexes: query stores entries in scan order, while addroot stores only key
	 * 0.
	 */
	static public Map<Integer, ApData> m_data =  new HashMap<Integer, ApData>();
	/**
	 * 0 while a scan is pending, 1 once the scan file is ready (or assumed ready in test mode), -1
	 * on HTTP or write failure; query parses only when it is 1.
	 */
	static public int m_iApFileStatus = 0;
	/**
	 * 0 while pending, 1 after a successful setapattr request, -1 on failure.
	 */
	static public int m_iApSetStatus = 0;
	/**
	 * 0 while pending, 1 if the reply contains "1", 2 if it contains "0" but no "1", -1 on
	 * failure; a reply with neither digit leaves it at 0.
	 */
	static public int m_iApQueryStatus = 0;
    /**
     * SSID of the network the phone is joined to, set by addroot with the quotes removed.
     */
    static  public String m_root_name = null;	
	
	final String AP_FILE = "apcig.txt";
	private String m_file;
	private String m_filecontent;
	
	/**
	 * Checks only the Wi‑Fi network's link, not mobile data; DataControler.gContext must already
	 * be set.
	 */
	static public boolean isConnected()   
	{   
		ConnectivityManager connectivityManager = (ConnectivityManager)DataControler.gContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
   	    return mWifi.isConnected(); 
	} 

    /**
     * When Wi‑Fi is on, it is switched off and on again to force a fresh association; when it is
     * off, it is only switched on.
     */
    static public void reConnected(){
    	WifiManager mWifiManager = (WifiManager)DataControler.gContext.getSystemService(Context.WIFI_SERVICE);
        if(mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(false);
            mWifiManager.setWifiEnabled(true);
        }else{
            mWifiManager.setWifiEnabled(true);
        } 
    }

    /**
     * m_data is emptied even when not connected, so after a false return the list is empty.
     */
    static public boolean addroot() 
	{
        Context context = DataControler.gContext;
        m_data.clear();
        boolean bRet = false;
		WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		if (!isConnected()){
			DataControler.logfile("[addroot fail]"+mWifiInfo.toString());
		}
		else {
			bRet = true;
			if (m_data.size()==0){
				m_data.clear();
				
				ApData apdataNew = new ApData();
				apdataNew.wchannel = "";
				apdataNew.wrssi = "";
				// getSSID wraps the name in double quotes, so a quoted Cam becomes Cam here.
				apdataNew.wessid = mWifiInfo.getSSID().replace("\"", "");
				// Only the SSID is known for the current link, so the other fields are
				// placeholders.
				apdataNew.wnet = "Infra";
				apdataNew.wenc = "";
				apdataNew.wauth = "";
				m_root_name = apdataNew.wessid;
				m_data.put(0, apdataNew);
			}
		}
		return bRet;
	}
	
    /**
     * Returns the whole file as a String in the platform default charset, or null if the path is
     * not a regular file or if opening or reading fails.
     */
    static public String ReadFile(String fname) 
	{
		String result = null;
		
		File file = new File(fname);
		if (file.isFile()) {
			try {
	   				InputStream instream = new FileInputStream(file);
					int length = (int)file.length();
	                // 创建指定大小的字节数组
	                byte[] buffer = new byte[length];
	   				
	   				try {
						instream.read(buffer);
						instream.close();
		   				result =  new String(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
	   		} catch (FileNotFoundException e) {
	   			e.printStackTrace();
	   		} 
		}   	
		
		return result;
	}
	
	/**
	 * Replaces the file: any existing one is deleted first, then the string is written as
	 * default-charset bytes; a failure to open is logged and rethrown.
	 */
	private void writeSDFile(String fileName,String write_str) throws IOException{  
		  
        File file = new File(fileName);  
        if (file.exists()){
        	file.delete();
        }

		FileOutputStream fos=null;
			try {
				fos = new FileOutputStream(file);
			} catch (Exception e) {
				DataControler.logfile(e.toString());
				e.printStackTrace();
				throw e;
			}

        byte [] bytes = write_str.getBytes();  
      
        fos.write(bytes);  
        fos.close();                  
    }

    /**
     * ap_indx must be a key in m_data, because its SSID, auth and encryption values are read
     * without a null check.
     */
    static public void setap(int ap_indx,String passwd)
	{
    	String ap_passwd = "";
    	if (passwd==null){
    		ap_passwd = "";
    	}
    	else {
    		ap_passwd = passwd;
    	}
    	m_iApSetStatus = 0;
    	
		ApData apdata = m_data.get(ap_indx);
		// Every value is URL-encoded so that SSIDs or passwords containing spaces, & or = don't
		// break the query string.
		String url = "http://192.168.1.126:81/cgi-bin/hi3510/param.cgi?cmd=setapattr&-wf_ssid="+Uri.encode(apdata.wessid)+"&-wf_auth="+Uri.encode(apdata.wauth)+"&-wf_key="+Uri.encode(ap_passwd)+"&-wf_enc="+Uri.encode(apdata.wenc)+"&-wf_mode=0&-wf_phone=0";  
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,url,
		        new RequestCallBack<String>() {

		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	DataControler.logfile(responseInfo.result);
		            	m_iApSetStatus = 1;
		            }


		            @Override
		            public void onFailure(HttpException error, String msg) {
		            	m_iApSetStatus = -1;
		            	DataControler.logfile("setap onFailure."+error.getExceptionCode()+":"+msg);
		            }

		        });
	}

	static public void queryap(int ap_indx)
	{
		m_iApQueryStatus = 0;
		ApData apdata = m_data.get(ap_indx);
		String url = "http://192.168.1.126:81/cgi-bin/hi3510/param.cgi?cmd=getapresp";  
		// 10000 is the xUtils connection timeout in milliseconds.
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.GET,url,
		        new RequestCallBack<String>() {

		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	DataControler.logfile(responseInfo.result);
		            	// The "1" test comes first, so a reply containing both digits yields 1.
		            	if (responseInfo.result.indexOf("1") > -1) {
		            		m_iApQueryStatus = 1;
		            	}
		            	else if (responseInfo.result.indexOf("0") > -1) {
		            		m_iApQueryStatus = 2;
		            	}
		            }

		            @Override
		            public void onFailure(HttpException error, String msg) {
		            	m_iApQueryStatus = -1;
		            	DataControler.logfile("queryap onFailure."+error.getExceptionCode()+":"+msg);
		            }

		        });			
	}

	/**
	 * bOnlyTest skips the request and marks the file ready, so query will parse whatever apcig.txt
	 * already holds from an earlier scan.
	 */
	public void findap(boolean bOnlyTest)
 	{
		// The path is stored in the instance field that query reads later.
		m_file = DataControler.GetPath();
		m_file = m_file+AP_FILE;

		if (bOnlyTest){
			m_iApFileStatus = 1;
		}
		else {
			m_iApFileStatus = 0;
			
			String url = "http://192.168.1.126:81/cgi-bin/hi3510/param.cgi?cmd=wifisearch";  
			HttpUtils http = new HttpUtils();
			
			http.send(HttpRequest.HttpMethod.GET,url,
			        new RequestCallBack<String>() {
			
			            @Override
			            public void onSuccess(ResponseInfo<String> responseInfo) {
			            	DataControler.logfile("findap success."+responseInfo.result);
							try {
								// The raw reply text is saved without parsing; query parses it
								// later from the file.
								writeSDFile(m_file,responseInfo.result);
								m_iApFileStatus = 1;
							} catch (IOException e) {
								DataControler.logfile(e.toString());
								e.printStackTrace();
								m_iApFileStatus = -1;
							}
			            }
			
			
			            @Override
			            public void onFailure(HttpException error, String msg) {
			            	m_iApFileStatus = -1;
			            	DataControler.logfile("findap onFailure."+error.getExceptionCode()+":"+msg);
			            }
			
			        });
		}
	}   

	
	/**
	 * Returns the number of complete entries parsed into m_data, or -1 when the scan file isn't
	 * ready.
	 */
	public int query() throws NumberFormatException, IOException 
	{
		if (m_iApFileStatus == 1){
			File file = new File(m_file);
			BufferedReader br = new BufferedReader(new FileReader(file)); 

			String wchannel = null;
			String wrssi = null;
			String wessid = null;
			String wnet = null;
			String wauth = null;
			String wenc = null;
			
			
			boolean b_points = false;
			int i_points = 0;
			int m_indx = 0;
			
			int b_wchannel = 0;
			int b_wrssi = 0;
			int b_wessid = 0;
			int b_wnet = 0;
			int b_wauth = 0;
			int b_wenc = 0;
			
			String readline="";
			
			int st=0,ed=0;
			String tmpstr = "";
			String value;
			
			m_data.clear();
			
			try {
			while ((readline=br.readLine())!=null){
		    	if (!b_points){
					// Lines before the points= count are skipped. For a line with points="3"; the
					// value starts 8 characters past st (7 for points= plus the opening quote) and
					// ends before the closing quote, giving 3.
					st = readline.indexOf("points=", 1);
					if (st > -1){
						b_points = true;
						ed = readline.indexOf("\";", st);
			   			tmpstr = readline.substring(st+8,ed); 
			   	        i_points = Integer.valueOf(tmpstr);
					}
					continue;
		    	}
		    	// Stops once i_points entries are stored; with a count of 0, the loop ends at the
		    	// first line after the count.
		    	if (m_indx >= i_points){
		    		break;
		    	}
		    	
		    	// tmpflag lets each line fill at most one field, and each b_ flag stops a field of
		    	// the current index from being overwritten.
		    	boolean tmpflag = false;
		   		tmpstr = "";
		   		if (b_wchannel == 0){
					tmpstr = "wchannel["+m_indx+"]=";
					st = readline.indexOf(tmpstr, 0);
					if (st > -1){
						ed = readline.indexOf("\";", st);
			   			// For wchannel[0]="6"; the +1 skips the opening quote, so value is 6.
			   			value = readline.substring(st+tmpstr.length()+1,ed); 
						System.out.println(tmpstr+value);
			    		wchannel = value;
						b_wchannel = 1;
						tmpflag = true;
					}
		   		}
		   		if (b_wrssi == 0 && !tmpflag){
					tmpstr = "wrssi["+m_indx+"]=";
					st = readline.indexOf(tmpstr, 0);
					if (st > -1){
						ed = readline.indexOf("\";", st);
		   				value = readline.substring(st+tmpstr.length()+1,ed); 
						System.out.println(tmpstr+value);
			    		wrssi = value;
						b_wrssi = 1;
						tmpflag = true;
					}
		   		}
		   		if (b_wessid == 0 && !tmpflag){
					tmpstr = "wessid["+m_indx+"]=";
					st = readline.indexOf(tmpstr, 0);
					if (st > -1){
						ed = readline.indexOf("\";", st);
						value = readline.substring(st+tmpstr.length()+1,ed); 
						System.out.println(tmpstr+value);
						wessid = value;
						b_wessid = 1;
						tmpflag = true;
					}
		   		}
		   		if (b_wnet == 0 && !tmpflag){
					tmpstr = "wnet["+m_indx+"]=";
					st = readline.indexOf(tmpstr, 0);
					if (st > -1){
						ed = readline.indexOf("\";", st);
						value = readline.substring(st+tmpstr.length()+1,ed); 
						System.out.println(tmpstr+value);
						wnet = value;
						b_wnet = 1;
						tmpflag = true;
					}
		   		}
		   		if (b_wauth == 0 && !tmpflag){
					tmpstr = "wauth["+m_indx+"]=";
					st = readline.indexOf(tmpstr, 0);
					if (st > -1){
						ed = readline.indexOf("\";", st);
						value = readline.substring(st+tmpstr.length()+1,ed); 
						System.out.println(tmpstr+value);
						wauth = value;
						b_wauth = 1;
						tmpflag = true;
					}
		   		}
		   		if (b_wenc == 0 && !tmpflag){
					tmpstr = "wenc["+m_indx+"]=";
					st = readline.indexOf(tmpstr, 0);
					if (st > -1){
						ed = readline.indexOf("\";", st);
						value = readline.substring(st+tmpstr.length()+1,ed); 
						System.out.println(tmpstr+value);
						wenc = value;
						b_wenc = 1;
						tmpflag = true;
					}
		   		}
		   		
		   		// An entry is stored only when all six fields for index m_indx have been seen, in
		   		// any line order; the flags then reset and the next index is searched.
		   		if (b_wchannel == 1 && b_wrssi == 1 && b_wessid == 1 && b_wnet == 1 && b_wauth == 1 && b_wenc == 1){
		   			ApData apdataNew = new ApData();
		   			apdataNew.wchannel = wchannel;
		   			apdataNew.wrssi = wrssi;
		   			apdataNew.wessid = wessid;
		   			apdataNew.wnet = wnet;
		   			apdataNew.wenc = wenc;
		   			apdataNew.wauth = wauth;

		   			wchannel=wrssi=wessid=wnet=wauth=wenc="";

		   			m_data.put(m_indx, apdataNew);
		   			m_indx+=1;
		   			
					b_wchannel = 0;
					b_wrssi = 0;
					b_wessid = 0;
					b_wnet = 0;
					b_wauth = 0;
					b_wenc = 0;
					System.out.println("-----------------");
		   		}
			}
			} finally {
			// The reader is closed even if parsing throws.
			br.close();
			}
			return m_indx;
		}
		else {
			return -1;
		}
	}
}
