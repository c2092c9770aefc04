/*
 * Turns the programme XML into ProgramItem objects with a pull parser. Attribute values are held
 * in fields across tags: event tags supply the start and end times, and description tags supply
 * the title and long synopsis. Reading a long_synopsis attribute marks an item as complete. The
 * finished list goes to onSuccess, or the error to onFailure, both on the calling thread.
 */
package org.bitbucket.talbebex.talbebex.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserXML {
    private static final String TAG = "tv";

    /**
     * These values carry over between tags and between calls. A value is reused for the next item
     * if a later tag does not replace it.
     */
    private String mStartTime;
    private String mEndTime;
    private String mTitle;
    private String mDescription;
    /**
     * Set when long_synopsis is read, and cleared once the item has been added.
     */
    private boolean mGotDescription;

    private Context mContext;

    public ParserXML(Context context) {
        mContext = context;
    }

    public void parseProgramList(String xmlResponse, RequestStateCallback<List<ProgramItem>> requestStateCallback) {
        try {
            XmlPullParser xmlPullParser = createParser(xmlResponse);
            List<ProgramItem> programItemList = new LinkedList<>();
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xmlPullParser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        readAttributes(xmlPullParser);
                        if (mGotDescription) {
                            mGotDescription = false;
                            // The item gets whatever times were last seen on an event tag, so an
                            // event must come before its description. For example, an event with
                            // bill_time 20:00 and end_time 21:00, followed by a description with
                            // title X and long_synopsis Y, gives one item: 20:00 to 21:00, X, Y.
                            programItemList.add(new ProgramItem(mContext, mStartTime, mEndTime, mTitle, mDescription));
                        }
                        break;
                    default:
                        break;
                }
                // next() also stops on text and end tags; only START_TAG events are read.
                xmlPullParser.next();
            }
            Log.d(TAG, "END_DOCUMENT");
            // Copied into an ArrayList for the callback; the LinkedList is used only while
            // building the list.
            requestStateCallback.onSuccess(new ArrayList<>(programItemList));
        } catch (XmlPullParserException | IOException e) {
            Log.d(TAG, "Parse Error " + e);
            e.printStackTrace();
            requestStateCallback.onFailure(e.getLocalizedMessage());
        }
    }

    private XmlPullParser createParser(String inputXml) throws XmlPullParserException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = parserFactory.newPullParser();
        // Reading from a StringReader means the parser takes the text as given, with no
        // byte-encoding detection.
        xmlPullParser.setInput(new StringReader(inputXml));
        return xmlPullParser;
    }

    /**
     * Attributes are matched by name, so their order within a tag does not matter. Tags other than
     * event and description are ignored.
     */
    private void readAttributes(XmlPullParser xmlPullParser) {
        for (int j = 0; j < xmlPullParser.getAttributeCount(); j++) {
            if (xmlPullParser.getName().equals("event")) {
                switch (xmlPullParser.getAttributeName(j)) {
                    case "end_time":
                        mEndTime = xmlPullParser.getAttributeValue(j);
                        break;
                    case "bill_time":
                        mStartTime = xmlPullParser.getAttributeValue(j);
                        break;
                    default:
                        break;
                }
            } else if (xmlPullParser.getName().equals("description")) {
                switch (xmlPullParser.getAttributeName(j)) {
                    case "title":
                        mTitle = xmlPullParser.getAttributeValue(j);
                        break;
                    case "long_synopsis":
                        mDescription = xmlPullParser.getAttributeValue(j);
                        mGotDescription = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
