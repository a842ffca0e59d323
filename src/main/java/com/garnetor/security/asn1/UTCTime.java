/*
 * UTCTime keeps a UTC time as US-ASCII bytes in the inherited contents array. Those bytes come
 * from the current GMT clock shifted by some hours, from a given string, or from a stream through
 * decode. getTime returns the bytes as text. getDate parses them into a Date, taking the zone from
 * a 'Z' or a '+'/'-' suffix and the field layout from where that marker sits. Tag writing and
 * encoding come from Primitive, and all three constructors set the tag number to the UTCTime
 * universal tag.
 */
package com.garnetor.security.asn1;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.garnetor.security.util.RuntimeWrappedException;

/**
 * ASN1 UTCTime. This String-based type has input format YYMMDDHHMMSSZ and
 * YYMMDDHHMMSS+-hhmm.
 */
public class UTCTime extends Primitive
{
    /**
     * Does nothing just sets the appropriate the tag.
     */
    public UTCTime()
    {
        tagNum = Asn1.TAG_UTCTIME;
    }

    /**
     * Builds YYMMDDHHMMZ for the current GMT time moved by offset hours. No seconds are written,
     * so getDate later finds the 'Z' at index 10.
     */
    public UTCTime(int offset)
    {
        tagNum = Asn1.TAG_UTCTIME;
        Calendar cal
            = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Adding to HOUR_OF_DAY carries over into day, month and year, so an offset of 30 moves
        // the time one day and six hours forward.
        cal.add(Calendar.HOUR_OF_DAY, offset);
        StringBuffer now = new StringBuffer();
        // Keeps the last two digits of the year; substring(2, 4) expects a four-digit year.
        now.append(String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4));
        // Calendar months count from zero, so January (0) is written as "01".
        append(now, cal.get(Calendar.MONTH)+1);
        append(now, cal.get(Calendar.DAY_OF_MONTH));
        append(now, cal.get(Calendar.HOUR_OF_DAY));
        append(now, cal.get(Calendar.MINUTE));
        now.append("Z");
        try
        {
            contents = now.toString().getBytes("US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * The string is stored unchecked, so a malformed value only shows up in getDate, as null or a
     * NumberFormatException from parseInt.
     */
    public UTCTime(String value)
    {
        tagNum = Asn1.TAG_UTCTIME;
        try
        {
            contents = value.getBytes("US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Decodes this type...
     *
     * @param tag Tag number.
     * @param in Input stream, positioned after the tag.
     * @param clen Content length.
     * @return New <code>UTCTime</code> object.
     */
    public static Asn1 decode(int tag, InputStream in, int[] clen)
        throws Asn1Exception
    {
        Asn1 retval = new UTCTime();
        // doDecode returns the bytes it read for the length octets plus the contents; the caller
        // has already counted the tag byte in clen.
        clen[0] += retval.doDecode(tag, in);
        return retval;
    }

    /**
     * Returns the time in the UTC format...
     */
    public String getTime()
    {
        try
        {
            return new String(contents, "US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Returns time as a Date object.
     */
    public Date getDate()
    {
        String utc;
        try
        {
            utc = new String(contents, "US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        }

        int pos = 0;
        Calendar cal = null;
        // 'Z' is looked for first, then '+', then '-'. The index found is kept in pos and picks
        // the layout in the switch below.
        if((pos = utc.indexOf('Z')) != -1)
        {
            // GMT TIME.
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }
        else if(((pos = utc.indexOf('+')) != -1) ||
                ((pos = utc.indexOf('-')) != -1))
        {
            // A suffix such as "+0130" becomes the zone id "GMT+0130".
            TimeZone timeZone = TimeZone
                .getTimeZone("GMT" + utc.substring(pos));
            cal = Calendar.getInstance(timeZone);
        }
        else
        {
            return null;
        }
        // Clearing drops every field, milliseconds included, so the Date holds only the parsed
        // fields and not parts of the current time.
        cal.clear();

        int year, month, date, hour, minute, second;
        // A marker at index 10 means YYMMDDHHMM without seconds; at index 12, seconds are present.
        // Any other index gives null, as no marker does.
        switch(pos)
        {
            case 10 :
            {
                year = java.lang.Integer.parseInt(utc.substring(0, 2));
                // Two-digit years 50 and above map to 19xx and 00..49 to 20xx, so "50" becomes 1950
                // and "49" becomes 2049.
                if(year >= 50)
                {
                    year += 1900;
                }
                else
                {
                    year += 2000;
                }
                // Subtracting one gives Calendar's zero-based month, so "12" becomes 11.
                month = java.lang.Integer.parseInt(utc.substring(2, 4)) - 1;
                date = java.lang.Integer.parseInt(utc.substring(4, 6));
                hour = java.lang.Integer.parseInt(utc.substring(6, 8));
                minute = java.lang.Integer.parseInt(utc.substring(8, 10));
                cal.set(year, month, date, hour, minute);
                break;
            }
            case 12 :
            {
                year = java.lang.Integer.parseInt(utc.substring(0, 2));
                if(year >= 50)
                {
                    year += 1900;
                }
                else
                {
                    year += 2000;
                }
                month = java.lang.Integer.parseInt(utc.substring(2, 4)) - 1;
                date = java.lang.Integer.parseInt(utc.substring(4, 6));
                hour = java.lang.Integer.parseInt(utc.substring(6, 8));
                minute = java.lang.Integer.parseInt(utc.substring(8, 10));
                second = java.lang.Integer.parseInt(utc.substring(10, 12));
                cal.set(year, month, date, hour, minute, second);
                break;
            }
            default :
                return null;
        }

        return cal.getTime();
    }

    /**
     * Pads to two digits, so 7 is written as "07" and 12 stays "12".
     */
    private static void append(StringBuffer sb, int number)
    {
        if(number < 10)
        {
            sb.append("0" + number);
        }
        else
        {
            sb.append(number);
        }
    }
}
