/*
 * Static helpers for device-model checks, lenient JSON reads, base64 bitmap decoding and date
 * formatting; no method keeps state. isFocusIssueModel trims and uppercases Build.MODEL, then
 * passes it to isUSSM7Model to test the suffix. The JSON getters catch JSONException and return a
 * default (0, "", false or null), so a caller cannot tell a missing key from a value of the wrong
 * type.
 */
package com.norrilin.acuantdocumentprocessing.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static final int SENT_IMAGE_QUALITY_JPEG_COMPRESSION = 90;

    public static final int SENT_EXTRACTION_IMAGE_QUALITY_JPEG_COMPRESSION = 70;

	public static boolean isFocusIssueModel(){

		if(android.os.Build.MODEL == null) {
			return false;
		}

		// modelname are uppercase and trimmed
		String modelname = android.os.Build.MODEL.trim().toUpperCase();

		if( modelname.equalsIgnoreCase("") ) {
			return false;
		}

		// only SM-G935 and SM-G930 models are checked
		if( !modelname.contains("SM-G935") && !modelname.contains("SM-G930") ) {
			return false;
		}

		int indexG935 = modelname.indexOf("SM-G935" );
		if( indexG935 != -1 ) {
			// SM-G935 is tested before SM-G930, so a name that contained both would be judged on
			// the G935 suffix.
			return isUSSM7Model( modelname, "SM-G935" );
		}

		int indexG930 = modelname.indexOf("SM-G930" );
		if( indexG930 != -1 ) {
			return isUSSM7Model(modelname, "SM-G930");
		}

		return false;
	}

	// checks the suffix that follows the model code
	private static boolean isUSSM7Model(String modelname, String modelcode ) {

		// lastIndexOf picks the final occurrence, and the suffix is read right after it; for
		// "SM-G930V" the code ends at index 7, letter "V" gives true.
		int modelcodeLastIndex = modelname.lastIndexOf( modelcode );
		int modelcodeEndLastIndex = modelcodeLastIndex + modelcode.length();

		// With nothing after the code, as in "SM-G930", there is no suffix letter, and the
		// substring below would go out of bounds.
		if (modelname.length() <= modelcodeEndLastIndex) {
			return false;
		}

		// next letter should be
		// A, P, V, or R followed by 4
		int letterIndex = modelcodeEndLastIndex + 1;
		String letter = modelname.substring(modelcodeEndLastIndex, letterIndex);
		if (letter.equalsIgnoreCase("A")
				|| letter.equalsIgnoreCase("P")
				|| letter.equalsIgnoreCase("V")) {
			return true;
		}

		// R4
		if (letter.equalsIgnoreCase("R")) {
			// Guards the two-character read: "SM-G930R" has length 8 and letterIndex 8, so it
			// returns false, while "SM-G930R4" yields "R4" and returns true.
			if (modelname.length() <= letterIndex) {
				return false;
			}
			String R4letter = modelname.substring(modelcodeEndLastIndex, letterIndex + 1);
			if (R4letter.equalsIgnoreCase("R4")) {
				return true;
			}
		}

		return false;
	}

    public static byte[] jsonarrayTobyte(JSONObject result, final String key) {
        byte[] sigBytes = null;
        try {
            // A missing key or non-array value throws here, before allocation, so the method
            // returns null.
            JSONArray data = result.getJSONArray(key);
            sigBytes = new byte[data.length()];
            for(int i = 0; i<data.length(); i++){
                // Each element is read as an int and narrowed to a byte, so 255 becomes -1.
                sigBytes[i] = (byte) data.getInt(i);
            }
        }catch (JSONException ex){
        }
        return sigBytes;
    }

	public static JSONArray getArrayValueFromJson(JSONObject json, String key){
		JSONArray value=null;
		try{
			// Unlike getArrayValue, no has() check; a missing key reaches the catch and yields
			// null.
			value = json.getJSONArray(key);
		}catch (JSONException ex) {
		}
		return value;
	}

    public static Bitmap getBitmapFromString(String base64) {
        byte[] encodeByte = Base64.decode(base64, Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap bmp = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        return bmp;
    }

    public static int getIntValue(JSONObject json, String key){
        int value =0;
        try{
            if (json.has(key)){
                value = json.getInt(key);
            }
        }catch (JSONException ex) {
        }
        return value;
    }

	public static String getStringValue(JSONObject json,String key){
		String value="";
		try{
			if (json.has(key)){
				value=json.getString(key);
			}
		}catch (JSONException ex) {
		}
		return value;
	}

	public static JSONObject getObjectValue(JSONObject json, String key){
		JSONObject value= null;
		try{
			if (json.has(key)){
			value = json.getJSONObject(key);
			}
		}catch (JSONException ex) {
		}
		return value;
	}

	public static JSONArray getArrayValue(JSONObject json, String key){
		JSONArray value=null;
		try{
			if (json.has(key)){
				value = json.getJSONArray(key);
			}
		}catch (JSONException ex) {
		}
		return value;
	}

	public static boolean getBooleanValue(JSONObject json,String key){
		boolean value=false;
		try{
			if (json.has(key)){
				value=json.getBoolean(key);
			}
		}catch (JSONException ex) {
		}
		return value;
	}

	public static String dateFieldToDateString(String dateJsonField) {
		String dateFormat = null;
		// The literal text "null" is treated like a real null and gives a null result.
		if(dateJsonField == null || dateJsonField.equalsIgnoreCase("null")){
			return dateFormat;
		}
		// Strips the wrapper so "/Date(1500000000000)/" becomes "1500000000000", read as epoch
		// milliseconds; any leftover non-digit text makes parseLong throw, which is not caught.
		String date = dateJsonField.replace("Date", "").replace(")", "").replace("(", "").replace("/","");
		if (date != null) {
			Long timeStamp = Long.parseLong(date);
			Date result = new Date(timeStamp);
			SimpleDateFormat df2 = new SimpleDateFormat("MM-dd-yyyy");
			// Formatting in GMT keeps the calendar day independent of the device's zone.
			df2.setTimeZone(TimeZone.getTimeZone("GMT"));
			dateFormat = df2.format(result);
		}
		return dateFormat;
	}
}
