/*
 * Static text helpers grouped in nested classes: regex validators for email, phone and
 * caller-supplied patterns, plus a time-format converter and a currency-code-to-symbol lookup.
 * Every validator uses matches(), so the whole input must fit the pattern; a valid substring is
 * not enough. The only shared state is the precompiled email pattern.
 */
package com.galviren.utilities.validators;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Texts {
    public static class Email
    {
        public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

        public static boolean isValid(String email) {
            Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
            return matcher.matches();
        }
    }

    public static class Phone
    {
        /**
         * Ten digits split 3-3-4, the first group optionally in parentheses, each split optionally
         * a dash, dot or whitespace; "(555) 123-4567" matches.
         */
        private static final String PHONE_PATTERN = "^(\\([0-9]\\d{2}\\)|[0-9]\\d{2})(-|\\.|\\s)?\\d{3}(-|\\.|\\s)?\\d{4}$";
        /**
         * Optional leading plus, then 6 to 20 digits only; "+50612345678" matches, "12345" and
         * "555-1234" fail.
         */
        private static final String PHONE_PATTERN_SIMPLE = "^\\+{0,1}\\d{6,20}$";

        public static boolean isValid(String phone)
        {
            // The pattern is recompiled on every call.
            Pattern pattern  = Pattern.compile(PHONE_PATTERN);

            Matcher matcher = pattern.matcher(phone);

            return matcher.matches();
        }

        public static boolean isValidSimple(String phone)
        {
            Pattern pattern  = Pattern.compile(PHONE_PATTERN_SIMPLE);

            Matcher matcher = pattern.matcher(phone);

            return matcher.matches();
        }
    }

    public static class CustomText
    {
        /**
         * Any text can be passed as the first argument; an invalid customPattern throws
         * PatternSyntaxException from compile.
         */
        public static boolean isValid(String email,String customPattern)
        {
            Pattern pattern  = Pattern.compile(customPattern);

            Matcher matcher = pattern.matcher(email);

            return matcher.matches();
        }
    }

    public static class Utilities
    {
        /**
         * Parses "HH:mm" and reformats, e.g. "14:05" becomes "02:05 PM" (the marker follows the
         * default locale); the parser is lenient, so "25:00" rolls to "01:00 AM".
         */
        public static String Convert24to12(String hora){

            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");

            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

            String _24HourTime = hora;

            // Stays empty when parsing fails, so callers get "" rather than an exception.
            String _12HourTime="";

            try {

               Date _24HourDt = _24HourSDF.parse(_24HourTime);

               _12HourTime = _12HourSDF.format(_24HourDt);

            } catch (ParseException e) {

                e.printStackTrace();

            }
            return _12HourTime;
        }

        /**
         * Exact, case-sensitive code comparison; "usd" or any unlisted code yields "", and a null
         * code throws NullPointerException.
         */
        public static String obtenerMoneda(String Currency){
            String Total = "";

            if( Currency.equals("CRC")){
                Total = "₡";
            }
            else if (Currency.equals("USD")  ||   Currency.equals("GYD") || Currency.equals("CLP") ||Currency.equals("COP") ||Currency.equals("SRD")||
                    Currency.equals("MXN") || Currency.equals("CAD") ||Currency.equals("BSD") || Currency.equals("ARS")){
                // Several distinct currencies share the bare "$" symbol, so the result cannot be
                // mapped back to one code.
                Total = "$";
            }
            else if (Currency.equals("VEF"))
            {
                Total = "Bs.F";
            }
            else if (Currency.equals("EUR"))
            {
                Total = "€";
            }
            else if(Currency.equals("BOB"))
            {
                Total = "$b";
            }
            else if(Currency.equals("NIO"))
            {
                Total = "C$";
            }
            else if(Currency.equals("HNL"))
            {
                Total = "L";
            }
            else if(Currency.equals("GTQ"))
            {
                Total = "Q";
            }
            else if(Currency.equals("BZD"))
            {
                Total = "BZ$";
            }
            else if(Currency.equals("DOP"))
            {
                Total = "RD$";
            }
            else if(Currency.equals("JMD"))
            {
                Total = "J$";
            }
            else if(Currency.equals("TTD"))
            {
                Total = "TT$";
            }
            else if(Currency.equals("PEN"))
            {
                Total = "S/.";
            }
            else if(Currency.equals("UYU"))
            {
                Total = "$U";
            }
            else if(Currency.equals("PYG"))
            {
                Total = "Gs";
            }
            else if(Currency.equals("BRL"))
            {
                Total = "R$";
            }
            return Total;
        }
    }
}
