/*
 * Turns one RSS page into a list of PostData by walking the XML with a pull parser. An item start
 * tag opens a new PostData, known child tags fill its fields, and the item end tag adds it to the
 * result in document order. Tags outside any item, such as the channel's own title, are skipped
 * because post is null there.
 */
package com.calretro.socsfeed.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of one RSS 2.0 page into PostData. The thumbnail is the media:thumbnail url,
 * else the enclosure url.
 */
public class FeedParser {

    public static List<PostData> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, prefixed names arrive as written, so the cases must match the
        // literal prefixes content: and media:, and a feed using other prefixes leaves those
        // fields null. It also lets undeclared prefixes parse.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding makes the parser work out the encoding from the input itself.
        parser.setInput(in, null);
        List<PostData> posts = new ArrayList<>();
        PostData post = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                post = new PostData();
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                posts.add(post);
                post = null;
            } else if (event == XmlPullParser.START_TAG && post != null) {
                switch (parser.getName()) {
                    // nextText reads the element's text and leaves the parser on its end tag. An
                    // element with child elements makes it throw, and that fails the whole page.
                    case "guid": post.postGuid = parser.nextText(); break;
                    case "link": post.postLink = parser.nextText(); break;
                    case "title": post.postTitle = parser.nextText(); break;
                    case "description": post.postDesc = parser.nextText(); break;
                    case "pubDate": post.postDate = parser.nextText(); break;
                    case "content:encoded": post.postContent = parser.nextText(); break;
                    // media:thumbnail wins whatever the order. For example, enclosure e1 followed
                    // by media:thumbnail t1 gives t1, while an item with only enclosure e2 gives
                    // e2.
                    case "media:thumbnail": post.postThumbUrl = parser.getAttributeValue(null, "url"); break;
                    case "enclosure":
                        if (post.postThumbUrl == null) {
                            post.postThumbUrl = parser.getAttributeValue(null, "url");
                        }
                        break;
                }
            }
        }
        return posts;
    }
}
