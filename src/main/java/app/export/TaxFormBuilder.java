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

public class TaxFormBuilder {

    private final Context context;
    private final Context localizedContext;
    private final List items;
    private final TaxRecord form;
    private final boolean saveFile;
    private String outputPath;
    private final int year;

    public TaxFormBuilder(Context context, List itemList, TaxRecord taxRecord, boolean saveFile, String output) {
        String selectedLocale = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "AT");

        this.context = context;
        this.localizedContext = LocaleHelper.setLocale(context, selectedLocale);
        this.items = itemList;
        this.form = taxRecord;
        this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                + File.separator + "TaxAtHome" + File.separator + output;
        this.saveFile = saveFile;
        this.year = form.getYear();
        export(saveFile);
    }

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


    private void computeAmounts(List items) {
        String[] kzList = localizedContext.getResources().getStringArray(2130903119);
        String[] kzNames = localizedContext.getResources().getStringArray(2130903059);

        if (year >= 2021) {
            kzNames = localizedContext.getResources().getStringArray(2130903061);
            kzList = localizedContext.getResources().getStringArray(2130903121);
        } else if (year == 2020) {
            kzNames = localizedContext.getResources().getStringArray(2130903060);
            kzList = localizedContext.getResources().getStringArray(2130903120);
        }

        double[] kzAmounts = new double[kzNames.length];

        int i = 1;
        for (String kz : kzList) {
            double value = 0.0d;
            for (Object obj : items) {
                ExpenseEntry item = (ExpenseEntry) obj;
                if (kz.equals(item.getCategory())) {
                    if (item.isLimitApplicable(localizedContext)) {
                        value += item.getAmount() * item.getMonthFactor(localizedContext, form.getYear());
                    } else {
                        value += item.getAmount();
                    }
                }
            }
            if (kz.contains("Ergonomisch") && value > 150.0d) {
                value = 150.0d;
            }
            kzAmounts[i - 1] = value;
            i++;
        }

        String locale = PreferenceManager.getDefaultSharedPreferences(localizedContext).getString("locale", "AT");
        Objects.requireNonNull(locale);
        boolean isGerman = locale.equals("AT");

        // For the AT locale, each "a,b" entry of a merge list maps a KZ name; the first entry
        // renames its KZ, the amounts of the following entries are added to it and cleared.
        if (isGerman) {
            String[] kzCombination;

            String[] singleKzCombinations;
            if (form.getYear() < 2021) {
                singleKzCombinations = localizedContext.getResources().getStringArray(2130903042);
                int firstKzPos = 0;
                for (int j = 0; j < singleKzCombinations.length; j++) {
                    kzCombination = singleKzCombinations[j].split(",");
                    for (int k = 0; k < kzNames.length; k++) {
                        if (kzNames[k].equals(kzCombination[1])) {
                            if (j == 0) {
                                kzNames[k] = kzCombination[0];
                                firstKzPos = k;
                            } else {
                                kzAmounts[firstKzPos] = kzAmounts[firstKzPos] + kzAmounts[k];
                                kzAmounts[k] = 0.0d;
                            }
                        }
                    }
                }
            }

            if (form.getYear() >= 2017) {
                singleKzCombinations = localizedContext.getResources().getStringArray(2130903040);
                int firstKzPos = 0;
                for (int j = 0; j < singleKzCombinations.length; j++) {
                    kzCombination = singleKzCombinations[j].split(",");
                    for (int k = 0; k < kzNames.length; k++) {
                        if (kzNames[k].equals(kzCombination[0])) {
                            if (j == 0) {
                                kzNames[k] = kzCombination[1];
                                firstKzPos = k;
                            } else {
                                kzAmounts[firstKzPos] = kzAmounts[firstKzPos] + kzAmounts[k];
                                kzAmounts[k] = 0.0d;
                            }
                        }
                    }
                }
            } else {
                singleKzCombinations = localizedContext.getResources().getStringArray(2130903041);
                int firstKzPos = 0;
                for (int j = 0; j < singleKzCombinations.length; j++) {
                    kzCombination = singleKzCombinations[j].split(",");
                    for (int k = 0; k < kzNames.length; k++) {
                        if (kzNames[k].equals(kzCombination[1])) {
                            if (j == 0) {
                                kzNames[k] = kzCombination[0];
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

        form.setKzList(kzList);
        form.setNumbers(kzNames);
        form.setAmounts(kzAmounts);
        String[] businessNames = localizedContext.getResources().getStringArray(2130903056);
        double[] businessSums = new double[businessNames.length];

        int i2 = 1;
        for (String name : businessNames) {
            double amount = 0.0d;
            int j = 1;
            for (String kzName : kzList) {
                if (kzName.contains(name)) {
                    amount += kzAmounts[j - 1];
                }
                j++;
            }
            businessSums[i2 - 1] = amount;
            i2++;
        }

        form.setTaxValues(businessSums);
    }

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
