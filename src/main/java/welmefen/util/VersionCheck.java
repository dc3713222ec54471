/*
 * Decides whether a periodic version check is due and, if so, requests a server URL that carries
 * product and platform fields as query parameters. All state is static: setters fill the fields,
 * and versionCheck and print both call init first. init resets the defaults for the URL, language,
 * vendor, tip and auto-check fields, overwriting values set through setDS_VCURL, setDS_ProdLang
 * and setDS_AutoVC. versionCheck returns today's date as yyyy-MM-dd when it went ahead, and null
 * when the check is not due or anything fails.
 */
package welmefen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VersionCheck {

    // input parameters
    private static String DS_VCURL      = null;
    private static String DS_Product    = null;
    private static String DS_ProdVer    = null;
    private static String DS_ProdLang   = null;
    private static String DS_OS         = null;
    private static String DS_OSVer      = null;
    private static String DS_OSLang     = null;
    private static String DS_Vendor     = null;
    private static String DS_MachTime   = null;
    private static String DS_UserTime   = null;
    private static String DS_Random     = null;
    private static String DS_LastVC     = null;
    private static String DS_LastTip    = null;
    private static String DS_ShowTips   = null;
    private static String DS_AutoVC     = null;

    private static String lastSend = null;
    private static String sendInterval = null;

    
    /**
     * The lastSend and sendInterval parameters govern the due check here, while init reads the
     * static fields set through setLastSend and setSendInterval.
     */
    public static String versionCheck(String lastSend, String sendInterval) {
	// Initialize all variables.
	init();

	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	try {

	    // the interval is only checked if a last send date is given
	    if (lastSend != null) {
		// compute next send date
		if (sendInterval == null) sendInterval = "30";
		Date lastDate = null;


		Date nowDate = Calendar.getInstance().getTime();
		try {
		    lastDate = df.parse(lastSend);
		}
		catch (Exception e) {
		    // problem with last send format
		    // treat this as bad last send date
		    // by returning
		    return null; 
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(lastDate);
		// A non-numeric interval throws here and the outer catch returns null. Example: a last
		// send 10 days ago with interval 30 puts nextDate 20 days ahead, so the method returns
		// null.
		cal.add(Calendar.DATE, Integer.parseInt(sendInterval));
		Date nextDate = cal.getTime();

		// check current send interval
		if (nowDate.getTime() < nextDate.getTime()) {
		    // not time yet
		    return null; 
		}
	    }


	    // construct url
	    URL versionCheck = null;

	    try {				
		// Fields never set through a setter appear as the text null in the query.
		versionCheck = new URL( DS_VCURL + "?DS_Product=" + DS_Product
					+ "&DS_ProdVer=" + DS_ProdVer + "0.0.0"
					+ "&DS_ProdLang=" + DS_ProdLang
					+ "&DS_OS=" + DS_OS
					+ "&DS_OSVer=" + DS_OSVer
					+ "&DS_OSLang=" + DS_OSLang
					+ "&DS_Vendor=" + DS_Vendor
					+ "&DS_MachTime=" + DS_MachTime
					+ "&DS_UserTime=" + DS_UserTime
					+ "&DS_Random=" + DS_Random
					+ "&DS_LastVC=" + DS_LastVC
					+ "&DS_LastTip=" + DS_LastTip
					+ "&DS_ShowTips=" + DS_ShowTips
					+ "&DS_AutoVC=" + DS_AutoVC );
	    } 
	    catch( MalformedURLException e ) {
	    }
	    
	    try {				
		// The response is not read; opening the stream sends the request, and network failures are
		// swallowed, so the date is still returned. If the URL could not be built, versionCheck is
		// null and the resulting exception reaches the outer catch, returning null.
		BufferedReader in = new BufferedReader( new InputStreamReader( versionCheck.openStream() ) );
		in.close();
	    }
	    catch (IOException e) {
	    }

	    return df.format (Calendar.getInstance().getTime());
	}
	catch (Exception e) {
	    return null;
	}
    }

    /**
     * Resets defaults on every call; any exception ends it early and leaves only the fields
     * assigned so far.
     */
    private static void init() {
	try {
	    DateFormat dfinit = new SimpleDateFormat("yyyy-MM-dd");
	    // set defaults
	    DS_VCURL = "http://version.vendor.example/versioncheck/";
	    DS_ProdLang = "EN";
	    DS_OSLang = "1033";
	    DS_Vendor = "0";
	    // DS_UserTime comes from setDS_UserTime, and until that is called these stay null.
	    DS_MachTime = DS_UserTime;
	    DS_Random = DS_UserTime;
	    DS_LastVC = "0";
	    DS_LastTip = "0";
	    DS_ShowTips = "0";

	    DS_AutoVC = "1";

	    if (sendInterval == null) sendInterval = "30";

	    if (lastSend != null) {
		// compute value of DS_LastVC from last send
		Date lastDate = null;
		Date nowDate = Calendar.getInstance().getTime();

		try {
		    lastDate = dfinit.parse(lastSend);
		}
		catch (Exception e) {
		    // problem with last send format
		    // treat this as bad last send date
		    // by returning
		    return; 
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(lastDate);
		Date testDate = cal.getTime();

		// number of milliseconds in a day:
		// 24 hrs, 60 min, 60 sec, 1000 millisec
		long mspd = 86400000; 
		// Gives whole days since the last send, truncated: 45.5 days gives 45, and a future last
		// send gives a negative count. An unparsable lastSend returns earlier and leaves DS_LastVC
		// at "0".
		DS_LastVC = String.valueOf((int) ((nowDate.getTime() - testDate.getTime())/mspd));
	    }
	}
	catch (Exception e) {
	    return;
	}
    }

    public static void setDS_VCURL     (String v) { DS_VCURL = v;             }
    public static void setDS_Product   (String v) { DS_Product = v;           }
    public static void setDS_ProdVer   (String v) { DS_ProdVer = v;           }
    public static void setDS_ProdLang  (String v) { DS_ProdLang = v;          }
    public static void setDS_OS        (String v) { DS_OS = v;                }
    public static void setDS_OSVer     (String v) { DS_OSVer = v;             }
    public static void setDS_AutoVC    (String v) { DS_AutoVC = v;            }

    public static void setLastSend     (String d) { lastSend = d;             }
    public static void setSendInterval (String i) { sendInterval = i;         }

    public static void setDS_UserTime  (String v) { DS_UserTime = v;                }

    /**
     * Runs init first, so the printed values reflect its defaults and the current lastSend.
     */
    public static void print () {
	init();
	System.out.println ("DS_Product  = " + DS_Product);
	System.out.println ("DS_ProdVer  = " + DS_ProdVer + "0.0.0");
	System.out.println ("DS_ProdLang = " + DS_ProdLang);
	System.out.println ("DS_OS       = " + DS_OS);
	System.out.println ("DS_OSVer    = " + DS_OSVer);
	System.out.println ("DS_OSLang   = " + DS_OSLang);
	System.out.println ("DS_Vendor   = " + DS_Vendor);
	System.out.println ("DS_MachTime = " + DS_MachTime);
	System.out.println ("DS_UserTime = " + DS_UserTime);
	System.out.println ("DS_Random   = " + DS_Random);
	System.out.println ("DS_LastVC   = " + DS_LastVC);
	System.out.println ("DS_LastTip  = " + DS_LastTip);
	System.out.println ("DS_ShowTips = " + DS_ShowTips);
	System.out.println ("DS_AutoVC   = " + DS_AutoVC);

	System.out.println(DS_VCURL + "?DS_Product=" + DS_Product
			   + "&DS_ProdVer=" + DS_ProdVer 
			   + "&DS_ProdLang=" + DS_ProdLang + "0.0.0"
			   + "&DS_OS=" + DS_OS
			   + "&DS_OSVer=" + DS_OSVer
			   + "&DS_OSLang=" + DS_OSLang
			   + "&DS_Vendor=" + DS_Vendor
			   + "&DS_MachTime=" + DS_MachTime
			   + "&DS_UserTime=" + DS_UserTime
			   + "&DS_Random=" + DS_Random
			   + "&DS_LastVC=" + DS_LastVC
			   + "&DS_LastTip=" + DS_LastTip
			   + "&DS_ShowTips=" + DS_ShowTips
			   + "&DS_AutoVC=" + DS_AutoVC);
    }
}
