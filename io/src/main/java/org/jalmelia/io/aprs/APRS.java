package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Point;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalmelia.io.ParseException;

/**
 * Static helpers that turn AX.25 frames into APRS text and parse APRS position reports, timestamps
 * and extensions into report objects.
 */
public final class APRS
{
   /**
    * Regular expression constants define the APRS objects to be parsed in 
    * reports. The expression are assembled to suit specific report types
    * in the parse methods
    */

      public final static String VERSION    = "0.1";

      public final static String ZULU       = "\\d{6}z";
      public final static String TIME       = "\\d{6}[z|/|h]";
      public final static String LAT        = "\\d{4}\\.\\d{2}[N|S]";
      public final static String LON        = "\\d{5}\\.\\d{2}[W|E]";
      /**
       * Group order for an uncompressed position is latitude, symbol table, longitude, symbol
       * code; parsePOS relies on these offsets.
       */
      public final static String POS        = "(" + LAT + ")(.)(" + LON + ")(.)";

      // compression types
      public final static byte   C_EXT_T_NMEA = Byte.parseByte("00011000", 2);
      /**
       * Masked with C_EXT_T_NMEA, this value marks a compression type byte whose altitude comes
       * from a GGA sentence.
       */
      public final static byte   C_EXT_T_GGA  = Byte.parseByte("00010000", 2);
      public final static String C_COORD         = ".{4}";
      /**
       * Group order for a compressed position is symbol table, latitude, longitude, symbol code,
       * so the table sits one group before the latitude.
       */
      public final static String C_POS           = "(.)(" + C_COORD + 
                                                   ")(" + C_COORD + ")(.)";

      public final static String EXT_CS         = "(\\d{3})\\/(\\d{3})";
      public final static String EXT_CS_BNRQ    = "\\/(\\d{3})\\/(\\d)(\\d)(\\d)";
      /**
       * The leading and trailing .* let lookingAt find /A= anywhere in the text; group 1 is the
       * whole field, group 2 the six digits.
       */
      public final static String ALT            = ".*(\\/A=(\\d{6})).*";
      public final static String C_EXT_CS       = "([!-z].)."; // Base-91: 33(!) - 122(z), then T
      public final static String C_CST          = "(\\S)(\\S)(\\S)"; // [CS|T] 3 chars
      
      /**
       * Compiled patterns are kept by their source string, so each expression is compiled once.
       */
      private static final Map<String,Pattern> patternMap = 
         new HashMap<String,Pattern>();
      
   /**
    * Convert AX.25 byte[] into APRS string
    * 
    * @param packet
    * @return
    * @throws ParseException
    */
   public final static String toAPRS( byte[] packet ) throws ParseException
   {     	
      // Builds "SRC>DST,DIGI1,DIGI2*:info" from a raw AX.25 frame; anything under 19 bytes is
      // rejected before any field is read.
      final int length = packet.length;
     
      if ( length >= 19 )
      {          
         int i       = 0;
         
         // The destination comes first in the frame and the source in the next 7-byte field.
         String dst  = toCallsign(packet, i);
         String src  = toCallsign(packet, i += 7);
         String path = "";

         // In AX.25 the low bit of an address field's last byte (the SSID byte, packet[i+6] for the
         // address at i) is set only on the final address, so digipeaters are appended until then.
         while ( i < length && ( packet[i+6] & 0x01) == 0 )
         {
            // Checks room before reading the next 7-byte address; without it toCallsign would
            // index past the end.
            if ( i + 14 > length )
               throw new ParseException(
                  "Invalid AX.25 packet. Address field exceeds packet length");
            
            path = path + "," + toCallsign(packet, i += 7);
            
            // A set high bit (H) of the SSID byte is shown as "*" after the callsign, the usual
            // marker of a digipeater that has repeated the frame.
            if ( ( packet[i+6] & 0x80) == 0x80 )
               path = path + "*";
         }
         
         i += 7;
         
         if ( i + 2 > length )
            throw new ParseException(
               "Invalid AX.25 packet. Control and protocol fields missing");
         
         // Only frames with control byte 0x03 and protocol byte 0xF0 are accepted; i moves past
         // each byte it checks.
         if ( packet[i++] != 0x03 )
            throw new ParseException(
               "Invalid AX.25 packet. UI-frame control flag 0x03 not found");

         if ( packet[i++] != (byte) 0xF0 )
            throw new ParseException(
               "Invalid AX.25 packet. Protocol ID is not 0xF0");

         // The rest of the frame is the information field, decoded with the platform default
         // charset.
         String info = new String(packet, i, packet.length - i);
         
         return src + ">" + dst + path + ":" + info;
      }
      
      throw 
         new ParseException("Packet shorter then AX.25 minimum length 19 [" + 
            length + "]");
   }  
   
   /**
    * Convert an AX.25 address field (byte[7]) into a callsign string
    * 
    * @param packet
    * @param offset
    * @return
    */
   public static String toCallsign( byte[] packet, int offset )
   {
      // AX.25 stores each callsign character shifted left by one; masking with 0xFF first stops a
      // negative byte from sign-extending into the result.
      final byte[] shifted = new byte[6];
      
      for ( int i = 0; i < 6; i++ )
         shifted[i] = (byte) ((packet[offset + i] & 0xFF) >> 1);
      
      // Padding spaces are trimmed, so a short callsign padded to six characters reads back
      // without them.
      String callsign = new String(shifted, 0, 6).trim();
      
      // The SSID sits in bits 1 to 4 of the seventh byte, giving 0 to 15; e.g. 0x6E & 0x1E = 0x0E,
      // shifted gives 7 and the suffix "-7". SSID 0 adds no suffix.
      final int ssid  = (packet[offset + 6] & 0x1E) >> 1;
      
      if ( ssid != 0 )
         callsign += "-" + ssid;
      
      return callsign;      
   }

   /**
    * Convert callsign (SSID) string to AX.25 byte[6] (+byte[1] SSID)
    * 
    * @param callsign
    * @param toAX25
    * @return
    * @throws ParseException 
    */
   public static byte[] toAddress( String callsign, boolean toAX25 ) 
      throws ParseException
   {
      int i = 0;
      byte[] address = new byte[7];
      
      // Seven bytes: six callsign characters and one SSID byte; 0x40 is a space shifted left by
      // one, the AX.25 padding.
      Arrays.fill(address, (byte) 0x40);
      
      // The SSID is whatever follows the first '-'; no dash or a trailing '-' gives "0". i keeps
      // the dash position for the split below.
      String ssid = ((i = callsign.indexOf('-')) > -1 && i + 1 < callsign.length())
                  ? callsign.substring(i + 1)
                  : "0";
      
      callsign = i > -1 ? callsign.substring(0, i) : callsign;
         
      // The length limit counts bytes in the platform default charset, not characters.
      byte[] bytes = callsign.getBytes();
         
      if ( bytes.length > 6 )
         throw new ParseException("Callsign [" + callsign + "] is too long for AX.25");
               
      for ( i = 0; i < bytes.length; i++ )
         address[ i ] = (byte) ( toAX25 ? bytes[ i ] << 1 : bytes[ i ]);
      
      try 
      { 
         // & binds tighter than |, so this is 0x60 | ((ssid * 2) & 0x1E): SSID 7 gives 0x6E, and
         // 16 gives 0x60 because bit 5 is masked off. Without toAX25 the SSID is stored as a plain
         // number.
         address[ 6 ] = (byte) ( toAX25 ? ( 0x60 | Integer.parseInt( ssid ) * 2 & 0x1E) 
                                        : Integer.parseInt( ssid ));
      }
      catch ( NumberFormatException nf ) 
      { 
         // A non-numeric SSID surfaces as ParseException rather than NumberFormatException.
         throw new ParseException(
            "AX.25 address only allow SSID to be an integer in the range [0,16]");
      }  
      
      return address;         
   }


   /**
    * Simplify method for parsing APRS position reports. 
    * 
    * @param position
    * @param payload
    * @param matcher
    * @param offset
    * @param decode
    * @return
    */
   public final static AprsReport parsePOS( AprsPosition position, String payload, 
                                            Matcher matcher, int offset, boolean decode )
   {
      // Compressed groups run table, lat, lon, code, so the table is at offset-1 and the code at
      // offset+2; uncompressed groups run lat, table, lon, code, so they are at offset+1 and
      // offset+3.
      final char table = matcher.group(decode ? offset - 1 : offset + 1).charAt(0);
      final char code  = matcher.group(decode ? offset + 2 : offset + 3).charAt(0);
      
      setSymbol(position, table, code);
      
      if ( decode )
      {
         // Altitude is tried before course/speed because the two bytes after the symbol hold
         // altitude when the compression type byte names a GGA source; otherwise parseALT leaves
         // them for parseCS, and the comment after an altitude is not read as course/speed.
         setPoint(position, matcher.group(offset), matcher.group(offset + 1), true);
         payload = APRS.residue(payload, matcher);
         final String cst = payload;
         payload = APRS.parseALT(position, payload, true);
         if ( payload.equals( cst ) )
            payload = APRS.parseCS(position, payload, true);
      }
      else
      {
         setPoint(position, matcher.group(offset), matcher.group(offset + 2), false);    
         payload = APRS.residue(payload, matcher);
         // Uncompressed course/speed must sit right after the position, so it is taken before the
         // altitude, which may appear anywhere in the text.
         payload = APRS.parseCS(position, payload, false);    
         payload = APRS.parseALT(position, payload, false);         
      }    
      
      // Whatever the extension parsers did not consume becomes the comment.
      position.setComment( payload );
      
      return position;
   }
   
   /**
    * Parse the course/speed extension and any following bearing/NRQ fields
    * 
    * @param report
    * @param extension
    * @param decode
    * @return
    */
   public static String parseCS( AprsReport report, String extension, 
                                 boolean decode )
   {
      // Starts from the report's existing extension; the result is stored on the report only when
      // course/speed matched.
      final AprsDirection direction = new AprsDirection(report.getExtension());
         
      final Matcher matcher = 
         APRS.matcher(decode ? C_EXT_CS : EXT_CS, extension);
      
      if ( matcher.lookingAt() )
      {
         final String field = matcher.group(1);
         
         // Compressed course is (c - 33) * 4 degrees, e.g. 'Q' (81) gives 192; uncompressed
         // "088/036" gives 88.
         double course = decode 
                       ? (field.charAt( 0 ) - 33 ) * 4
                       : Double.valueOf( field );
         
         direction.setCourse((double) Math.round( course ));       
         
         // Compressed speed is 1.08^(s - 33) - 1, e.g. '#' (35) gives 0.1664, stored as 0 after
         // rounding; uncompressed "088/036" gives 36.
         double speed  = decode 
                       ? Math.pow(1.08, field.charAt( 1 ) - 33) - 1
                       : Double.valueOf( matcher.group( 2 ));

         direction.setSpeed((double) Math.round( speed ));
         report.setExtension( direction );         

         extension = APRS.residue(extension, matcher);
      }
               
      // Bearing and NRQ are tried on the residue even when no course/speed was found.
      extension = APRS.parseBNRQ(direction, extension);
               
      return extension;
   }
   
   /**
    * Parse the altitude, either compressed (CST) or as a /A=nnnnnn field
    */
   public static String parseALT( AprsPosition report, String data, 
                                  boolean decode )
   {
      final Matcher altMatcher = 
         APRS.matcher(decode ? C_CST : ALT, data);

      if ( altMatcher.lookingAt() )
      {
         // Compressed input uses the whole three-character match (c, s, T); uncompressed input
         // uses only the six digits.
         final String field = altMatcher.group(decode ? 0 : 2);

         if ( decode )
         {
            // Only a GGA source makes c and s an altitude; otherwise the bytes stay in data for
            // parseCS.
            if ( isNMEASource(field.charAt( 2 ), C_EXT_T_GGA) )
            {
               // Two Base-91 digits give cs = (c - 33) * 91 + (s - 33), and the altitude is
               // 1.002^cs, e.g. cs = 1000 gives about 7.37, stored as 7.
               final double cs = ((field.charAt(0) - 33) * 91) + (field.charAt(1) - 33);
               final double altitude = Math.pow(1.002, cs);
               report.setAltitude((double) Math.round( altitude ));
            
               data = APRS.residue(data, altMatcher);
            }
         }
         else
         {
            report.setAltitude(Double.valueOf( field ));
            // Only "/A=nnnnnn" is cut; the text before and after it stays.
            data = data.substring(0, altMatcher.start(1)) + data.substring(altMatcher.end(1));
         }
      }    
      
      return data;
   }
   
   /**
    * Check the NMEA source bits of a compression type character
    */
   public static boolean isNMEASource( char c, Byte type )
   {
      // Bits 3 and 4 of (T - 33) hold the NMEA source; e.g. 'S' (83) gives 50, and 50 & 0x18 =
      // 0x10, which matches C_EXT_T_GGA.
      return (( c - 33 ) & C_EXT_T_NMEA ) == type;
   }

   /**
    * Parse the bearing and number/range/quality extension
    */
   public static String parseBNRQ( AprsDirection direction, String payload )
   {
      final Matcher matcher = matcher(EXT_CS_BNRQ, payload);
      
      if ( matcher.lookingAt() )
      {
         // "/088/356" gives bearing 88, number 3, range 5 and quality 6; each of the last three is
         // a single digit.
         direction.setBearing( Double.valueOf( matcher.group( 1 )));
         direction.setNumber( Byte.valueOf( matcher.group( 2 )));
         direction.setRange( Byte.valueOf( matcher.group( 3 )));
         direction.setQuality( Byte.valueOf( matcher.group( 4 )));
         
         payload = APRS.residue(payload, matcher);
      }
      
      return payload;      
   }

   /**
    * Set the point on the position, or mark it invalid if it can't be parsed
    */
   public static boolean setPoint( AprsPosition position,  String lat,  
                                   String lon, boolean decode ) 
   {
      // A null point keeps any earlier point and marks the position invalid with the offending
      // text; the result tells the caller which happened.
      Point p = decode ? decodePoint(lat, lon)
                       : Utilities.toPoint(lat, lon);
      
      if ( p != null )
         position.setPoint(p, false);
      else
         position.setValid( false, 
            new IllegalArgumentException("Invalid LAT/LON format: " + 
                                                lat + lon ).fillInStackTrace());
      
      return p != null;
   }

   /**
    * Set the time attribute on the report object
    * 
    * @param report
    * @param field
    * @param isNMEA
    * @return
    */
   public static boolean setTime( AprsReport report, String field, 
                                  boolean isNMEA ) 
   {
      Throwable error = null;
      
      // field needs at least seven characters; the seventh is the suffix that picks the format.
      final char c = field.charAt(6);
      
      // 'z' and '/' both mean DDHHMM; toDHM reads the suffix again and treats only 'z' as UTC.
      if ( c == 'z' || c == '/')
      {
         try 
         { 
            report.setTime(Long.valueOf( APRS.toDHM(field, false) ), false); 
         }
         catch ( ParseException e ) 
         { 
            error = new IllegalArgumentException(
               "Invalid DHM format: " + field, e ); 
         }
      }
      else if ( isNMEA || c == 'h' )
      {
         try 
         {
            report.setTime(Long.valueOf( APRS.toHMS( field, isNMEA, true )), false); 
         }
         catch ( ParseException e ) 
         {
             error = new IllegalArgumentException(
                "Invalid HMS format: " + field, e ); 
         }
      }
      else 
         error = new IllegalArgumentException(
            "Invalid DMH/HMS format: " + field )
                      .fillInStackTrace();
         
      // Errors never propagate: the report is marked invalid and false is returned.
      if ( error != null )
         report.setValid( false, error);

      return error == null;
   }
   
   public static boolean setTime( AprsReport report, String date, String time ) 
   {
      Throwable error = null;
      
      try 
      {
         // date is DDMMYY and time is HHMMSS.
         report.setTime(
            Long.valueOf( APRS.toDate(date, time) ), false);
      }
      catch ( ParseException e ) 
      { 
         error = new IllegalArgumentException(
            "Invalid NMEA HMS format: " + date + " " + time, e );
      }
      
      if ( error != null )
         report.setValid( false, error);
      
      return error == null;
   }
   
   private static final SimpleDateFormat YMDHMS  = new SimpleDateFormat("yyyyMMddHHmmss");
   private static final SimpleDateFormat YMDHMSZ = new SimpleDateFormat("yyyyMMddHHmmssz");

   /**
    * Convert a HHMMSS timestamp to milliseconds since 1970
    * 
    * @param field
    * @param isNMEA
    * @param isZulu
    * @return
    * @throws ParseException
    */
   public static long toHMS( String field, boolean isNMEA, boolean isZulu )
      throws ParseException
   {
      // The date comes from the current local calendar and only the time of day from field; e.g.
      // "123456h" becomes "<yyyyMMdd>123456-0000".
      final Calendar t = Calendar.getInstance();
      
      String s = Integer.toString(t.get(Calendar.YEAR))
                         .concat( String.format("%02d", t.get(Calendar.MONTH) + 1))
                         .concat( String.format("%02d", t.get(Calendar.DAY_OF_MONTH)));
      
      // The suffix is read only when neither flag is set, so a six-character field is enough for
      // Zulu or NMEA input.
      final char c = !isZulu && !isNMEA ? field.charAt(6) : '\00';
      
      field = s.concat( field.substring( 0, 6 ));
      
      try 
      {       
          // Appending "-0000" and parsing with the 'z' pattern makes the time UTC; the plain
          // pattern uses the default time zone.
          return (!isZulu && !isNMEA && c != 'z' && c != 'h'
                                     ? YMDHMS.parse(field)
                                     : YMDHMSZ.parse(field + "-0000")
                 ).getTime();
      }
      catch ( Exception e )
      {
         throw new ParseException(
            "Failed to parse [" + field + "] into HMS format", e ); 
      }
   }
   
   private static final SimpleDateFormat YMDHM  = new SimpleDateFormat("yyyyMMddHHmm");
   private static final SimpleDateFormat YMDHMZ = new SimpleDateFormat("yyyyMMddHHmmz");
   
   /**
    * Convert a MMDDHHMM timestamp to milliseconds since 1970
    * 
    * @param field
    * @param isZulu
    * @return 
    * @throws ParseException
    */
   public static long toMHDM( String field, boolean isZulu ) 
      throws ParseException
   {
      Calendar t = Calendar.getInstance();

      // Only the year is filled in; field supplies MMDDHHMM, e.g. "10092345" becomes
      // "<yyyy>10092345".
      String s = Integer.toString(t.get(Calendar.YEAR));

      field = s.concat( field.substring( 0, 8 ));
      
      try { 
         return (isZulu ? YMDHMZ.parse(field + "-0000")
                        : YMDHM.parse(field) 
                ).getTime();
      }
      catch ( Exception e ) 
      {
         throw new ParseException(
            "Failed to parse [" + field + "] into MHDM format", e ); 
      }
   }
   
   /**
    * Convert a DDHHMM timestamp to milliseconds since 1970
    * 
    * @param field
    * @param isZulu
    * @return 
    * @throws ParseException
    */
   public static long toDHM( String field, boolean isZulu ) 
      throws ParseException
   {
      final Calendar t = Calendar.getInstance();

      // Year and month come from the current local calendar; field supplies DDHHMM and a suffix at
      // index 6, so it needs seven characters.
      String s = Integer.toString(t.get(Calendar.YEAR))
                         .concat( String.format("%02d", t.get(Calendar.MONTH) + 1));
      
      final char c = field.charAt(6);

      field = s.concat( field.substring( 0, 6 ));
      
      try { 
         // isZulu, 'z' or 'h' parse as UTC; any other suffix, such as '/', uses the default time
         // zone.
         return ( isZulu || c == 'z' || c == 'h' 
                  ? YMDHMZ.parse(field +"-0000") 
                  : YMDHM.parse(field) 
                ).getTime();
      }
      catch ( Exception e ) 
      {
         throw new ParseException(
            "Failed to parse [" + field + "] into DHM format", e ); 
      }
   }
   
   private static final SimpleDateFormat DMYHMS = new SimpleDateFormat("ddMMyyHHmmssz");
   
   /**
    * Convert a DDMMYY and a HHMMSS UTC timestamp to milliseconds since 1970
    * 
    * @param date
    * @param time
    * @return
    * @throws ParseException
    */
   public static long toDate( String date, String time ) 
      throws ParseException
   {
      try { 
         // "yy" places a two-digit year within 80 years before and 20 after the time the formatter
         // was created.
         return DMYHMS.parse(date + time + "-0000").getTime();
      }
      catch ( Exception e ) 
      {
         throw new ParseException(
            "Failed to parse [" + date + "," + time + "] into DATE format", e ); 
      }
   }

   /**
    * Decode compressed APRS position
    * 
    * @param lat
    * @param lon
    * @return
    */
   public static Point decodePoint( String lat, String lon )
   {
      return Utilities.toPoint( decodeLAT(lat), decodeLON(lon));
   }
   
   /**
    * Decode a compressed APRS latitude
    * 4 Base-91 symbols: 4 (0-3) for latitude
    * 
    * @param lat
    * @return
    */
   public static double decodeLAT( String lat )
   {
      // Degrees north from a Base-91 value: "!!!!" decodes to 0, giving 90.
      return 90D - (decodeCoord( lat ) / 380926D);
   }
   
   /**
    * Decode a compressed APRS longitude
    * 4 Base-91 symbols: 4 (0-3) for longitude
    * 
    * @param lon
    * @return
    */
   public static double decodeLON( String lon )
   {
      // "!!!!" gives -180; each degree spans 190463 units.
      return -180D + (decodeCoord(lon) / 190463D);
   }
   
   /**
    * Decode each of the 4 Base-91 characters
    * 
    * @param coord
    * @return
    */
   public static double decodeCoord( String coord )
   {
      // Horner form of ((c0*91 + c1)*91 + c2)*91 + c3 with 33 taken from each character; e.g.
      // "!!!\"" gives 1.
      return (((coord.charAt( 0 ) - 33D) * 91D + (coord.charAt( 1 ) - 33D)) * 91D +
                (coord.charAt( 2 ) - 33D))  * 91D + (coord.charAt( 3 ) - 33D);
   }

   /**
    * Helper method to retrieve a cached Pattern instance or create and store it
    * 
    * @param regexp
    * @return
    */
   public static Pattern pattern( String regexp )
   {
      Pattern p = patternMap.get( regexp );
      
      if ( p == null )
      {
         p = Pattern.compile( regexp );
         patternMap.put(regexp , p );
      }
       
      return p;
   }
   
   /**
    * Helper method to initialize a Matcher with a cached or new Pattern instance
    * 
    * @param regexp
    * @param data
    * @return
    */
   public static Matcher matcher( String regexp, String data )
   {
      return pattern( regexp ).matcher(data);
   }
   
   /**
    * Return the residue string after the end of the matched group (0)
    *   
    * @param data
    * @param matcher 
    * @return
    */
   public static String residue( String data, Matcher matcher )
   {
      // With group 0 the result is everything after the whole match.
      return residue( data, matcher, 0 );
   }

   /**
    * If the first group index is greater than 1, the first(!) occurrence of 
    * each provided group string is removed. Otherwise everything up to the 
    * end of the first provided group is stripped and the residue is returned
    * 
    * @param payload
    * @param matcher
    * @param groups 
    * @return
    */
   public static String residue( String payload, Matcher matcher, int... groups )
   {
      final int first;
      
      // Only groups[0] picks the mode, and an empty groups array throws.
      if ( (first = groups[0]) > 1 )
      {      
         String residue = payload;
      
         for ( int it : groups )
         {
            final String group = payload.substring(matcher.start( it ), 
                                                   matcher.end( it ));

            // The group text is quoted so regex characters in it match literally; the first
            // occurrence removed may lie before the group's own position.
            residue = residue.replaceFirst(Pattern.quote(group), "");
         }
      
         return residue;
      }
         
      // When the match reaches the end of the payload, the residue is empty.
      return payload.length() > matcher.end(first) ?
             payload.substring(matcher.end(first)) : "";
   }
   
   /**
    * Set the symbol table, code and overlay from the APRS symbol table identifier
    * 
    * @param report
    * @param table
    * @param code
    */
   private static void setSymbol( AprsReport report, char table, char code )
   {
      // '/' selects table 0 and '\\' table 1, with overlay 0 meaning none.
      switch ( table )
      {
         case '/':
            setSymbol( report, 0, code, (char) 0x00 );
            break;
         case '\\':
            setSymbol( report, 1, code, (char) 0x00 );
            break;
      }
      
      // Digits and capitals select table 1 with the character itself as overlay, and 'a' to 'j'
      // (compressed) the overlay '0' to '9'; a table character matching none of the cases leaves
      // the symbol unset.
      if ( table >= '0' && table <= '9' )
         setSymbol( report, 1, code, table );
      
      else if ( table >= 'A' && table <= 'Z' )
         setSymbol( report, 1, code, table );   
      
      else if ( table >= 'a' && table <= 'j' )
      {
         final int overlay = table - 0x31;
         setSymbol( report, 1, code, (char) overlay );
      }
   }
   

   public static void setSymbol( AprsReport report, int table, char code, char overlay )
   {
      report.setSymbol(table, code, overlay);
   }
}
