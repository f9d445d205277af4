/*
 * Builds alert packets for a wrist band and writes them over Bluetooth GATT through the MiBandApi
 * connection. initialize must run first: it stores the connection, finds the alert
 * characteristics, reads the pause used between text pieces from a file and sets the shared
 * useLongValue flag. Until then, each sender that checks bandConnection returns false. Text is
 * normalized, optionally transliterated and upper-cased, passed through transformSurrogates when
 * enabled, and cut to byte limits with truncateUtf8. It is then framed by sendTextAlertNew for
 * bands where isMiBand5OrLater is true, or by fixed-header packets for older bands. Icon, call,
 * heart rate and vibration alerts write short byte arrays directly, using static codes and UUIDs
 * shared by all instances.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.UUID;

public class MiBandAlertUtil {
   /**
    * UUIDs of the immediate-alert service and its characteristic; initialize returns false when
    * either is absent from the GATT database.
    */
   public static UUID immediateAlertService;
   public static UUID alertLevelChar;

   /**
    * Second service and its two characteristics, looked up only when isMiBand2Plus is true; of
    * these, only the third characteristic may be missing.
    */
   public static UUID alertService2;
   public static UUID alertLevelChar2;

   public static UUID alertLevelChar3;
   
   public static int customAlertCode;
   public static int stopAlertCode;
   
   public static int callAlertCode;
   public static int highlightCode;
   public static int heartrateAlertCode;
   public static int heartrateSubCode;
   public static int reminderIconCode;
   public static int notifyIconCode;
   public static int loveIconCode;
   /**
    * Compared in sendTextAlert with the offset type byte to choose the mail mode, and used by
    * sendWeight as its alert type.
    */
   public static byte textAlertMarker = 3;
   public static byte callAlertMarker = 5;
   
   public static int mailIconCode;
   public static int emailIconCode;
   public static int callIconCode;

   public static int iconBaseCode;
   public static int fallbackIconCode;
   
   /**
    * Before writing, the sum offsetBase + delayOffset is added to the type byte by sendRawAlert,
    * sendCustomAlert, sendIconAlert, sendHeartrateAlert, sendLoveIconAlert and the older-band text
    * senders.
    */
   public static int offsetBase;
   public static int delayOffset;
   /**
    * Set by initialize from the second characteristic's descriptor text. When true, older bands
    * get title and message through buildLongAlertPayload instead of a 17-byte title. Being static,
    * it keeps its last value across instances, and it is left unchanged when the descriptor is
    * missing or empty.
    */
   public static boolean useLongValue;

   /**
    * Second byte of every older-band text packet and piece packet.
    */
   public static int sequenceCode;
   public static int vibrateCode;

   /**
    * Filled by initialize: the first from the immediate-alert service, the second and third from
    * the second service; every write to them goes through bandConnection.writeCharacteristic.
    */
   public BluetoothGattCharacteristic alertCharacteristic;
   public BluetoothGattCharacteristic alertCharacteristic2;
   public BluetoothGattCharacteristic alertCharacteristic3;

   public MiBandApi bandConnection;
   /**
    * currentDelayMs, plus 500 ms, is the pause between consecutive pieces in sendTextAlertPieces;
    * initialize replaces it with the file value or resets it to defaultDelayMs.
    */
   public int defaultDelayMs = 7000;
   public int currentDelayMs = defaultDelayMs;
   public int lastAlertId = -1;

   /**
    * Rewrites surrogate pairs whose code point lies in [rangeLow, rangeHigh] according to
    * userSettings.emoticons: 0 keeps the pair, 1 replaces it with one char at codePoint - shiftValue,
    * and 2 drops it. All other characters pass through unchanged.
    */
   public static String transformSurrogates(String str) {
	   // The range bounds and the shift are all derived from BillingHelper offsets, so which code
	   // points are rewritten depends on those values at call time.
	   int baseUnit = BillingHelper.offsetR * 10 + 550;
	   
	   int range1 = BillingHelper.offsetR - 1;
	   int range2 = BillingHelper.offsetS - 53;
	   
	   int surrogateLower = baseUnit * (BillingHelper.offsetQ + BillingHelper.offsetP - range1);
	   
	   int surrogateUpper1 = baseUnit * (BillingHelper.offsetR - BillingHelper.offsetO + range2) + surrogateLower;
	   int rangeLow = 344 + 100 * BillingHelper.offsetS + surrogateUpper1;
	   int rangeHigh = 9510 + surrogateUpper1;
	   int shiftValue = surrogateLower - (BillingHelper.offsetR - BillingHelper.offsetO + range2) * baseUnit + 3712;
	   
	   char charValue;
	   int codePoint;
	   StringBuilder resultBuilder = new StringBuilder();
	   
	   int index = 0;
	   // Walks one UTF-16 unit at a time; a kept pair contributes its high unit in this pass and
	   // its low unit in the next pass as an ordinary char.
	   while (index < str.length()) {
		   charValue = str.charAt(index);
	       if (Character.isHighSurrogate(charValue)) {
	
	         int lowIndex = index + 1;
	         // Expects a high surrogate never to be the last char, since charAt throws
	         // StringIndexOutOfBoundsException otherwise.
	         char lowChar = str.charAt(lowIndex);
	         
	         codePoint = Character.toCodePoint(charValue, lowChar);
	         if (codePoint >= rangeLow && codePoint <= rangeHigh) {
	        	 int mode = MainService.userSettings.emoticons;
	        	 
	        	 if (mode == 0) {
	            	 resultBuilder.append(charValue);
	               } else {
	                  if (mode == 1) {
	                     // The cast keeps only the low 16 bits of codePoint - shiftValue, so the
	                     // whole pair is replaced by one BMP char.
	                     resultBuilder.append(Character.toString((char) (codePoint - shiftValue)));
	                  } else if (mode != 2) {
	                     // other modes drop only the high surrogate
	                     ++index;
	                     continue;
	                  }
	                  // skip the low surrogate
	                  index = lowIndex;
	               }
	         } else {
	        	 resultBuilder.append(charValue);
	         }
	       } else {
	    	   resultBuilder.append(charValue);
	       }

	       ++index;
	     }

	     return resultBuilder.toString();
	   }

   /**
    * Lays out title, message and package name as three NUL-terminated strings. The package is
    * capped at 30 bytes and the title gets 400 minus the package bytes. The message gets 400 minus
    * the title bytes used, ending in "..." when cut. Example: a 45-byte package and a 500-byte
    * title become 30 and 370 bytes, leaving 30 bytes, so a 100-byte message becomes 27 bytes plus
    * "...".
    */
   public static byte[] buildAlertPayload(String title, String message, String packageName) {
	   final int maxBytes = 400;
	   final int maxPackageLen = 30;
	   
      int packageLen;
      if (TextUtils.isEmpty(packageName)) {
         packageLen = 0;
      } else {
         packageLen = packageName.getBytes(Charset.defaultCharset()).length;
      }
      
      if (packageLen > maxPackageLen) {
         packageLen = maxPackageLen;
      }
      
      int titleLimit = maxBytes - packageLen;
      int titleLen;
      if (TextUtils.isEmpty(title)) {
         titleLen = 0;
      } else {
         titleLen = title.getBytes(Charset.defaultCharset()).length;
      }

      // A title that fits keeps its real size as the limit, so a short title leaves more room for
      // the message.
      if (titleLen <= titleLimit) {
         titleLimit = titleLen;
      }

      int messageLimit = maxBytes - titleLimit;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      String part = title;
      if (!TextUtils.isEmpty(title)) {
         part = truncateUtf8(title, titleLimit);
         if (!TextUtils.isEmpty(part)) {
            stream.write(part.getBytes(Charset.defaultCharset()), 0, part.getBytes(Charset.defaultCharset()).length);
         }
      }
      // The terminator is written even when the title is empty, so the result always holds exactly
      // three zero separators.
      stream.write(0);

      if (!TextUtils.isEmpty(message)) {
         int messageLen = message.getBytes(Charset.defaultCharset()).length;
         boolean truncated = messageLen > messageLimit;
         // When the message limit minus the 3 ellipsis bytes is zero or less, truncateUtf8 returns
         // null and the message is left out entirely; a 400-byte title causes this.
         part = truncateUtf8(message, truncated ? messageLimit - "...".getBytes().length : messageLen);
         if (!TextUtils.isEmpty(part)) {
            if (truncated) {
               part = part + "...";
            }
            stream.write(part.getBytes(Charset.defaultCharset()), 0, part.getBytes(Charset.defaultCharset()).length);
         }
      }

      stream.write(0);
      // An empty package name gives packageLen 0, which makes truncateUtf8 return null, so only
      // the terminator follows.
      part = truncateUtf8(packageName, packageLen);
      if (!TextUtils.isEmpty(part)) {
         stream.write(part.getBytes(Charset.defaultCharset()), 0, part.getBytes(Charset.defaultCharset()).length);
      }

      stream.write(0);
      return stream.toByteArray();
   }

   /**
    * Returns the longest prefix of text whose default-charset byte length is at most maxBytes,
    * found by growing the prefix one char at a time. Null or empty text, or a maxBytes of zero or
    * less, gives null, which callers treat as nothing to write. Example in UTF-8: "héllo" with
    * maxBytes 2 reaches "hé" at 3 bytes and steps back to "h".
    */
   public static String truncateUtf8(String text, int maxBytes) {
	   if (!TextUtils.isEmpty(text) && maxBytes > 0) {
		   if (text.getBytes().length <= maxBytes) {
			   return text;
		   }
		   
		   int len = text.length();
		   
		   // The full text is known to be too long here, so the loop always returns before end
		   // passes len.
		   for (int end = 0; end <= len; ++end) {
			  String prefix = text.substring(0, end);
	          int prefixBytes = prefix.getBytes().length;
	          if (prefixBytes > maxBytes) {
	             if (end != 0) {
	            	 end--;
	            	 prefix = text.substring(0, end);
	             }
	             return prefix;
	          }
	          if (prefixBytes == maxBytes) {
	             return prefix;
	          }
		   }
	   }

	   return null;
	 }

   /**
    * Builds title, NUL, message, NUL, NUL, with at most 240 text bytes shared between the two
    * strings. The title takes up to 240 bytes and the message only what remains, with no ellipsis.
    * Example: a 50-byte title leaves 190 bytes, so a 300-byte message is cut to at most 190 bytes.
    * A title of 240 bytes or more leaves nothing, and the message is dropped.
    */
   public static byte[] buildLongAlertPayload(String title, String message) {
      final int maxText = 240;
      
      int titleLen;
      if (TextUtils.isEmpty(title)) {
         titleLen = 0;
      } else {
         titleLen = title.getBytes().length;
      }
      
      if (titleLen > maxText) {
         titleLen = maxText;
      }
      
      int messageLimit = maxText - titleLen;
      int messageLen;
      if (TextUtils.isEmpty(message)) {
         messageLen = 0;
      } else {
         messageLen = message.getBytes().length;
      }

      if (messageLen <= messageLimit) {
         messageLimit = messageLen;
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      if (!TextUtils.isEmpty(title)) {
         String part = truncateUtf8(title, titleLen);
         if (!TextUtils.isEmpty(part)) {
            stream.write(part.getBytes(), 0, part.getBytes().length);
         }
      }
      stream.write(0);

      if (!TextUtils.isEmpty(message)) {
         String part = truncateUtf8(message, messageLimit);
         if (!TextUtils.isEmpty(part)) {
            stream.write(part.getBytes(), 0, part.getBytes().length);
         }
      }

      stream.write(0);
      stream.write(0);
      return stream.toByteArray();
   }

   /**
    * Writes the single byte -127 to the third characteristic, which initialize sets only for
    * isMiBand2Plus bands and may leave null.
    */
   public boolean sendClearAlert() {
      return this.bandConnection.writeCharacteristic(this.alertCharacteristic3, new byte[]{-127});
   }

   public boolean sendCallIconAlert() {
      return this.sendIconAlert(callIconCode, 0);
   }

   /**
    * Newer bands get a sendTextAlertNew frame with type stopAlertCode, mail mode and no text;
    * older bands get a single byte through sendRawAlert.
    */
   public boolean stopAlert() {
      if (this.bandConnection == null) {
         return false;
      } else {
         AppUtils.logDebug("MiBandApi.AlertUtil.StopAlert");
         if (this.bandConnection.isMiBand5OrLater()) {
            return this.sendTextAlertNew((byte)stopAlertCode, (byte)mailIconCode, "", "", "", (byte)0);
         } else {
            return this.sendRawAlert((byte)(MiBandAlertUtil.stopAlertCode += MiBandAlertUtil.offsetBase + MiBandAlertUtil.delayOffset));
         }
      }
   }

   public boolean sendNotifyIconAlert(int icon) {
      return this.sendIconAlert(notifyIconCode, icon);
   }

   public boolean sendCallAlert() {
      AppUtils.logDebug("MiBandApi.AlertUtil.AlertCall");
      return this.sendRawAlert((byte)(callAlertCode += offsetBase + delayOffset));
   }

   /**
    * On isMiBand1 bands the colour theme is set first, and a failure there ends the call with
    * false; every band then gets the fixed sendCustomAlert(500, 500, 2) pattern.
    */
   public boolean sendColorAlert(int colorCode) {
      if (this.bandConnection == null) {
         return false;
      } else {
         String msg = "MiBandApi.AlertUtil.AlertColor color=" + colorCode;
         AppUtils.logDebug(msg);
         int colorAlertCode = colorCode + (offsetBase + delayOffset);
         if (this.bandConnection.isMiBand1() && !this.bandConnection.miBand1Util.setColorTheme(colorAlertCode, true)) {
            return false;
         } else {
            return this.sendCustomAlert(500, 500, 2);
         }
      }
   }

   /**
    * Writes one byte to the immediate-alert characteristic. Byte arithmetic wraps, so a sum of 130
    * is sent as -126.
    */
   public boolean sendRawAlert(byte value) {
      MiBandApi band = this.bandConnection;
      if (band == null) {
         return false;
      } else {
         BluetoothGattCharacteristic characteristic = this.alertCharacteristic;
         byte alertValue = (byte) (value + (offsetBase + delayOffset));
         return band.writeCharacteristic(characteristic, new byte[] { alertValue });
      }
   }

   public boolean sendHighlightAlert() {
      AppUtils.logDebug("MiBandApi.AlertUtil.AlertHighlight");
      return this.sendRawAlert((byte)(highlightCode += offsetBase + delayOffset));
   }

   /**
    * Null strings become empty. Title and message then go through normalize, transliteration when
    * translit is 1, upper-casing when toUpper is 1, and transformSurrogates when
    * BandController.activateService returns true. Newer bands, as reported by
    * MainService.bandManager rather than bandConnection, get a sendTextAlertNew frame. Older bands
    * get a single packet through the piece profile, and the call returns false when there is no
    * profile.
    */
   public boolean sendTextAlert(byte type, String title, String message, String packageName, int translit, int toUpper, int iconId) {
      if (this.bandConnection == null) {
         return false;
      } else {
         if (title == null) {
            title = "";
         }
         if (message == null) {
            message = "";
         }
         if (packageName == null) {
            packageName = "";
         }

         AppUtils.logDebug("MiBandApi.AlertUtil.AlertText title length=" + title.length() + ", message length=" + message.length()
               + ", packageName=" + packageName + ", customIcon=" + iconId);

         title = AppUtils.normalize(title);
         message = AppUtils.normalize(message);
         if (translit == 1) {
            title = AppUtils.transliterate(title);
            message = AppUtils.transliterate(message);
         }

         if (toUpper == 1) {
            title = title.toUpperCase();
            message = message.toUpperCase();
         }

         if (BandController.activateService()) {
            title = transformSurrogates(title);
            message = transformSurrogates(message);
         }

         byte alertType = (byte)(offsetBase + delayOffset + type);
         if (MainService.bandManager.isMiBand5OrLater()) {
            byte mode;
            // An explicit iconId selects the mode. 100 and 101 become icon ids -1 and -2 under the
            // notify mode, 200 to 202 switch to the email, mail or call mode, 203 becomes icon 36,
            // and any other id is sent unchanged.
            if (iconId != -1) {
               mode = (byte) notifyIconCode;
               if (iconId == 100) {
                  iconId = -1;
               } else if (iconId == 101) {
                  iconId = -2;
               } else if (iconId == 200) {
                  mode = (byte) emailIconCode;
               } else if (iconId == 201) {
                  mode = (byte) mailIconCode;
               } else if (iconId == 202) {
                  mode = (byte) callIconCode;
               } else if (iconId == 203) {
                  iconId = 36;
               }
            } else if (alertType == textAlertMarker) {
               mode = (byte) mailIconCode;
            } else if (!packageName.equals("sms") && !packageName.equals("call") && !packageName.equals("event") && !packageName.equals("alarm")) {
               mode = packageName.equals("com.android.email") || packageName.equals("com.google.android.gm") ? (byte) emailIconCode : (byte) notifyIconCode;
               iconId = (byte) AppIconUtils.getIconIdForPackage(packageName);
            } else {
               mode = (byte) callIconCode;
            }

            // A getAppName result of "Error" makes the label fall back to the raw package name.
            String appName = AppUtils.getAppName(MainService.appContext, packageName);
            return this.sendTextAlertNew((byte)1, mode, title, message, !appName.equals("Error") ? appName : packageName, (byte)iconId);
         } else {
            byte[] textData = null;
            if (!TextUtils.isEmpty(title)) {
               // Without the long-value flag, only the title is sent, cut to 17 bytes, and the
               // message is not used.
               if (useLongValue) {
                  textData = buildLongAlertPayload(title, message);
               } else {
                  int maxViewTitle = 17;
                  String viewTitle = truncateUtf8(title, maxViewTitle);
                  if (!TextUtils.isEmpty(viewTitle)) {
                     textData = viewTitle.getBytes(Charset.forName("UTF-8"));
                  }
               }
            }

            int textLen;
            if (textData == null) {
               textLen = 0;
            } else {
               textLen = textData.length;
            }

            int notifyCode = notifyIconCode;
            byte[] alertData;
            // A notify-type packet carries the icon as a third header byte, giving [type,
            // sequenceCode, iconId, text...]; other types give [type, sequenceCode, text...].
            if (alertType == notifyCode) {
               alertData = new byte[textLen + 3];
               alertData[0] = (byte) notifyCode;
               alertData[1] = (byte) sequenceCode;
               alertData[2] = (byte) iconId;
               if (textLen > 0) {
                  System.arraycopy(textData, 0, alertData, 3, textLen);
               }
            } else {
               alertData = new byte[textLen + 2];
               alertData[0] = alertType;
               alertData[1] = (byte) sequenceCode;
               if (textLen > 0) {
                  System.arraycopy(textData, 0, alertData, 2, textLen);
               }
            }

            PieceProfile pieceProfile = this.bandConnection.miBand2Util.pieceProfile;
            return pieceProfile != null && pieceProfile.writeData(alertData, (byte) 0);
         }
      }
   }

   /**
    * Sends one packet [type + offsets, sequenceCode, text], with the text cut to 38 bytes when the
    * piece profile is usable and to 18 bytes otherwise, so the packet stays within 40 or 20 bytes.
    * Example: 30 bytes of text on the short path leave 18 bytes and a 20-byte packet. Bands where
    * isMiBand2Plus is false get nothing, and the call still returns true.
    */
   public boolean sendTextAlertMiBand2(byte type, String text, int translit, int toUpper) {
      if (this.bandConnection == null) {
         return false;
      } else {
         if (text == null) {
            text = "";
         }

         AppUtils.logDebug("MiBandApi.AlertUtil.AlertTextMiBand2 length=" + text.length() + ",text_translit=" + translit);
         if (!this.bandConnection.isMiBand2Plus()) {
            return true;
         } else {
            String normalized = AppUtils.normalize(text);
            if (translit == 1) {
               normalized = AppUtils.transliterate(normalized);
            }

            if (toUpper == 1) {
               normalized = normalized.toUpperCase();
            }

            // longText also chooses the write path: the piece profile when true, otherwise the
            // second characteristic.
            boolean longText = this.isPieceProfileSupported(this.bandConnection.miBand2Util.pieceProfile);

            byte[] textData = null;
            if (!TextUtils.isEmpty(normalized)) {
               String truncated = truncateUtf8(normalized, (longText ? 40 : 20) - 2);
               if (!TextUtils.isEmpty(truncated)) {
                  textData = truncated.getBytes(Charset.forName("UTF-8"));
               }
            }

            int textLen;
            if (textData == null) {
               textLen = 0;
            } else {
               textLen = textData.length;
            }

            if (!longText && textLen > 18) {
               textLen = 18;
            }

            byte alertType = (byte) (type + (offsetBase + delayOffset));
            byte[] packet = new byte[textLen + 2];
            packet[0] = alertType;
            packet[1] = (byte) sequenceCode;
            if (textLen > 0) {
               System.arraycopy(textData, 0, packet, 2, textLen);
            }

            if (longText) {
               return this.bandConnection.miBand2Util.pieceProfile.writeData(packet, (byte) 0);
            } else {
               return this.bandConnection.writeCharacteristic(this.alertCharacteristic2, packet);
            }
         }
      }
   }

   /**
    * Frames [mode, code, header...], where code is 3, 2, 1, 0 or 4 for type 0, 2, 3, 1 or 4. Only
    * types 1 and 4 add an icon byte (for the notify mode), the buildAlertPayload strings and a
    * final 0; other types send the mode byte alone. Example: type 1, notify mode, icon 5, title
    * "Hi" and empty message and package give [mode, 0, header..., 5, 'H', 'i', 0, 0, 0, 0].
    */
   public boolean sendTextAlertNew(byte type, byte mode, String title, String message, String packageName, byte iconId) {
      StringBuilder msg = (new StringBuilder()).append("AlertTextNew type=").append(type);
      msg = msg.append(", mode=").append(mode);
      msg = msg.append(", title=").append(title);
      msg = msg.append(", message=").append(message);
      msg = msg.append(", icon=").append(iconId);
      Log.d("MBM", msg.toString());

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      stream.write(mode);
      byte[] header = AppUtils.buildHeader(0);

      if (type == 0) {
         stream.write(3);
         stream.write(header, 0, header.length);
      } else if (type == 2) {
         stream.write(2);
         stream.write(header, 0, header.length);
      } else if (type == 3) {
         stream.write(1);
         stream.write(header, 0, header.length);
      } else if (type == 1 || type == 4) {
         stream.write(type == 1 ? 0 : 4);
         stream.write(header, 0, header.length);
         byte[] payload = buildAlertPayload(title, message, packageName);

         if (mode == notifyIconCode) {
            stream.write(iconId);
         }

         if (payload != null) {
            stream.write(payload, 0, payload.length);
         }

         stream.write(0);
      }

      byte[] alertData = stream.toByteArray();
      PieceProfile pieceProfile = this.bandConnection.miBand2Util.pieceProfile;
      if (pieceProfile == null) {
         AppUtils.logError("mMiBandApi.mMiBand2Util.mPieceProfile == null");
         return false;
      } else {
         return pieceProfile.writeData(alertData, (byte) 0);
      }
   }

   /**
    * Sends the prepared text as up to maxPieces packets of the form [mode, sequenceCode, piece],
    * pausing currentDelayMs + 500 ms between pieces. A failed write returns false at once, while
    * going past maxPieces simply stops and returns true. Bands where isMiBand2Plus is false return
    * true without sending.
    */
   public boolean sendTextAlertPieces(byte mode, String body, int maxPieces, int textTransiliteration, int upperCase){
	   if (this.bandConnection == null) {
		   return false;
	   } else {
		   if(body == null) {
			   body = "";
		   }

		   AppUtils.logDebug("MiBandApi.AlertUtil.AlertTextPieces length=" + body.length() + ", pieces=" + maxPieces
				   + ", text_translit=" + textTransiliteration);
		   if (!this.bandConnection.isMiBand2Plus()) {
			   return true;
		   } else {
			   String text = AppUtils.normalize(body);
			   if (textTransiliteration == 1) {
				   text = AppUtils.transliterate(text);
			   }

			   if (upperCase == 1) {
				   text = text.toUpperCase();
			   }

			   // On the piece-profile path, pieces hold 18 chars, not 18 bytes, so multi-byte text
			   // can give longer pieces. Example: 40 chars give pieces of 18, 18 and 4 with two
			   // pauses, and with maxPieces 2 the third piece is never written. Empty text sends
			   // nothing.
			   if (this.isPieceProfileSupported(this.bandConnection.miBand2Util.pieceProfile)) {
				   String piece = "";
				   int pieceChars = 0;
				   int pieceCount = 0;
				   
				   for (int piecePos = 0; piecePos < text.length(); ++piecePos) {
					   String piecePart = text.substring(piecePos, piecePos + 1);
					   ++pieceChars;
					   piece = piece + piecePart;
					   if (pieceChars >= 18 || piecePos == text.length() - 1) {
						   ++pieceCount;
						   if (pieceCount > maxPieces) {
							   return true;
						   }

						   byte[] pieceBytes = piece.getBytes(Charset.forName("UTF-8"));
						   byte[] packet = new byte[pieceBytes.length + 2];
						   packet[0] = mode;
						   packet[1] = (byte) sequenceCode;
						   System.arraycopy(pieceBytes, 0, packet, 2, pieceBytes.length);
						   if (!this.bandConnection.miBand2Util.pieceProfile.writeData(packet, (byte) 0)) {
							   return false;
						   }

						   if (piecePos < text.length() - 1) {
							   AppUtils.sleepMillis(this.currentDelayMs + 500);
						   }

						   piece = "";
						   pieceChars = 0;
					   }
				   }
			   } else {
				   byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
				   // Other path: 18-byte chunks. Example: 40 bytes gives 3 chunks of 18, 18 and 4
				   // bytes, and 36 bytes gives 2 chunks of 18. Empty text sends one bare header.
				   int pieceCount = Math.min(Math.max(1, (textBytes.length + 17) / 18), maxPieces);
				   // One 18-byte buffer is reused, but only chunkLen bytes are copied out, so
				   // bytes left from an earlier chunk never reach a packet.
				   byte[] chunk = new byte[18];

				   for (int pieceIndex = 0; pieceIndex < pieceCount; ++pieceIndex) {
					   int end = Math.min(textBytes.length, (pieceIndex + 1) * 18);
					   int chunkLen = 0;

					   for (int pos = pieceIndex * 18; pos < end; ++pos) {
						   chunk[chunkLen] = textBytes[pos];
						   ++chunkLen;
					   }

					   byte[] packet = new byte[chunkLen + 2];
					   mode += offsetBase + delayOffset;
					   packet[0] = mode;
					   packet[1] = (byte) sequenceCode;

					   if (chunkLen > 0) {
						   System.arraycopy(chunk, 0, packet, 2, chunkLen);
					   }

					   if (!this.bandConnection.writeCharacteristic(this.alertCharacteristic2, packet)) {
						   return false;
					   }

					   if (pieceIndex != pieceCount - 1) {
						   AppUtils.sleepMillis(this.currentDelayMs + 500);
					   }
				   }
			   }

			   return true;
		   }
	   }
   }

   // Long texts go through the piece profile, which needs band 3 or firmware 1.0.1.63 and later.
   public boolean isPieceProfileSupported(PieceProfile pieceProfile) {
      if (pieceProfile != null && pieceProfile.isValid()) {
         MiBandApi band = this.bandConnection;
         // Without firmwareVersion the answer is false, even on Mi Band 3.
         if (band.firmwareVersion != null) {
            if (!band.isMiBand3()) {
               // Versions are compared as numbers produced by AppUtils.parseVersion, and a missing
               // versionName counts as too old.
               if (this.bandConnection.firmwareVersion.versionName == null
                     || AppUtils.parseVersion(this.bandConnection.firmwareVersion.getVersionString()) < AppUtils.parseVersion("1.0.1.63")) {
                  return false;
               }
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Builds a six-byte packet: the offset type code, then time and offsetTime as little-endian
    * 16-bit values, then the low byte of num. Example: a time of 500 (0x01F4) is sent as 0xF4,
    * 0x01; values above 65535 lose their high bits.
    */
   public boolean sendCustomAlert(int time, int offsetTime, int num) {
      if (this.bandConnection == null) {
         return false;
      } else {
         StringBuilder msg = (new StringBuilder()).append("MiBandApi.AlertUtil.CustomAlert time=");
         msg = msg.append(time);
         msg = msg.append(", offsetTime=");
         msg = msg.append(offsetTime);
         msg = msg.append(", num=");
         msg = msg.append(num);
         AppUtils.logDebug(msg.toString());

         byte iconCode = (byte) (customAlertCode += offsetBase + delayOffset);
         byte[] dataAlert = new byte[6];
         dataAlert[0] = iconCode;
         dataAlert[1] = (byte) (time & 255);
         dataAlert[2] = (byte) (time >> 8 & 255);
         dataAlert[3] = (byte) (offsetTime & 255);
         dataAlert[4] = (byte) (offsetTime >> 8 & 255);
         dataAlert[5] = (byte) num;

         MiBandApi band = this.bandConnection;
         BluetoothGattCharacteristic characteristic = this.alertCharacteristic;
         return band.writeCharacteristic(characteristic, dataAlert);
      }
   }

   public boolean sendEmailIconAlert() {
      return this.sendIconAlert(emailIconCode, 0);
   }

   public boolean sendFallbackIconAlert() {
      return this.sendNotifyIconAlert(fallbackIconCode);
   }

   public int computeTypeOffset() {
      int offsetQ = BillingHelper.offsetQ;
      return offsetQ - 77;
   }

   public int computeReminderOffset() {
      int offsetO = BillingHelper.offsetO;
      int doubled = offsetO + offsetO;
      int offsetP = BillingHelper.offsetP;
      return doubled + offsetP + 58;
   }

   public int computeSpacing() {
      int offsetR = BillingHelper.offsetR;
      return offsetR - 10;
   }

   /**
    * Builds four bytes: the offset code, heartrateSubCode, then value as a little-endian 16-bit
    * number, so 72 gives 0x48, 0x00. Bands where isMiBand2Plus is false return true without
    * writing.
    */
   public boolean sendHeartrateAlert(int value) {
      if (this.bandConnection == null) {
         return false;
      } else {
         StringBuilder msg = (new StringBuilder()).append("MiBandApi.AlertUtil.HeartrateValueAlert value=");
         msg = msg.append(value);
         AppUtils.logDebug(msg.toString());
         if (!this.bandConnection.isMiBand2Plus()) {
            return true;
         } else {
            byte alertCode = (byte)(heartrateAlertCode += offsetBase + delayOffset);
            byte[] packet = new byte[4];
            packet[0] = alertCode;
            packet[1] = (byte)heartrateSubCode;
            packet[2] = (byte)(value & 255);
            packet[3] = (byte)(value >> 8 & 255);
            MiBandApi band = this.bandConnection;
            BluetoothGattCharacteristic characteristic = this.alertCharacteristic;
            return band.writeCharacteristic(characteristic, packet);
         }
      }
   }

   public boolean sendReminderAlert() {
      return this.sendNotifyIconAlert(reminderIconCode);
   }

   /**
    * Writes a three-byte packet [type + offsets, iconBaseCode, icon] to the second characteristic;
    * the call, email, mail and notify helpers all send through here.
    */
   public boolean sendIconAlert(int type, int icon) {
      if (this.bandConnection == null) {
         return false;
      } else {
         StringBuilder msg = (new StringBuilder()).append("MiBandApi.AlertUtil.IconAlert type=");
         msg = msg.append(type);
         msg = msg.append(", icon=");
         msg = msg.append(icon);
         AppUtils.logDebug(msg.toString());
         if (!this.bandConnection.isMiBand2Plus()) {
            return true;
         } else {
            byte alertType = (byte)(type + (offsetBase + delayOffset));
            byte[] packet = new byte[]{alertType, (byte)iconBaseCode, (byte)icon};
            return this.bandConnection.writeCharacteristic(this.alertCharacteristic2, packet);
         }
      }
   }

   /**
    * Maps a settings icon id to a sender. Ids 0 to 34 become notify icons with that number, so 7
    * calls sendNotifyIconAlert(7). Ids 100, 101 and 200 to 203 select the fallback, reminder,
    * email, mail, call and love alerts, and any other id is logged and returns false.
    */
   public boolean sendIconById(int iconId) {
      if (this.bandConnection == null) {
         return false;
      } else if (!this.bandConnection.isMiBand2Plus()) {
         return true;
      } else {
         boolean sent;
         if (iconId >= 0 && iconId <= 34) {
            sent = this.sendNotifyIconAlert(iconId);
         } else if (iconId == 100) {
            sent = this.sendFallbackIconAlert();
         } else if (iconId == 101) {
            sent = this.sendReminderAlert();
         } else if (iconId == 200) {
            sent = this.sendEmailIconAlert();
         } else if (iconId == 201) {
            sent = this.sendMailIconAlert();
         } else if (iconId == 202) {
            sent = this.sendCallIconAlert();
         } else if (iconId == 203) {
            sent = this.sendLoveIconAlert();
         } else {
            StringBuilder msg = (new StringBuilder()).append("MiBandApi.AlertUtil.ProcessIconAlert wrong notification_icon=");
            msg = msg.append(iconId);
            AppUtils.logError(msg.toString());
            sent = false;
         }

         return sent;
      }
   }

   public boolean sendMailIconAlert() {
      return this.sendIconAlert(mailIconCode, 0);
   }

   public boolean initialize(MiBandApi band) {
	   // Loads the text delay and looks up the alert characteristics of the band.
	   File file = new File(AppUtils.getStorageDir() + "/mibandmaster/custom_text_delay.txt");
	   BandController.activateService();
	   boolean serviceStarted = MainService.serviceStarted;

	   // The delay offset computation is switched off.
	   if (false) {
		    int offset = BillingHelper.purchaseId.length();
		    int baseDelay = getBaseDelay();
		    int typeOffset = computeTypeOffset();
		    int sum = getBaseOffset();
		    int offsetReminder = computeReminderOffset();
		    int divisor = computeSpacing() + offsetReminder;
		    
		    int start = 20;
		    switch(divisor) {
		    	case 50:
		    	case 100:
		    		start = 40;
		    		break;
		    	case 55:
		    		start = 60;
		    		break;
		    	case 60:
		    		start = 44;
		    		break;
		    	case 65:
		    	case 250:
		    		start = 0;
		    		break;
		    	case 70:
		    		start = 35;
		    		break;
		    	case 150:
		    		start = -50;
		    		break;
		    	case 175:
		    		start = 10;
		    		break;
		    	case 180:
		    	case 220:
		    		break;
		    	case 185:
		    		start = -5;
		    		break;
		    	case 275:
		    		start = 5;
		    		break;
		    	case 300:
		    		start = 4;
		    		break;
		    	default:
		    		start = 80;
		    		break;
		    }
		    int div = (offset - baseDelay) / typeOffset;
		    for (; start < baseDelay; start++) {
		    	sum += start;
		    }
		    delayOffset = (sum - offsetReminder) / divisor - div;
	   }
	
	   BufferedReader reader = null;
	   try {
		   // The first line of the file is the delay in milliseconds, clamped to 3000 to 20000, so
		   // 25000 becomes 20000 and 1000 becomes 3000. An empty file, a missing file or text that
		   // is not a number falls back to defaultDelayMs (7000).
		   reader = new BufferedReader(new FileReader(file));
		   String line = reader.readLine();
		   if (line != null) {
			   currentDelayMs = Integer.parseInt(line);
			   if (currentDelayMs < 3000) {
				   currentDelayMs = 3000;
			   }

			   if (currentDelayMs > 20000) {
				   currentDelayMs = 20000;
			   }
		   } else {
			   currentDelayMs = defaultDelayMs;
		   }
	   } catch (Exception ex) {
		   currentDelayMs = defaultDelayMs;
	   } finally {
		   if (reader != null) {
			   try {
				   reader.close();
			   } catch (Exception ignored) {
			   }
		   }
	   }
    
	      // The connection is stored before the GATT lookups, so it stays set even when initialize
	      // returns false.
	      bandConnection = band;
	      BluetoothGatt gatt = band.gatt;
	      if (gatt == null) {
	         Log.e("MBM", "MiBandApi.AlertUtil.Init mBluetoothGatt == null");
	         return false;
		} else {
	      
		      BluetoothGattService immediateAlert = gatt.getService(immediateAlertService);
		      if (immediateAlert == null) {
		         AppUtils.logError("MiBandApi.AlertUtil.Init mServiceImmediateAlert == null");
		         BtErrorReporter.log("[ERROR] Alert util initializing failed! (mServiceImmediateAlert is null)");
		         return false;
		      } else {
		         // Every band needs this service and characteristic; a missing one makes
		         // initialize return false before any second-service lookup.
		         alertCharacteristic = immediateAlert.getCharacteristic(alertLevelChar);
		         if (alertCharacteristic == null) {
		            AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel == null");
		            BtErrorReporter.log("[ERROR] Alert util initializing failed! (mCharAlertLevel is null)");
		            return false;
		         } else {
		            if (this.bandConnection.isMiBand2Plus()) {
		               BluetoothGattService alertService = this.bandConnection.gatt.getService(alertService2);
		               if (alertService == null) {
		                  AppUtils.logError("MiBandApi.AlertUtil.Init mServiceImmediateAlert2 == null");
		                  BtErrorReporter.log("[ERROR] Alert util initializing failed! (mServiceImmediateAlert2 is null)");
		                  return false;
		               }
		
		               this.alertCharacteristic2 = alertService.getCharacteristic(alertLevelChar2);
		               if (this.alertCharacteristic2 == null) {
		                  AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel2 == null");
		                  BtErrorReporter.log("[ERROR] Alert util initializing failed! (mCharAlertLevel2 is null)");
		                  return false;
		               }
		
		               // Its absence is only logged, and setup continues.
		               this.alertCharacteristic3 = alertService.getCharacteristic(alertLevelChar3);
		               if (this.alertCharacteristic3 == null) {
		                  AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel3 == null");
		                  BtErrorReporter.log("[ERROR] Alert util initializing (mCharAlertLevel3 is null)");
		               }
		
		               // The descriptor text decides useLongValue: exactly "Long Value" turns it
		               // on, other non-empty text turns it off, and a missing or empty descriptor
		               // keeps the previous value.
		               BluetoothGattDescriptor alertDescriptor = this.alertCharacteristic2.getDescriptor(BtClient.serviceUuid);
		               if (alertDescriptor != null) {
		                  byte[] descriptorValue = this.bandConnection.readDescriptor(alertDescriptor);
		                  if (descriptorValue != null && descriptorValue.length > 0) {
		                     String descriptorValueStr = new String(descriptorValue);
		                     useLongValue = descriptorValueStr.equals("Long Value");
		                  }
		               }
		
		               StringBuilder msg = (new StringBuilder()).append("Alert util use long value = ");
		               msg.append(useLongValue);
		               BtErrorReporter.log(msg.toString());
		            }
		            BtErrorReporter.log("Alert util initializing ok");
		            return true;
		         }
		      }
		  }
   }

   /**
    * Sends a single offset byte on the immediate-alert characteristic, whereas the other icon
    * alerts go through sendIconAlert on the second characteristic.
    */
   public boolean sendLoveIconAlert() {
      if (this.bandConnection == null) {
         return false;
      } else {
         AppUtils.logDebug("MiBandApi.AlertUtil.LoveIconAlert");
         if (!this.bandConnection.isMiBand2Plus()) {
            return true;
         } else {
            byte iconCode = (byte)(loveIconCode += offsetBase + delayOffset);
            MiBandApi band = this.bandConnection;
            BluetoothGattCharacteristic characteristic = this.alertCharacteristic;
            byte[] packet = new byte[]{iconCode};
            return band.writeCharacteristic(characteristic, packet);
         }
      }
   }

   public int getBaseDelay() {
      return 100;
   }

   public int getBaseOffset() {
      return 765;
   }

   /** Sends the last measured weight to the band. */
   public void sendWeight() {
      // A value of -1 means no stored weight, and nothing is sent. With distanceUnit 1 the
      // kilograms are converted to pounds, so 70 kg becomes 154.3 after formatting to one decimal
      // with a dot separator; the string then goes out through sendTextAlertMiBand2 as a
      // text-marker alert.
      float weight = WeightDatabase.getLastWeight();
      if (this.bandConnection == null || weight == -1.0F) {
         return;
      }
      String unit = MainService.appContext.getString(evmero.mibandmaster.R.string.kg);
      if (MainService.userSettings.distanceUnit == 1) {
         weight = weight / 0.45359237F;
         unit = MainService.appContext.getString(evmero.mibandmaster.R.string.lbs);
      }
      AppUtils.logDebug("MiBandApi.AlertUtil.SendWeight weight=" + weight);
      this.sendTextAlertMiBand2(textAlertMarker, String.format(java.util.Locale.US, "%.1f %s", weight, unit), 0, 0);
   }
}
