package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
   public static boolean isEndTag(XmlPullParser parser, String s) throws XmlPullParserException {
      return parser.getEventType() == 3 && parser.getName().equals(s);
   }

   public static boolean isStartTag(XmlPullParser parser, String s) throws XmlPullParserException {
      return parser.getEventType() == 2 && parser.getName().equals(s);
   }

   public static String findAttributeValue(XmlPullParser parser, String s) {
      for(int i = 0; i < parser.getAttributeCount(); ++i) {
         if(parser.getAttributeName(i).equals(s)) {
            return parser.getAttributeValue(i);
         }
      }

      return null;
   }
}
