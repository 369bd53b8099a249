package com.lorrerio.clemenza.framework.util;

import java.util.ArrayList;
import java.util.List;

public class CSVReaderUtil {

    /*
     * Double Quote beginning of the CSV content
     */
    public static final String SINGLE_DOUBLE_QUOTE = "\"";
    /*
     * Separator between two double-quoted values
     */
    public static final String CSV_CONTENT_SPLITTER = "\",\"";
    public static final String DOUBLE_DOUBLE_QOUTE = "\"\"";

    /**
     * @param data String data to be split
     * @return array of the split values
     *
     * <pre>
     * Single Line Delimited :
     *      Hello,3,a
     * Values enclosed in Double Quotes :
     *      "Hello","3","a"
     * Both return :
     *      new String[] {"Hello", "3", "a"};
     * </pre>
     */
    public static String[] getSplitStringContent(String data) {
        // Only input that begins with a quote gets quote-aware parsing; anything else is split on
        // every comma, so a null data throws NullPointerException here on split.
        if (data != null && data.startsWith(SINGLE_DOUBLE_QUOTE)) {
            List<String> content = getSplitStringContentForDataHavingDoubleQuotes(data);
            return content.toArray(new String[content.size()]);
        }
        // String.split drops trailing empty strings, so "a,b,," gives two values.
        return data.split(",");
    }

    private static List<String> getSplitStringContentForDataHavingDoubleQuotes(String data) {
        int index = 0;
        int count = 0;
        List<String> content = new ArrayList<String>();
        int offset = 0;
        while (index != -1) {
            // Searches for the quote-comma-quote separator from offset, so separators already
            // judged to lie inside a value are skipped.
            index = data.indexOf(CSV_CONTENT_SPLITTER, offset);
            if (index != -1) {
                /*
                 * To handle the case when double quotes are present in the data: an odd count means the separator
                 * lies inside a quoted value
                 */
                int doubleQuoteCount = data.substring(0, index + 1).replaceAll("[^\"]", "").length();
                if (doubleQuoteCount % 2 == 1) {
                    // Moves past the quote and the comma and searches again in the same remaining
                    // text.
                    offset = index + 2;
                    continue;
                }
                content.add(getNonFormattedValue(data.substring(0, index + 1)));
                // count is incremented but never read.
                count++;
                // Drops the taken value and the comma, so the remaining text again starts with the
                // opening quote of the next value.
                data = data.substring(index + 2);
                offset = 0;
            }
        }
        // The text left after the last real separator is the final value; with no separator at all
        // the whole input is one value.
        content.add(getNonFormattedValue(data));
        return content;
    }

    /**
     * Removes the formatting: unescapes doubled double quotes and strips the enclosing quotes.
     * <pre>
     * For ex -
     *      Input Value : "a""b"
     *      Returns a"b
     * </pre>
     */
    private static String getNonFormattedValue(String formattedValue) {
        // Unescapes doubled quotes before the enclosing pair is stripped, so the outer quotes must
        // not be doubled; input shorter than two characters makes substring throw.
        formattedValue = formattedValue.replaceAll(DOUBLE_DOUBLE_QOUTE, SINGLE_DOUBLE_QUOTE);
        formattedValue = formattedValue.substring(1, formattedValue.length() - 1);
        return formattedValue;
    }

}
