/*
 * Builds the per-year tax form data from a list of expense entries and, when asked, writes it to a
 * file under the public Documents/TaxAtHome folder. All of the work runs inside the constructor.
 * It resolves a locale-specific context and stores the target path on the TaxRecord.
 * computeAmounts then sums entry amounts into code slots, merges slots for the AT locale, and
 * stores names, codes, amounts and group sums on the record. For years 2016 to 2022 a
 * year-specific exporter is created afterwards; XmlExporter2016, for example, reads those values
 * back from the record.
 */
package app.export;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.List;
import java.util.Objects;

import app.db.LocaleHelper;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import at.app.aas.taxAtHome.R;

public class TaxFormBuilder {

    private final Context context;
    private final Context localizedContext;
    private final List items;
    private final TaxRecord form;
    private final boolean saveFile;
    private String outputPath;
    private final int year;

    public TaxFormBuilder(Context context, List itemList, TaxRecord taxRecord, boolean saveFile, String output) {
        // The "locale" preference defaults to "AT" when unset; it picks the resources the
        // localized context reads, and computeAmounts reads it again to decide on merging.
        String selectedLocale = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "AT");

        this.context = context;
        this.localizedContext = LocaleHelper.setLocale(context, selectedLocale);
        this.items = itemList;
        this.form = taxRecord;
        // The last path segment is the caller's file name, which an exporter can use as the
        // display name.
        this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                + File.separator + "TaxAtHome" + File.separator + output;
        this.saveFile = saveFile;
        // year must be assigned before export runs, because computeAmounts reads this field to
        // choose its resource arrays.
        this.year = form.getYear();
        export(saveFile);
    }

    /**
     * Every branch computes amounts before any exporter is created, so the record is filled first;
     * a year outside 2016 to 2022 only computes and writes no file.
     */
    private void export(boolean saveFile) {
        form.setOutputPath(outputPath);
        switch (form.getYear()) {
            case 2016:
                computeAmounts(items);
                if (saveFile) {
                    new XmlExporter2016(form, localizedContext);
                }
                break;
            case 2017:
                computeAmounts(items);
                if (saveFile) {
                    new TaxXml2017Exporter(form, localizedContext);
                }
                break;
            case 2018:
                computeAmounts(items);
                if (saveFile) {
                    new TaxXml2018Exporter(form, localizedContext);
                }
                break;
            case 2019:
                computeAmounts(items);
                if (saveFile) {
                    new Declaration2019Export(form, localizedContext);
                }
                break;
            case 2020:
                computeAmounts(items);
                if (saveFile) {
                    new Declaration2020Export(form, localizedContext);
                }
                break;
            case 2021:
                computeAmounts(items);
                if (saveFile) {
                    new TaxXmlExporter(form, localizedContext);
                }
                break;
            case 2022:
                computeAmounts(items);
                if (saveFile) {
                    new TaxXmlExporterAlt(form, localizedContext);
                }
                break;
            default:
                computeAmounts(items);
                break;
        }
    }


    /**
     * The year picks the arrays: 2021 and later, 2020, and all other years each use their own pair
     * of code and category-name arrays.
     */
    private void computeAmounts(List items) {
        String[] categoryNames = localizedContext.getResources().getStringArray(R.array.category_names);
        String[] kzCodes = localizedContext.getResources().getStringArray(R.array.anlagen_codes17);

        if (year >= 2021) {
            kzCodes = localizedContext.getResources().getStringArray(R.array.anlagen_codes19);
            categoryNames = localizedContext.getResources().getStringArray(R.array.category_names21);
        } else if (year == 2020) {
            kzCodes = localizedContext.getResources().getStringArray(R.array.anlagen_codes18);
            categoryNames = localizedContext.getResources().getStringArray(R.array.category_names20);
        }

        // Category i's total goes into slot i beside code i, so there must be at least as many
        // codes as category names, or the write below throws.
        double[] kzAmounts = new double[kzCodes.length];

        int i = 1;
        for (String category : categoryNames) {
            double value = 0.0d;
            for (Object obj : items) {
                ExpenseEntry item = (ExpenseEntry) obj;
                if (category.equals(item.getCategory())) {
                    // Entries with a limit are scaled by their month factor for the form's year,
                    // e.g. an amount of 100 with a factor of 0.5 adds 50; other entries add their
                    // full amount.
                    if (item.isLimitApplicable(localizedContext)) {
                        value += item.getAmount() * item.getMonthFactor(localizedContext, form.getYear());
                    } else {
                        value += item.getAmount();
                    }
                }
            }
            // The cap applies to the category total after all entries are summed: 120 plus 80
            // gives 200, stored as 150.
            if (category.contains("Ergonomisch") && value > 150.0d) {
                value = 150.0d;
            }
            kzAmounts[i - 1] = value;
            i++;
        }

        String locale = PreferenceManager.getDefaultSharedPreferences(localizedContext).getString("locale", "AT");
        Objects.requireNonNull(locale);
        // Only the exact value "AT" enables the merging below; any other locale keeps each slot as
        // summed.
        boolean isAustrian = locale.equals("AT");

        // For the AT locale, each "a,b" entry of a merge list maps a KZ name; the first entry
        // renames its KZ, the amounts of the following entries are added to it and cleared.
        if (isAustrian) {
            String[] kzCombination;

            // Which lists run depends on the year: before 2017 the first and third, from 2017 to
            // 2020 the first and second, and from 2021 on only the second.
            String[] singleKzCombinations;
            if (form.getYear() < 2021) {
                singleKzCombinations = localizedContext.getResources().getStringArray(R.array.annere_code21to19);
                // firstKzPos resets for each list and stays 0 until the first entry matches; if
                // the first entry's code occurs more than once, the last match becomes the target.
                int firstKzPos = 0;
                for (int j = 0; j < singleKzCombinations.length; j++) {
                    kzCombination = singleKzCombinations[j].split(",");
                    for (int k = 0; k < kzCodes.length; k++) {
                        if (kzCodes[k].equals(kzCombination[1])) {
                            if (j == 0) {
                                kzCodes[k] = kzCombination[0];
                                firstKzPos = k;
                            } else {
                                kzAmounts[firstKzPos] = kzAmounts[firstKzPos] + kzAmounts[k];
                                kzAmounts[k] = 0.0d;
                            }
                        }
                    }
                }
            }

            // For 2017 to 2020 this runs after the first list, so it compares against codes that
            // list may already have renamed.
            if (form.getYear() >= 2017) {
                singleKzCombinations = localizedContext.getResources().getStringArray(R.array.zuenderefam17_19);
                int firstKzPos = 0;
                for (int j = 0; j < singleKzCombinations.length; j++) {
                    kzCombination = singleKzCombinations[j].split(",");
                    for (int k = 0; k < kzCodes.length; k++) {
                        // Unlike the other two lists, this one matches on the first field and
                        // renames the slot to the second.
                        if (kzCodes[k].equals(kzCombination[0])) {
                            if (j == 0) {
                                kzCodes[k] = kzCombination[1];
                                firstKzPos = k;
                            } else {
                                kzAmounts[firstKzPos] = kzAmounts[firstKzPos] + kzAmounts[k];
                                kzAmounts[k] = 0.0d;
                            }
                        }
                    }
                }
            } else {
                singleKzCombinations = localizedContext.getResources().getStringArray(R.array.zuenderefam);
                int firstKzPos = 0;
                for (int j = 0; j < singleKzCombinations.length; j++) {
                    kzCombination = singleKzCombinations[j].split(",");
                    for (int k = 0; k < kzCodes.length; k++) {
                        if (kzCodes[k].equals(kzCombination[1])) {
                            if (j == 0) {
                                kzCodes[k] = kzCombination[0];
                                firstKzPos = k;
                            } else {
                                kzAmounts[firstKzPos] = kzAmounts[firstKzPos] + kzAmounts[k];
                                kzAmounts[k] = 0.0d;
                            }
                        }
                    }
                }
            }
        }

        form.setCategoryNames(categoryNames);
        form.setNumbers(kzCodes);
        form.setAmounts(kzAmounts);
        // Each business name collects the amounts of every category whose name contains it as a
        // substring. Post-merge amounts are used, so a cleared slot adds 0 and its total counts
        // only where it was moved.
        String[] businessNames = localizedContext.getResources().getStringArray(R.array.business_names);
        double[] businessSums = new double[businessNames.length];

        int i2 = 1;
        for (String name : businessNames) {
            double amount = 0.0d;
            int j = 1;
            for (String category : categoryNames) {
                if (category.contains(name)) {
                    amount += kzAmounts[j - 1];
                }
                j++;
            }
            businessSums[i2 - 1] = amount;
            i2++;
        }

        form.setTaxValues(businessSums);
    }

    /**
     * Returns the path only for years that have an exporter. It is also null once an exporter has
     * set the record's path to null, as XmlExporter2016 does when writing fails.
     */
    public String getOutputPath() {
        switch (form.getYear()) {
            case 2016:
            case 2017:
            case 2018:
            case 2019:
            case 2020:
            case 2021:
            case 2022:
                return form.getOutputPath();
            default:
                return null;
        }
    }

    public TaxRecord getForm() {
        return form;
    }

}
