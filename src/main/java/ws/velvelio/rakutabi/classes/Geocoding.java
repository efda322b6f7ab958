/*
 * Runs a place-name lookup against a geocoding web service and turns its XML reply into
 * coordinates or a list of candidate names. Call getXmlData first to fetch and store the reply,
 * then parseXml to read it; parseXml discards the stored text afterwards, so each fetch can be
 * parsed once. parseXml walks the pull-parser events: start tags set the outcome and remember
 * which element is open, text events hand their content to doDataSetByTagType, and end tags forget
 * the element. The outcome is kept in a static field, so every instance reads and writes the same
 * value.
 */
package ws.velvelio.rakutabi.classes;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.velvelio.rakutabi.lib.Utils;

public class Geocoding {
    /**
     * A system property can replace the default base address. The query word is appended after
     * encoding, so the base must end where the query value starts.
     */
    private static final String BASE_URI = System.getProperty("rakutabi.geocoding.uri", "http://www.geocoding.jp/api/?v=1.1&q=");

    /**
     * Outcome codes returned by parseXml and kept in status.
     */
    public static final int GEO_STAT_ERROR = 0;
    public static final int GEO_STAT_SUCCESS = 1;
    public static final int GEO_STAT_DUPLICATE = 2;
    public static final int GEO_STAT_NOT_FOUND = 3;

    /**
     * Static, so one lookup's outcome overwrites another's across instances. It starts at
     * GEO_STAT_NOT_FOUND, and clear sets it to -1, which matches none of the codes.
     */
    public static int status = GEO_STAT_NOT_FOUND;

    /**
     * Which element the current text belongs to; only CHOICE, LAT and LNG text is stored.
     */
    private static final int TAG_TYPE_OTHER = 0;
    private static final int TAG_TYPE_CHOICE = 1;
    private static final int TAG_TYPE_LAT = 2;
    private static final int TAG_TYPE_LNG = 3;

    private static final String TAG_COORDINATE = "coordinate";
    private static final String TAG_CHOICES = "choices";
    private static final String TAG_ERROR = "error";
    private static final String TAG_CHOICE = "choice";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";

    private static final String TAG = "Geocoding";

    /**
     * parseXml only appends to this list, so candidate names pile up across lookups until clear is
     * called.
     */
    private List<String> choices = new ArrayList<String>();
    private double latitude = 0;
    private double longitude = 0;
    private String xml = null;

    /**
     * Call before reusing the object: parseXml adds choices and overwrites latitude and longitude
     * only when those tags appear, so stale values would otherwise survive.
     */
    public void clear(){
        this.status = -1;
        this.xml = null;
        this.latitude = 0;
        this.longitude = 0;
        this.choices.clear();
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public List<String> getChoices() {
        return this.choices;
    }

    public void getXmlData(String word) {
        // A null result from the fetch makes the next parseXml return GEO_STAT_ERROR.
        this.xml = Utils.getStringFromUri(this.makeUri(word));
    }

    public int parseXml() {

        if (this.xml == null) {
            this.status = GEO_STAT_ERROR;
            return this.status;
        }

        XmlPullParser parser = Xml.newPullParser();
        int tagType = TAG_TYPE_OTHER;

        try {
            parser.setInput(new StringReader(xml));

            try {
                // Each next() advances one event until END_DOCUMENT, so the whole reply is read
                // even after the outcome is known.
                for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()){
                    String tagName = "";
                    String text = "";

                    switch (eventType) {

                        case XmlPullParser.START_TAG:
                            tagName = parser.getName();
                            // The last of these container tags seen decides the outcome; a reply
                            // that opens with choices yields GEO_STAT_DUPLICATE.
                            if (TAG_COORDINATE.equals(tagName)) {
                                this.status = GEO_STAT_SUCCESS;
                            } else if (TAG_CHOICES.equals(tagName)) {
                                this.status = GEO_STAT_DUPLICATE;
                            } else if (TAG_ERROR.equals(tagName)) {
                                this.status = GEO_STAT_NOT_FOUND;
                            }
                            // Container tags map to TAG_TYPE_OTHER, so whitespace text directly
                            // inside them is ignored.
                            tagType = getTagType(tagName);

                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            doDataSetByTagType(tagType, text);

                            break;
                        case XmlPullParser.END_TAG:
                            // Without this reset, whitespace after a closing lat tag would be
                            // parsed as a latitude and fail.
                            tagType = TAG_TYPE_OTHER;
                            break;
                    }
                }

            } catch (IOException e2) {
                // A read error only logs; status keeps whatever the tags read so far set.
                Log.e(TAG, "parseXml e2 : "+e2.getMessage());
                e2.printStackTrace();
            }

        } catch (XmlPullParserException e1) {
            // Malformed XML reports GEO_STAT_ERROR even if coordinates were already stored before
            // the failure.
            status = GEO_STAT_ERROR;
            Log.e(TAG, "parseXml e1 : "+e1.getMessage());
            e1.printStackTrace();
        }

        // Dropping the text means a second parseXml without a new fetch returns GEO_STAT_ERROR.
        this.xml = null;

        return this.status;
    }

    /**
     * Stores one text event according to the element it sits in; text in any other element is
     * dropped.
     */
    private void doDataSetByTagType(int tagType, String text) {
        switch (tagType) {
            case TAG_TYPE_OTHER:
                //Do nothing
                break;
            case TAG_TYPE_CHOICE:
                this.choices.add(text);
                break;
            case TAG_TYPE_LAT:
                try {
                    // For example, "35.68" becomes 35.68; unparseable text stores 0 and logs the
                    // error.
                    this.latitude = Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    this.latitude = 0;
                    Log.e(TAG, "doDataSetByTagType e1 : "+e.getMessage());
                }

                break;
            case TAG_TYPE_LNG:
                try {
                    this.longitude = Double.parseDouble(text);
                } catch (NumberFormatException e){
                    this.longitude = 0;
                    Log.e(TAG, "doDataSetByTagType e2 : "+e.getMessage());
                }
                break;
        }
    }

    /**
     * Maps an element name to a tag type by exact match, so "choices" never matches "choice"; the
     * container tags and unknown names give TAG_TYPE_OTHER.
     */
    private int getTagType(String tagName) {
        int tagType = TAG_TYPE_OTHER;
        if (!TAG_COORDINATE.equals(tagName) && !TAG_CHOICES.equals(tagName) && !TAG_ERROR.equals(tagName)) {
            if (TAG_CHOICE.equals(tagName)) {
                tagType = TAG_TYPE_CHOICE;
            } else if (TAG_LAT.equals(tagName)) {
                tagType = TAG_TYPE_LAT;
            } else if (TAG_LNG.equals(tagName)) {
                tagType = TAG_TYPE_LNG;
            }
        }
        return tagType;
    }

    private String makeUri(String word) {
        // Uri.encode percent-encodes the word, so spaces and non-ASCII characters are safe in the
        // query; a space, for example, becomes %20.
        return BASE_URI + Uri.encode(word);
    }
}
