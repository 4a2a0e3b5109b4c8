/*
 * Models one expense or income entry that Android can pass between components as a Parcelable,
 * together with the arithmetic that spreads its amount over several years. The date strings are
 * parsed with the date_format_long resource pattern, and each date helper returns 0 when parsing
 * fails. The field share is a number of years, and getStartYear and getEndYear span it from the
 * year of date. getMonthFactor and getYearFraction give the part that falls on one year, and the
 * two getRemaining methods subtract those parts from 1, year by year. The category text drives the
 * deduction factor, the limit test and the short label.
 */
package app.tax;

import at.app.aas.taxAtHome.R;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class ExpenseEntry implements Parcelable {

    public static final Creator<ExpenseEntry> CREATOR = new Creator<ExpenseEntry>() {

        @Override
        public ExpenseEntry createFromParcel(Parcel source) {
            return new ExpenseEntry(source);
        }

        @Override
        public ExpenseEntry[] newArray(int size) {
            return new ExpenseEntry[size];
        }
    };
    private int code;
    private int percent;
    /**
     * Number of years the amount is spread over; it is set directly or looked up by label in
     * selectShare.
     */
    private int share;
    private double amount;
    private String path;
    private String label;
    /**
     * The year, month and day helpers without "Entry" in their name read this field, and so do all
     * multi-year calculations; entryDate is read only by the getEntry helpers.
     */
    private String date;
    private String category;
    private String entryDate;
    private boolean active;


    public ExpenseEntry(
            int code, String path, String label, String date, String category, double amount, int percent, int share, boolean active, String entryDate) {
        this.code = code;
        this.path = path;
        this.label = label;
        this.date = date;
        this.category = category;
        this.amount = amount;
        this.percent = percent;
        this.share = share;
        this.active = active;
        this.entryDate = entryDate;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two methods must
     * change together. Any non-zero int restores active as true.
     */
    private ExpenseEntry(Parcel src) {
        code = src.readInt();
        path = src.readString();
        label = src.readString();
        date = src.readString();
        category = src.readString();
        amount = src.readDouble();
        percent = src.readInt();
        share = src.readInt();
        active = src.readInt() != 0;
        entryDate = src.readString();
    }

    public String getEntryDate() {
        return entryDate;
    }

    /**
     * Parses date with the long pattern in the default locale, formats the result with "dd" and
     * parses that back, so the 5th of a month gives 5. A ParseException is printed and 0 is
     * returned.
     */
    public int getDay(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        int day = 0;
        try {
            Date date = simpleDateFormat.parse(this.date);
            Objects.requireNonNull(date);
            day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return day;
    }

    public int getEntryDay(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        int day = 0;
        try {
            Date date =  simpleDateFormat.parse(entryDate);
            Objects.requireNonNull(date);
            day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return day;
    }

    /**
     * Upper-cases only the first character, so "laptop bag" becomes "Laptop bag". A one-character
     * label is upper-cased whole, and an empty label gives "".
     */
    public String getCapitalizedLabel() {
        if (label.length() > 1) {
            return label.substring(0, 1).toUpperCase() + label.substring(1);
        } else if (label.length() == 1) {
            return label.toUpperCase();
        }
        return "";
    }

    public int getCode() {
        return code;
    }

    public int getMonth(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        int month = 0;
        try {
            Date date =  simpleDateFormat.parse(this.date);
            Objects.requireNonNull(date);
            month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return month;
    }

    public int getEntryMonth(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        int month = 0;
        try {
            Date date =  simpleDateFormat.parse(entryDate);
            Objects.requireNonNull(date);
            month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return month;
    }

    /**
     * Liefert das Datum für die Anzeige.
     *
     * @param context Der Kontext wird benötigt, um auf Ressourcen wie die Datums-Formate zuzugreifen.
     * @param report_year Das Jahr, in dem der Bericht verfasst wird.
     * @return Liefert ein nach dem Format formatiertes Datum zurück.
     */
    public String formatDisplayDate(Context context, int report_year) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        SimpleDateFormat simpleDateFormatFinal = new SimpleDateFormat(context.getString(R.string.date_format_short));
        String displayDate = "";

        // getYear parses the date separately and yields 0 on failure. In that case the short
        // pattern stays in use, the parse below fails as well, and "" is returned.
        try {
            // Das Jahr des Datums berechnen
            int yearOfDate = getYear(context);
            // Liegen Eintrag und Bericht im selben Jahr, wird das kompakte Format verwendet.
            if (report_year == yearOfDate)
                simpleDateFormatFinal = new SimpleDateFormat(context.getString(R.string.date_format_compact));

            Date date =  simpleDateFormat.parse(this.date);
            Objects.requireNonNull(date);
            displayDate = simpleDateFormatFinal.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return displayDate;
    }

    public String getPath() {
        return path;
    }

    public int getPercent() {
        return percent;
    }

    public String getPercentText() {
        return String.valueOf(percent);
    }

    /**
     * Starts at 1 and subtracts getMonthFactor for every year from the year of date through
     * report_year inclusive. Example: share 4, date in July 2020, report year 2021. The year 2020
     * gives 1/8 because month 7 > 6, 2021 gives 1/4, and the result is 0.625. If report_year is
     * before the year of date, the result is 1. Each year is logged under the tag TEST.
     */
    public double getRemainingFraction(Context context, int report_year) {
        int entryYear = getYear(context);
        double res = 1;
        while (entryYear < report_year +1) {
            res = res - getMonthFactor(context, entryYear);
            Log.i("TEST", String.valueOf(entryYear));
            entryYear++;
        }

        return res;
    }

    /**
     * Runs the same loop as getRemainingFraction but with getYearFraction. Example: share 4, date
     * in March 2020, report year 2021. 2020 gives 10/48 and 2021 gives 12/48, leaving 26/48, about
     * 0.542.
     */
    public double getRemainingPortion(Context context, int report_year) {
        int entryYear = getYear(context);
        double res = 1;
        while (entryYear < report_year +1) {
            res = res - getYearFraction(context, entryYear);
            entryYear++;
        }

        return res;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The first matching test wins. A category containing either "Sonderausgaben" text counts a
     * quarter, any other category containing " - Einnahmen" counts negatively, and every remaining
     * category counts in full.
     */
    public double getDeductionFactor() {
        if (getCategory().contains("Sonderausgaben - Versicherungen") || getCategory().contains("Sonderausgaben - Darlehen"))
            return 0.25;
        else if (getCategory().contains(" - Einnahmen"))
            return -1;
        return 1;
    }

    public double getAmount() {
        return amount;
    }

    public double getAmountValue() {
        return amount;
    }

    public String getAmountText() {
        return String.valueOf(amount);
    }

    public int getYear(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        int year = 0;
        try {
            Date date =  simpleDateFormat.parse(this.date);
            Objects.requireNonNull(date);
            // Das Jahr des Datums berechnen
            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return year;
    }

    public int getEntryYear(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_long));
        int year = 0;
        try {
            Date date =  simpleDateFormat.parse(entryDate);
            Objects.requireNonNull(date);
            // Das Jahr des Datums berechnen
            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return year;
    }

    /**
     * Returns true only when all of these hold: share is above 1, the category contains one of the
     * seven substrings, and the amount strictly exceeds krypto_min_amount_year1 (for years before
     * alternative_year) or krypto_min_amount_year2 (from that year on). Evaluation short-circuits,
     * so once a condition fails, the later resource reads and date parsing are skipped.
     */
    public boolean isLimitApplicable(Context context) {
        return getShare() > 1
                // Nur für bestimmte Kategorien
                && (getCategory().contains("Arbeitsmittel") || getCategory().contains("Arbeitszimmer") || getCategory().contains("Ergonomische M\u00f6bel")
                || getCategory().contains("Ausgaben Anlageverm\u00f6gen") || getCategory().contains("Ausgaben Selbstst\u00e4ndigkeit") || getCategory().contains("Ausgaben Vermietung und Verpachtung")
                || getCategory().contains("Ausgaben Land und Forstwirtschaft"))
                // Der Grenzbetrag hängt vom Jahr der Ausgabe ab
                && ((getAmountValue() > context.getResources().getInteger(R.integer.krypto_min_amount_year1) && getYear(context) < context.getResources().getInteger(R.integer.alternative_year))
                || (getAmountValue() > context.getResources().getInteger(R.integer.krypto_min_amount_year2) && getYear(context) >= context.getResources().getInteger(R.integer.alternative_year)));
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getShare() {
        return share;
    }

    /**
     * Takes the first entry whose trimmed name before the colon equals the trimmed label, and
     * reads the trimmed number after the colon into share. Without a match, share keeps its value.
     * A matching entry with no colon throws ArrayIndexOutOfBoundsException, and a matching entry
     * with a non-numeric part throws NumberFormatException.
     */
    public void selectShare(Context context, String label) {
        String[] categories = context.getResources().getStringArray(R.array.category_shares);
        // Einträge haben die Form "Name:Anteil"
        for (String entry : categories) {
            String[] parts = entry.split(":");
            if (label.trim().equals(parts[0].trim())) {
                share = Integer.parseInt(parts[1].trim());
                break;
            }
        }
    }

    /**
     * Berechnet den Anteil einer Ausgabe, der auf ein bestimmtes Jahr entfällt.
     * Liegt das Datum in der zweiten Jahreshälfte, wird im ersten und im letzten Jahr nur die Hälfte angesetzt;
     * sonst endet die Abschreibung vor dem letzten Jahr.
     * @param context der Kontext wird benötigt, um auf die Datums-Formate zugreifen zu können.
     * @param report_year das Jahr, in dem der Bericht (die Steuerberechnung) stattfindet.
     * @return den Anteil in diesem Jahr.
     */
    public double getMonthFactor(Context context, int report_year) {
        // Example: share 3, date in September 2020. 2020 gives 1/6, 2021 and 2022 give 1/3 each,
        // and the end year 2023 gives 1/6, for a total of 1. With a March date, 2020 to 2022 give
        // 1/3 each, and 2023 and later give 0.
        double partFactor;
        if (report_year == getStartYear(context) && getMonth(context) > 6) {
            partFactor = 2D * share;
        } else if (report_year == getEndYear(context) && getMonth(context) > 6) {
            partFactor = 2D * share;
        } else if (report_year >= getEndYear(context)) {
            return 0D;
        } else partFactor = share;
        return 1D / partFactor;
    }

    /**
     * Setzt die Kategorie.
     *
     * @param category Die Kategorie
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Berechnet den Anteil einer Ausgabe in einem bestimmten Jahr, im ersten und letzten Jahr monatsgenau.
     *
     * @param context Zugriff auf die Ressourcen
     * @param report_year Das Jahr, in dem der Bericht stattfindet.
     * @return Den Anteil in diesem Jahr.
     */
    public double getYearFraction(Context context, int report_year) {

        // The start year counts the months from the date's month through December, and the end
        // year counts the months before it. Example: share 4 and a March date give 10/48 for the
        // start year, 2/48 for the end year and 1/4 for each year between. Over the five years
        // these add up to 1.
        double fraction, factor;
        if (report_year == getStartYear(context)) {
            factor = 12D - getMonth(context) + 1;
            fraction = factor / (12D * share);
        } else if (report_year == getEndYear(context)) {
            factor = getMonth(context) - 1;
            fraction = factor / (12D * share);
        } else
            fraction = (double) 1 / share;

        return fraction;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * share 3 from 2020 ends in 2023, the year that takes the leftover half-year or the months
     * before the start month.
     */
    public int getEndYear(Context context) {
        return getYear(context) + share;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStartYear(Context context) {
        return getYear(context);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getShareText() {
        return String.valueOf(share);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getRemainingAmount() {
        // Keeps the part not covered by percent: with percent 30, an amount of 200.0 leaves 140.0.
        return (100 - percent) * amount / 100.0;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * Example output: "W Arbeitsmittel:Laptop:499.0:", which ends with a trailing colon.
     */
    public String getSummary() {
        return getShortCategory() + ":" + getCapitalizedLabel() + ":" + getAmountText() + ":";
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCategory() {
        return category;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Replacements run in order, so "Einnahmen und Ausgaben -" becomes "EA" before the shorter
     * "Einnahmen" and "Ausgaben" rules can split it. For example, "Werbungskosten - Arbeitsmittel"
     * becomes "W Arbeitsmittel".
     */
    public String getShortCategory() {
        return category.replace("Sonderausgaben -", "S").replace("Werbungskosten -", "W").replace("Au\u00dfergew\u00f6hnliche Belastungen -", "A").replace("Haushaltskosten -", "H").replace("Gewerbe -", "Gew.").replace("Einnahmen und Ausgaben -", "EA").replace("Einnahmen", "Ein.").replace("Ausgaben", "Aus.").replace("Vermietung und Verpachtung", "V&V").replace("Land und Forstwirtschaft", "Land & Forstwirt.");
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(path);
        dest.writeString(label);
        dest.writeString(date);
        dest.writeString(category);
        dest.writeDouble(amount);
        dest.writeInt(percent);
        dest.writeInt(share);
        dest.writeInt(active ? 1 : 0);
        dest.writeString(entryDate);
    }

    public String getDate() {
        return date;
    }

}
