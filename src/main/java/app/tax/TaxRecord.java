/*
 * Carries one year's declaration as plain fields, so screens can pass it between activities as a
 * Parcelable and read or set each answer through its accessor. Apart from storage it does two
 * small conversions: setCommute parses the two commute amounts from text, and getFamilyBonusCount
 * derives a count from the year and child count. Parcel reading and writing form a pair: the
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package app.tax;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tax year's declaration (table steuererklaerungen2, row id = year), the step-by-step answers and the
 * KZ results that TaxFormBuilder stores. Parcelable: it travels in intents ("record", "SteuerAPI").
 */
public class TaxRecord implements Parcelable {
    /**
     * Fixed at construction and never changed afterwards; getFamilyBonusCount compares it with
     * 2019, so a 2018 record yields 0 bonuses whatever the child count.
     */
    private int year;
    private int state;
    private String taxNumber;
    /**
     * payerCount and bruttoBezug have no setter of their own; outside the parcel they change only
     * through setProfile, together with the tax number and occupation, and bruttoBezug as an int
     * holds no fractional part.
     */
    private int payerCount;
    private String occupation;
    private int bruttoBezug;
    private boolean soleEarner;
    private boolean singleParent;
    private int childCount;
    private boolean multiChild;
    private boolean lowEarner;
    private boolean partnerBurden;
    private boolean pensionShare;
    private boolean victimCard;
    private boolean exemptionNotice;
    private boolean maintenanceDeduction;
    /**
     * Kept as the text the caller passed to setCommute, never parsed; the public constructor
     * starts it at "0".
     */
    private String commuteMonths;
    /**
     * Both commute amounts are stored already parsed by parseAmount, so text that cannot be read
     * ends up as 0.0 rather than an error.
     */
    private double commuterAllowance;
    private double commuterEuro;
    private boolean commuter;
    /**
     * Category and work days stay text; their starting value "1" comes from the public
     * constructor, and the setters store whatever string they get.
     */
    private String commuteCategory;
    private boolean longCommute;
    private String workDays;
    private boolean moreThanTwoDays;
    private boolean ownCar;
    private boolean publicTransport;
    private boolean otherCommute;
    private boolean commuteDetails;
    private boolean noDeduction;
    private boolean needsReview;
    private boolean detailsFilled;
    private boolean businessTrip;
    /**
     * The three business-trip values are raw text from setBusinessTrip and stay null on a new
     * record until that method runs.
     */
    private String tripCount;
    private String tripDistance;
    private String tripAmount;
    private boolean multipleIncome;
    /**
     * Employer type and the two income texts are null on a new record until
     * setMultipleIncomeDetails stores them; setMultipleIncome alone changes only the flag.
     */
    private String employerType;
    private String grossIncome;
    private String netIncome;
    private boolean newJob;
    private boolean unemployed;
    private boolean matchingTaxClass;
    private boolean jobChange;
    private boolean employerBenefits;
    private boolean socialInsurance;
    private boolean currentYear;
    private boolean extraAllowance;
    private boolean savedInputs;
    private int reportType;
    private boolean majorDeduction;
    private boolean firstDeduction;
    private boolean secondDeduction;
    private boolean thirdDeduction;
    private boolean fourthDeduction;
    private boolean loaded;
    private boolean modified;
    private boolean submitted;
    /**
     * The four result arrays are kept by reference: the setters store the array they are given,
     * and getNumbers, getAmounts and getTaxValues return that same array, so writing into a
     * returned array changes this record.
     */
    private String[] categoryNames;
    private String[] numbers;
    private double[] amounts;
    private double[] taxValues;
    private String outputPath;

    /**
     * Starts a blank record for the given year and state: every flag is false, counts and amounts
     * are 0, and the arrays, output path, trip texts and income texts are null; only the five text
     * fields assigned here get non-null starting values.
     */
    public TaxRecord(Context context, int idYear, int state) {
        this.year = idYear;
        this.state = state;
        this.taxNumber = "";
        this.occupation = "";
        this.commuteMonths = "0";
        this.commuteCategory = "1";
        this.workDays = "1";
    }

    /**
     * Rebuilds a record by reading each field in the order writeToParcel wrote it; the parcel
     * carries no field names, so a read out of step would shift every later value into the wrong
     * field.
     */
    protected TaxRecord(Parcel in) {
        year = in.readInt();
        state = in.readInt();
        taxNumber = in.readString();
        payerCount = in.readInt();
        occupation = in.readString();
        bruttoBezug = in.readInt();
        // Booleans travel as ints, so any non-zero value reads back as true.
        soleEarner = in.readInt() != 0;
        singleParent = in.readInt() != 0;
        childCount = in.readInt();
        multiChild = in.readInt() != 0;
        lowEarner = in.readInt() != 0;
        partnerBurden = in.readInt() != 0;
        pensionShare = in.readInt() != 0;
        victimCard = in.readInt() != 0;
        exemptionNotice = in.readInt() != 0;
        maintenanceDeduction = in.readInt() != 0;
        commuteMonths = in.readString();
        commuterAllowance = in.readDouble();
        commuterEuro = in.readDouble();
        commuter = in.readInt() != 0;
        commuteCategory = in.readString();
        longCommute = in.readInt() != 0;
        workDays = in.readString();
        moreThanTwoDays = in.readInt() != 0;
        ownCar = in.readInt() != 0;
        publicTransport = in.readInt() != 0;
        otherCommute = in.readInt() != 0;
        commuteDetails = in.readInt() != 0;
        noDeduction = in.readInt() != 0;
        needsReview = in.readInt() != 0;
        detailsFilled = in.readInt() != 0;
        businessTrip = in.readInt() != 0;
        tripCount = in.readString();
        tripDistance = in.readString();
        tripAmount = in.readString();
        multipleIncome = in.readInt() != 0;
        employerType = in.readString();
        grossIncome = in.readString();
        netIncome = in.readString();
        newJob = in.readInt() != 0;
        unemployed = in.readInt() != 0;
        matchingTaxClass = in.readInt() != 0;
        jobChange = in.readInt() != 0;
        employerBenefits = in.readInt() != 0;
        socialInsurance = in.readInt() != 0;
        currentYear = in.readInt() != 0;
        extraAllowance = in.readInt() != 0;
        savedInputs = in.readInt() != 0;
        reportType = in.readInt();
        majorDeduction = in.readInt() != 0;
        firstDeduction = in.readInt() != 0;
        secondDeduction = in.readInt() != 0;
        thirdDeduction = in.readInt() != 0;
        fourthDeduction = in.readInt() != 0;
        loaded = in.readInt() != 0;
        modified = in.readInt() != 0;
        submitted = in.readInt() != 0;
        // The four arrays are created fresh from the parcel, so the record built here shares no
        // array with the one that was written.
        categoryNames = in.createStringArray();
        numbers = in.createStringArray();
        amounts = in.createDoubleArray();
        taxValues = in.createDoubleArray();
        // The last read must match the last write; a new field goes at the same position in both
        // methods.
        outputPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(state);
        dest.writeString(taxNumber);
        dest.writeInt(payerCount);
        dest.writeString(occupation);
        dest.writeInt(bruttoBezug);
        // true is written as 1 and false as 0.
        dest.writeInt(soleEarner ? 1 : 0);
        dest.writeInt(singleParent ? 1 : 0);
        dest.writeInt(childCount);
        dest.writeInt(multiChild ? 1 : 0);
        dest.writeInt(lowEarner ? 1 : 0);
        dest.writeInt(partnerBurden ? 1 : 0);
        dest.writeInt(pensionShare ? 1 : 0);
        dest.writeInt(victimCard ? 1 : 0);
        dest.writeInt(exemptionNotice ? 1 : 0);
        dest.writeInt(maintenanceDeduction ? 1 : 0);
        dest.writeString(commuteMonths);
        dest.writeDouble(commuterAllowance);
        dest.writeDouble(commuterEuro);
        dest.writeInt(commuter ? 1 : 0);
        dest.writeString(commuteCategory);
        dest.writeInt(longCommute ? 1 : 0);
        dest.writeString(workDays);
        dest.writeInt(moreThanTwoDays ? 1 : 0);
        dest.writeInt(ownCar ? 1 : 0);
        dest.writeInt(publicTransport ? 1 : 0);
        dest.writeInt(otherCommute ? 1 : 0);
        dest.writeInt(commuteDetails ? 1 : 0);
        dest.writeInt(noDeduction ? 1 : 0);
        dest.writeInt(needsReview ? 1 : 0);
        dest.writeInt(detailsFilled ? 1 : 0);
        dest.writeInt(businessTrip ? 1 : 0);
        dest.writeString(tripCount);
        dest.writeString(tripDistance);
        dest.writeString(tripAmount);
        dest.writeInt(multipleIncome ? 1 : 0);
        dest.writeString(employerType);
        dest.writeString(grossIncome);
        dest.writeString(netIncome);
        dest.writeInt(newJob ? 1 : 0);
        dest.writeInt(unemployed ? 1 : 0);
        dest.writeInt(matchingTaxClass ? 1 : 0);
        dest.writeInt(jobChange ? 1 : 0);
        dest.writeInt(employerBenefits ? 1 : 0);
        dest.writeInt(socialInsurance ? 1 : 0);
        dest.writeInt(currentYear ? 1 : 0);
        dest.writeInt(extraAllowance ? 1 : 0);
        dest.writeInt(savedInputs ? 1 : 0);
        dest.writeInt(reportType);
        dest.writeInt(majorDeduction ? 1 : 0);
        dest.writeInt(firstDeduction ? 1 : 0);
        dest.writeInt(secondDeduction ? 1 : 0);
        dest.writeInt(thirdDeduction ? 1 : 0);
        dest.writeInt(fourthDeduction ? 1 : 0);
        dest.writeInt(loaded ? 1 : 0);
        dest.writeInt(modified ? 1 : 0);
        dest.writeInt(submitted ? 1 : 0);
        // A null array is allowed and is written as a length of -1, which createStringArray and
        // createDoubleArray turn back into null.
        dest.writeStringArray(categoryNames);
        dest.writeStringArray(numbers);
        dest.writeDoubleArray(amounts);
        dest.writeDoubleArray(taxValues);
        dest.writeString(outputPath);
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened record holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR when it rebuilds a record, for
     * example from intent extras; it delegates to the Parcel constructor.
     */
    public static final Creator<TaxRecord> CREATOR = new Creator<TaxRecord>() {
        @Override
        public TaxRecord createFromParcel(Parcel in) {
            return new TaxRecord(in);
        }

        @Override
        public TaxRecord[] newArray(int size) {
            // Returns an array of nulls, sized for the framework to fill.
            return new TaxRecord[size];
        }
    };

    /**
     * Turns a typed amount into a number: blank or null text gives 0, otherwise surrounding spaces
     * are trimmed and a decimal comma becomes a dot, so " 58,50 " gives 58.5, while text that
     * still does not parse, such as "abc", also gives 0.
     */
    private static double parseAmount(String text) {
        try {
            // The null and blank checks come first because Double.parseDouble throws
            // NullPointerException on null, which the catch below would not handle, and an empty
            // string would only reach the catch.
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getYear() { return year; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    /**
     * Stores the four profile answers in one call; nothing is validated or trimmed, so null
     * strings are kept as null.
     */
    public void setProfile(String taxNumber, int payerCount, String occupation, int bruttoBezug) {
        this.taxNumber = taxNumber;
        this.payerCount = payerCount;
        this.occupation = occupation;
        this.bruttoBezug = bruttoBezug;
    }
    public String getTaxNumber() { return taxNumber; }
    public int getPayerCount() { return payerCount; }
    public String getOccupation() { return occupation; }
    public int getBruttoBezug() { return bruttoBezug; }

    public boolean isSoleEarner() { return soleEarner; }
    public void setSoleEarner(boolean soleEarner) { this.soleEarner = soleEarner; }
    public boolean isSingleParent() { return singleParent; }
    public void setSingleParent(boolean singleParent) { this.singleParent = singleParent; }
    public int getChildCount() { return childCount; }
    public void setChildCount(int childCount) { this.childCount = childCount; }
    public boolean isMultiChild() { return multiChild; }
    public void setMultiChild(boolean multiChild) { this.multiChild = multiChild; }
    public boolean isLowEarner() { return lowEarner; }
    public void setLowEarner(boolean lowEarner) { this.lowEarner = lowEarner; }
    public boolean hasPartnerBurden() { return partnerBurden; }
    public boolean isPensionShare() { return pensionShare; }
    public void setPensionShare(boolean pensionShare) { this.pensionShare = pensionShare; }
    public boolean hasVictimCard() { return victimCard; }
    public void setVictimCard(boolean victimCard) { this.victimCard = victimCard; }
    public boolean wantsExemptionNotice() { return exemptionNotice; }
    public void setExemptionNotice(boolean exemptionNotice) { this.exemptionNotice = exemptionNotice; }
    public boolean hasMaintenanceDeduction() { return maintenanceDeduction; }
    public void setMaintenanceDeduction(boolean maintenanceDeduction) { this.maintenanceDeduction = maintenanceDeduction; }

    /** Familienbonus Plus: one per child, from 2019 on. */
    public int getFamilyBonusCount() { return year >= 2019 ? childCount : 0; }

    /** Columns pendlerMonate, pendlerP (KZ718), pendlerE (KZ916). */
    public void setCommute(String months, String allowance, String euro) {
        // Months are stored as given while both amounts go through parseAmount: setCommute("12",
        // "58,50", null) leaves months "12", allowance 58.5 and euro 0.0.
        this.commuteMonths = months;
        this.commuterAllowance = parseAmount(allowance);
        this.commuterEuro = parseAmount(euro);
    }
    /**
     * The amount getters return the parsed doubles, not the text the caller passed in.
     */
    public String getCommuteMonths() { return commuteMonths; }
    public double getCommuterAllowance() { return commuterAllowance; }
    public double getCommuterEuro() { return commuterEuro; }
    public boolean isCommuter() { return commuter; }
    public void setCommuter(boolean commuter) { this.commuter = commuter; }
    public String getCommuteCategory() { return commuteCategory; }
    public void setCommuteCategory(String commuteCategory) { this.commuteCategory = commuteCategory; }
    public void setLongCommute(boolean longCommute) { this.longCommute = longCommute; }
    public String getWorkDays() { return workDays; }
    public void setWorkDays(String workDays) { this.workDays = workDays; }
    public void setMoreThanTwoDays(boolean moreThanTwoDays) { this.moreThanTwoDays = moreThanTwoDays; }
    public boolean usesOwnCar() { return ownCar; }
    public void setOwnCar(boolean ownCar) { this.ownCar = ownCar; }
    public boolean usesPublicTransport() { return publicTransport; }
    public void setPublicTransport(boolean publicTransport) { this.publicTransport = publicTransport; }
    public boolean hasOtherCommute() { return otherCommute; }
    public void setOtherCommute(boolean otherCommute) { this.otherCommute = otherCommute; }
    public boolean hasCommuteDetails() { return commuteDetails; }
    public void setCommuteDetails(boolean commuteDetails) { this.commuteDetails = commuteDetails; }
    public boolean hasNoDeduction() { return noDeduction; }
    public void setNoDeduction(boolean noDeduction) { this.noDeduction = noDeduction; }
    public void setNeedsReview(boolean needsReview) { this.needsReview = needsReview; }
    public boolean isDetailsFilled() { return detailsFilled; }
    public void setDetailsFilled(boolean detailsFilled) { this.detailsFilled = detailsFilled; }

    /**
     * Stores the flag and the three texts exactly as given; passing false does not clear the
     * texts, since all four fields simply take whatever arrives.
     */
    public void setBusinessTrip(boolean businessTrip, String count, String distance, String amount) {
        this.businessTrip = businessTrip;
        this.tripCount = count;
        this.tripDistance = distance;
        this.tripAmount = amount;
    }
    public boolean hasBusinessTrip() { return businessTrip; }
    public String getTripCount() { return tripCount; }
    public String getTripDistance() { return tripDistance; }
    public String getTripAmount() { return tripAmount; }

    public boolean hasMultipleIncome() { return multipleIncome; }
    public void setMultipleIncome(boolean multipleIncome) { this.multipleIncome = multipleIncome; }
    /**
     * Sets the flag and the three income texts in one call; the texts are not parsed.
     */
    public void setMultipleIncomeDetails(boolean multipleIncome, String employerType, String grossIncome, String netIncome) {
        this.multipleIncome = multipleIncome;
        this.employerType = employerType;
        this.grossIncome = grossIncome;
        this.netIncome = netIncome;
    }
    public String getGrossIncome() { return grossIncome; }
    public String getNetIncome() { return netIncome; }
    public boolean hasNewJob() { return newJob; }
    public void setNewJob(boolean newJob) { this.newJob = newJob; }
    public void setUnemployed(boolean unemployed) { this.unemployed = unemployed; }
    public boolean hasMatchingTaxClass() { return matchingTaxClass; }
    public void setMatchingTaxClass(boolean matchingTaxClass) { this.matchingTaxClass = matchingTaxClass; }
    public boolean hasJobChange() { return jobChange; }
    public void setJobChange(boolean jobChange) { this.jobChange = jobChange; }
    public boolean hasEmployerBenefits() { return employerBenefits; }
    public void setEmployerBenefits(boolean employerBenefits) { this.employerBenefits = employerBenefits; }
    public void setSocialInsurance(boolean socialInsurance) { this.socialInsurance = socialInsurance; }
    public void setCurrentYear(boolean currentYear) { this.currentYear = currentYear; }
    public boolean hasExtraAllowance() { return extraAllowance; }
    public boolean hasSavedInputs() { return savedInputs; }
    public void setSavedInputs(boolean savedInputs) { this.savedInputs = savedInputs; }
    public void setReportType(int reportType) { this.reportType = reportType; }

    public boolean hasMajorDeduction() { return majorDeduction; }
    public boolean hasFirstDeduction() { return firstDeduction; }
    public boolean hasSecondDeduction() { return secondDeduction; }
    public boolean hasThirdDeduction() { return thirdDeduction; }
    public boolean hasFourthDeduction() { return fourthDeduction; }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    public void setModified(boolean modified) { this.modified = modified; }
    public void setSubmitted(boolean submitted) { this.submitted = submitted; }

    /**
     * The names are kept by reference like the other arrays and travel in the parcel.
     */
    public void setCategoryNames(String[] categoryNames) { this.categoryNames = categoryNames; }
    public String[] getNumbers() { return numbers; }
    public void setNumbers(String[] numbers) { this.numbers = numbers; }
    public double[] getAmounts() { return amounts; }
    public void setAmounts(double[] amounts) { this.amounts = amounts; }
    public double[] getTaxValues() { return taxValues; }
    public void setTaxValues(double[] taxValues) { this.taxValues = taxValues; }
    /**
     * The path is only stored and returned here and travels in the parcel as the last field.
     */
    public String getOutputPath() { return outputPath; }
    public void setOutputPath(String outputPath) { this.outputPath = outputPath; }
}
