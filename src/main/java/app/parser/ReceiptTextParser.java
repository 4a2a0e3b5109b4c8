package app.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tax.JobItem;

/**
 * Reads amounts, a date and a category suggestion out of the text recognised on a receipt.
 */
public class ReceiptTextParser {

    /** 1.234,56 / 1234,56 / 12.50 / 12,50: two decimals, not part of a date (no dot or digit around it). */
    private static final Pattern AMOUNT = Pattern.compile("(?<![\\d.,])(\\d{1,3}(?:[.']\\d{3})+|\\d+)[,.](\\d{2})(?![\\d.,])");
    /** dd.MM.yyyy, d.M.yy, dd/MM/yyyy, dd-MM-yyyy */
    private static final Pattern DATE = Pattern.compile("(?<!\\d)(\\d{1,2})[./-](\\d{1,2})[./-](\\d{4}|\\d{2})(?!\\d)");
    /** yyyy-MM-dd */
    private static final Pattern ISO_DATE = Pattern.compile("(?<!\\d)(\\d{4})-(\\d{2})-(\\d{2})(?!\\d)");

    private ReceiptTextParser() {
    }

    /** Every amount with two decimals found in the text, in reading order. */
    public static ArrayList<Double> extractAmounts(String text) {
        ArrayList<Double> amounts = new ArrayList<>();
        Matcher m = AMOUNT.matcher(text);
        while (m.find()) {
            String whole = m.group(1).replaceAll("[.']", "");
            amounts.add(Double.parseDouble(whole + "." + m.group(2)));
        }
        return amounts;
    }

    /** The first valid date in the text as dd.MM.yyyy, or "" when there is none. */
    public static String extractDate(String text) {
        Matcher m = DATE.matcher(text);
        while (m.find()) {
            String date = format(m.group(1), m.group(2), m.group(3));
            if (date != null) {
                return date;
            }
        }
        m = ISO_DATE.matcher(text);
        while (m.find()) {
            String date = format(m.group(3), m.group(2), m.group(1));
            if (date != null) {
                return date;
            }
        }
        return "";
    }

    private static String format(String day, String month, String year) {
        int d = Integer.parseInt(day);
        int mo = Integer.parseInt(month);
        int y = Integer.parseInt(year);
        if (year.length() == 2) {
            y += 2000;
        }
        if (d < 1 || d > 31 || mo < 1 || mo > 12) {
            return null;
        }
        return String.format(Locale.ROOT, "%02d.%02d.%04d", d, mo, y);
    }

    /** The first suggestion whose name appears as a word in the text, or null. */
    public static JobItem findSuggestion(String text, List<JobItem> suggestions) {
        String lower = text.toLowerCase(Locale.GERMAN);
        for (JobItem item : suggestions) {
            String name = item.getName().toLowerCase(Locale.GERMAN);
            if (name.length() > 2 && Pattern.compile("(?<!\\p{L})" + Pattern.quote(name) + "(?!\\p{L})").matcher(lower).find()) {
                return item;
            }
        }
        return null;
    }
}
