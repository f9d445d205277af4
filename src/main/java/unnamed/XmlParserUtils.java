/*
 * Static helpers for XmlPullParser: two of them test whether the current event is a start or end
 * tag with a given name, and one looks up an attribute value by name.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
   public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
      // The event type is checked first, so getName is called only on tag events; the name
      // comparison is case-sensitive.
      return parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(name);
   }

   public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
      return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(name);
   }

   public static String findAttributeValue(XmlPullParser parser, String name) {
      // Searches in order, so the first attribute with a matching name wins, and null is returned
      // when none matches.
      for(int i = 0; i < parser.getAttributeCount(); ++i) {
         if(parser.getAttributeName(i).equals(name)) {
            return parser.getAttributeValue(i);
         }
      }

      return null;
   }
}
