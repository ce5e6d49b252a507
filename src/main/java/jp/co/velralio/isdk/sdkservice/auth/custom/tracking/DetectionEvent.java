/*
 * Holds one tracked job's counters, parsed from a JSON object, with the job kind given by a
 * COUNT_TYPE constant. The constructor and deserialization both go through decode. decode keeps
 * the raw JSON text and fills only the fields that kind defines, leaving the rest at -1, null or
 * 0. Custom writeObject and readObject store just the count type and the JSON string, so the
 * receiving side re-parses the text and gets every field back, transient ones included. Getters
 * expose the parsed values, and nothing changes them after decode.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionEvent implements Serializable {

    public static final int COUNT_TYPE_COPY = 0;
    public static final int COUNT_TYPE_SCAN = 1;
    public static final int COUNT_TYPE_PRINT = 2;
    public static final int COUNT_TYPE_FAX_SEND = 3;
    public static final int COUNT_TYPE_FAX_RECEIVE = 4;
    public static final int COUNT_TYPE_STAPLE = 5;

    /**
     * Pinned so that streams written by writeObject keep matching this class. A mismatch makes
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2335740958781564318L;

    /**
     * The JSON text as produced by JSONObject.toString. writeObject stores it and readObject
     * decodes it again, and writeUTF limits its encoded length to 65535 bytes.
     */
    private String json = null;

    /**
     * A value of -1 marks a numeric field that the count type does not define. The transient
     * fields below default to null or 0 instead.
     */
    private int countType = -1;
    private int count = -1;
    private String colorMode = null;
    private String duplexMode = null;
    private String paperSize = null;
    private String scanSize = null;
    private String paperKind = null;
    private String lineType = null;
    private int sendTime = -1;
    private int sendCount = -1;
    private String userId = null;
    /**
     * transient does not lose these values across serialization, because readObject calls decode
     * on the stored JSON and refills them.
     */
    private transient String billingCode = null;
    private transient String billingCodeLabel = null;
    private transient int paperWidth = 0;
    private transient int paperLength = 0;
    private transient String bothSides = null;

    /**
     * json.toString() re-serializes the object, so the stored text is the library's rendering, not
     * the sender's exact string.
     */
    public DetectionEvent(int countType, JSONObject json){
        decode(countType, json.toString());
    }

    /**
     * Required keys are read with get methods. A missing one throws JSONException, which stops
     * decode at that point and leaves the later fields at their defaults; countType and json are
     * already set by then. Optional billing, paper and bothSides keys are read only when has()
     * finds them.
     */
    private void decode(int countType, String jsonString){
        json = jsonString;
        this.countType = countType;
        try{
            JSONObject jsonObj = new JSONObject(json);
            if(countType == COUNT_TYPE_COPY){
                // Incoming keys differ from the field names: "userID" fills userId and "paperType"
                // fills paperKind.
                userId = jsonObj.getString("userID");
                count = jsonObj.getInt("count");
                colorMode = jsonObj.getString("colorMode");
                duplexMode = jsonObj.getString("duplexMode");
                paperSize = jsonObj.getString("paperSize");
                paperKind = jsonObj.getString("paperType");
                if(jsonObj.has("billingCode")){
                    billingCode = jsonObj.getString("billingCode");
                }
                if(jsonObj.has("billingCodeLabel")){
                    billingCodeLabel = jsonObj.getString("billingCodeLabel");
                }
                if(jsonObj.has("paperWidth")){
                    paperWidth = jsonObj.getInt("paperWidth");
                }
                if(jsonObj.has("paperLength")){
                    paperLength = jsonObj.getInt("paperLength");
                }
                if(jsonObj.has("bothSides")){
                    bothSides = jsonObj.getString("bothSides");
                }
            }else if(countType == COUNT_TYPE_SCAN){
                userId = jsonObj.getString("userID");
                count = jsonObj.getInt("count");
                colorMode = jsonObj.getString("colorMode");
                scanSize = jsonObj.getString("scanSize");
                if(jsonObj.has("billingCode")){
                    billingCode = jsonObj.getString("billingCode");
                }
                if(jsonObj.has("billingCodeLabel")){
                    billingCodeLabel = jsonObj.getString("billingCodeLabel");
                }
            }else if(countType == COUNT_TYPE_PRINT){
                userId = jsonObj.getString("userID");
                count = jsonObj.getInt("count");
                colorMode = jsonObj.getString("colorMode");
                duplexMode = jsonObj.getString("duplexMode");
                paperSize = jsonObj.getString("paperSize");
                paperKind = jsonObj.getString("paperType");
                if(jsonObj.has("billingCode")){
                    billingCode = jsonObj.getString("billingCode");
                }
                if(jsonObj.has("billingCodeLabel")){
                    billingCodeLabel = jsonObj.getString("billingCodeLabel");
                }
                if(jsonObj.has("paperWidth")){
                    paperWidth = jsonObj.getInt("paperWidth");
                }
                if(jsonObj.has("paperLength")){
                    paperLength = jsonObj.getInt("paperLength");
                }
                if(jsonObj.has("bothSides")){
                    bothSides = jsonObj.getString("bothSides");
                }
            }else if(countType == COUNT_TYPE_FAX_SEND){
                userId = jsonObj.getString("userID");
                count = jsonObj.getInt("count");
                sendCount = jsonObj.getInt("txCount");
                sendTime = jsonObj.getInt("txTime");
                lineType = jsonObj.getString("lineType");
                if(jsonObj.has("billingCode")){
                    billingCode = jsonObj.getString("billingCode");
                }
                if(jsonObj.has("billingCodeLabel")){
                    billingCodeLabel = jsonObj.getString("billingCodeLabel");
                }
            }else if(countType == COUNT_TYPE_FAX_RECEIVE){
                userId = jsonObj.getString("userID");
                count = jsonObj.getInt("count");
                colorMode = jsonObj.getString("colorMode");
                duplexMode = jsonObj.getString("duplexMode");
                paperSize = jsonObj.getString("paperSize");
                paperKind = jsonObj.getString("paperType");
                lineType = jsonObj.getString("lineType");
                if(jsonObj.has("billingCode")){
                    billingCode = jsonObj.getString("billingCode");
                }
                if(jsonObj.has("billingCodeLabel")){
                    billingCodeLabel = jsonObj.getString("billingCodeLabel");
                }
                if(jsonObj.has("paperWidth")){
                    paperWidth = jsonObj.getInt("paperWidth");
                }
                if(jsonObj.has("paperLength")){
                    paperLength = jsonObj.getInt("paperLength");
                }
            }else if(countType == COUNT_TYPE_STAPLE){
                userId = jsonObj.getString("userID");
                count = jsonObj.getInt("count");
                if(jsonObj.has("billingCode")){
                    billingCode = jsonObj.getString("billingCode");
                }
                if(jsonObj.has("billingCodeLabel")){
                    billingCodeLabel = jsonObj.getString("billingCodeLabel");
                }
            }
            // Replaces userID with "****" in the parsed copy before logging, but only when a
            // non-empty userId was read. The json field and userId keep the real value.
            if(jsonObj.has("userID")) {
                if (userId != null && userId.length() > 0) {
                    jsonObj.put("userID", "****");
                }
            }
            Log.i("SdkServ", "TRK:DTC:json : " + jsonObj.toString());
        }catch (JSONException e){
            Log.w("SdkServ", "TRK:DTC:" + e.toString());
        }
    }

    /**
     * Writes only countType, then json, and readObject must read them in that same order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException{
        s.writeInt(countType);
        s.writeUTF(json);
    }

    /**
     * Rebuilds every field, including the transient ones, by decoding the stored text. JSON errors
     * are logged inside decode and do not fail deserialization.
     */
    private void readObject(ObjectInputStream s) throws IOException{
        decode(s.readInt(), s.readUTF());
    }

    public int getCountType() {
        return countType;
    }

    public int getCount() {
        return count;
    }

    public String getColorMode() {
        return colorMode;
    }

    public String getDuplexMode() {
        return duplexMode;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public String getScanSize() {
        return scanSize;
    }

    public String getPaperKind() {
        return paperKind;
    }

    public String getLineType() {
        return lineType;
    }

    public int getSendTime() {
        return sendTime;
    }

    public int getSendCount() {
        return sendCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public String getBillingCodeLabel() {
        return billingCodeLabel;
    }

    public int getPaperWidth() {
        return paperWidth;
    }

    public int getPaperLength() {
        return paperLength;
    }

    public String getBothSides() {
        return bothSides;
    }
}
