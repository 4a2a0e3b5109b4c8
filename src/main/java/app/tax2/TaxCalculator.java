/*
 * Estimates income tax from a yearly gross wage and deductions, and how much claimed deductions
 * save. calculateSavings and calculateRefund pick the gross and call calculateSavingsAt. The gross
 * is the record's value, or 30000 when that is not positive. calculateSavingsAt runs
 * calculateIncomeTax once with only the Pauschalen and once with the claimed sums.
 * calculateIncomeTax takes a monthly wage of gross / 14, subtracts calculateHealthInsurance and
 * the deductions, taxes the rest by bracket and adds an amount based on calculatePensionInsurance.
 */
package app.tax2;

import app.tax.TaxRecord;

/**
 * Estimates the income tax (Austrian tariff, 0/25/35/42/48/50/55 %) and what deductions save.
 * The one place for the brackets and the social insurance bands; Z_SteuervorteilActivity calculates with it.
 * sums / taxValues = {Werbungskosten, Sonderausgaben, außergewöhnliche Belastungen}.
 */
public class TaxCalculator {
    // Pauschalen, die ohne Belege gelten: Werbungskosten 132, Sonderausgaben 60
    private static final double WERBUNGSKOSTEN_PAUSCHALE = 132.0;
    private static final double SONDERAUSGABEN_PAUSCHALE = 60.0;
    // Bruttojahreslohn, wenn der Datensatz keinen kennt (erster Wert des Berichts: 30.000)
    private static final int DEFAULT_GROSS_INCOME = 30000;

    public double calculateSavings(double[] taxValues, TaxRecord record) {
        return calculateSavingsAt(taxValues, record, grossIncome(record));
    }

    public double calculateRefund(double[] amounts, TaxRecord record) {
        double total = 0.0;
        for (double amount : amounts) {
            total += amount;
        }
        // Every amount lands in the Werbungskosten slot, so the category a receipt belongs to does
        // not change the result.
        return calculateSavingsAt(new double[]{total, 0.0, 0.0}, record, grossIncome(record));
    }

    /** Tax without receipts (only the Pauschalen) less tax with the sums claimed; never below 0. */
    public double calculateSavingsAt(double[] sums, TaxRecord record, int grossIncome) {
        // Only the deduction terms differ between the two runs, so with both bases in one bracket
        // the savings are (claimed minus 192) times that rate, e.g. (1300 - 192) * 0.35 = 387.80.
        double withoutReceipts = calculateIncomeTax(grossIncome, WERBUNGSKOSTEN_PAUSCHALE, SONDERAUSGABEN_PAUSCHALE, 0.0, 0.0, 0.0);
        double withReceipts = calculateIncomeTax(grossIncome, sums[0], sums[1], sums[2], 0.0, 0.0);
        // Claims below the Pauschalen would otherwise give negative savings.
        return Math.max(withoutReceipts - withReceipts, 0.0);
    }

    private int grossIncome(TaxRecord record) {
        int gross = record.getBruttoBezug();
        return gross > 0 ? gross : DEFAULT_GROSS_INCOME;
    }

    public double calculateHealthInsurance(double salary) {

        double g, y;

        // g = monatlicher Bruttolohn
        g = salary / 14;

        // Bands go by monthly wage: up to 425.7 gives 0 and above 4980 a fixed amount; otherwise
        // the result is the wage times the band's factor, e.g. 2000 * 2.1744 = 4348.8.
        if (g <= 425.7) {
            return g * 0.0 + 0.0;
        } else if (g > 425.7 && g <= 1342) { // Variabler Beitrag
            y = 1.8144;
        } else if (g > 1342 && g <= 1464) {
            y = 1.9344000000000001;
        } else if (g > 1464 && g <= 1648) {
            y = 2.0544;
        }
        else if (g > 1648 && g <= 4980) {
            y = 2.1744;
        }
        // Höchstbetrag
        else {
            return 10828.511999999999;
        }

        return g * y + 0.0;
    }

    public double calculatePensionInsurance(double salary) {

        double g, y;

        // g = monatlicher Bruttolohn
        g = salary / 14;

        // Same bands as calculateHealthInsurance with smaller factors, e.g. 2000 * 0.3424 = 684.8.
        if (g <= 425.7) {
            return g * 0.0 + 0.0;
        } else if (g > 425.7 && g <= 1342) { // Variabler Beitrag
            y = 0.2824;
        } else if (g > 1342 && g <= 1464) {
            y = 0.3024;
        } else if (g > 1464 && g <= 1648) {
            y = 0.3224;
        }
        else if (g > 1648 && g <= 4980) {
            y = 0.3424;
        }
        // Höchstbetrag
        else {
            return 1705.1519999999998;
        }

        return g * y + 0.0;

    }

    // Einkommenssteuer
    public double calculateIncomeTax(double salary, double werbungskosten, double sonderausgaben, double aussergewoehnlicheBelastungen,
                                      double otherDeductions, double extraAbsetzbetrag) {
        // Einkommenssteuer T
        double reducedSalary = 0.0, tax = 0.0;

        double g, y;
        // g = Monatlicher Bruttolohn
        g = salary / 14;


        // Twelve monthly wages, i.e. gross * 12 / 14, less health insurance computed on the whole
        // gross and less all deductions.
        reducedSalary = 12 * g - calculateHealthInsurance(salary) -
                (werbungskosten + sonderausgaben + aussergewoehnlicheBelastungen + otherDeductions);
        // 55% > 1.000.000 Euro
        // 50% 90.000 - 1.000.000
        // 48% 60.000 - 90.000
        // 42% 31.000 - 60.000
        // 35% 18.000 - 31.000
        // 25% 11.000 - 18.000
        //  0% 0.0    - 11.000


        if (reducedSalary >= 1000000) {
            // Brackets run top down: each taxes the part above its threshold and caps the base
            // there, so the lower brackets see only their band. A base of 40000 gives 9000 * 0.42
            // + 13000 * 0.35 + 7000 * 0.25 = 10080.
            tax += (reducedSalary - 1000000) * 0.55;
            reducedSalary = 1000000;
        }
        if (reducedSalary >= 90000) {
            tax += (reducedSalary - 90000) * 0.5;
            reducedSalary = 90000;
        }
        if (reducedSalary >= 60000) {
            tax += (reducedSalary - 60000) * 0.48;
            reducedSalary = 60000;
        }
        if (reducedSalary >= 31000) {
            tax += (reducedSalary - 31000) * 0.42;
            reducedSalary = 31000;
        }
        if (reducedSalary >= 18000) {
            tax += (reducedSalary - 18000) * 0.35;
            reducedSalary = 18000;
        }
        if (reducedSalary >= 11000) {
            tax += (reducedSalary - 11000) * 0.25;
            reducedSalary = 11000;
        }

        // Verkehrsabsetzbetrag
        tax = tax - (345.0 + extraAbsetzbetrag);
        tax = Math.max(tax, 0.0);

        y = 0.0;

        // Twice the monthly wage up to 2100 adds nothing; above that, 6 % of twice the wage less
        // pension insurance and 620 is added after the first floor at 0.
        if (g * 2 <= 2100) {
            y = y + (g * 2.0 - calculatePensionInsurance(salary)) * 0.0;
        } else {
            // 6% Anhebung
            y = y + (g * 2.0 - calculatePensionInsurance(salary) - 620.0) * 0.06;
        }

        tax = tax + y;
        // Zusätzliche Überprüfung der Steuerlast
        tax = Math.max(tax, 0.0);

        return tax;
    }
}
