/*
 * Builds one tax-declaration XML document from a TaxRecord and writes it to storage, all within
 * the constructor. The constructor picks an output stream: a MediaStore entry under
 * Documents/TaxAtHome on Android 11 and later, or a plain file at the record's output path before
 * that. It then serializes the whole document into a StringWriter and writes the text out in one
 * call. The section writers run in a fixed order that sets the element order: info data, then
 * general data, special expenses, professional expenses, extraordinary burdens and the exemption
 * notice inside ERKLAERUNG. Amount elements come from the record's parallel key and amount arrays,
 * read through writeKzField, and a caught exception leaves the record's output path set to null.
 */
package app.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import app.tax.TaxRecord;

/**
 * Class for creating Arbeitnehmerveranlagung XML export file for tax year 2017
 */
class TaxXml2017Exporter {

    /**
     * Record that supplies every value written; its flags decide which optional elements appear.
     */
    private final TaxRecord record;
    /**
     * Parallel to kzAmounts: entry i is the key text that writeKzField looks for inside an element
     * name.
     */
    private final String[] kzKeys;
    /**
     * Amount for the kzKeys entry at the same index; only values above zero are written. The loop
     * in writeKzField runs over this array's length, so kzKeys needs at least as many entries.
     */
    private final double[] kzAmounts;

    /**
     * Create tax XML file. The full file path comes from TaxRecord.getOutputPath().
     */
    TaxXml2017Exporter(TaxRecord taxRecord, Context context) {
        // The arrays are taken before the try, so every section writer sees them. The file is
        // produced as a side effect of construction, and callers learn of a caught failure only
        // through the record's output path becoming null.
        this.record = taxRecord;
        this.kzKeys = taxRecord.getNumbers();
        this.kzAmounts = taxRecord.getAmounts();

        try {
            OutputStream outputStream;

            String filePathAndName = taxRecord.getOutputPath();
            // Keeps the text after the last slash, so "/a/b/L1.xml" gives "L1.xml"; with no slash,
            // lastIndexOf returns -1 and the whole string is kept.
            String fileName = filePathAndName.substring(filePathAndName.lastIndexOf("/") + 1);

            // with Scoped Storage in Android 11+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // On Android 11 and later only this name is used; the directory part of the output
                // path is ignored and the entry lands in Documents/TaxAtHome/ of shared storage.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                contentValues.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome" + File.separator);

                // insert creates the MediaStore row, and openOutputStream on the returned Uri
                // gives the stream that receives the XML bytes.
                Uri uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                outputStream = contentResolver.openOutputStream(uri);
            } else {
                // with direct writing to storage in Android < 11
                File file = new File(filePathAndName);
                if (!file.exists()) {
                    file.delete();
                }
                outputStream = new FileOutputStream(file);
            }

            XmlSerializer serializer = Xml.newSerializer();
            // The document is built fully in memory and reaches the stream only after endDocument,
            // as a single write.
            StringWriter stringWriter = new StringWriter();
            serializer.setOutput(stringWriter);

            // Emits the XML declaration with UTF-8 as the encoding and standalone set to yes.
            serializer.startDocument("UTF-8", true);

            serializer.startTag(null, "ERKLAERUNGS_UEBERMITTLUNG");

            // INFO_DATEN sits directly under the root, before ERKLAERUNG; the calls below run in
            // the order their elements must appear.
            writeInfoData(serializer);

            serializer.startTag(null, "ERKLAERUNG");
            serializer.attribute(null, "art", "L1");

            writeGeneralData(serializer);
            writeSpecialExpenses(serializer);
            writeProfessionalExpenses(serializer);
            writeExtraordinaryBurdens(serializer);
            writeExemptionNotice(serializer);

            serializer.endTag(null, "ERKLAERUNG");

            serializer.endTag(null, "ERKLAERUNGS_UEBERMITTLUNG");
            serializer.endDocument();
            // flush pushes any buffered output into the StringWriter before its text is read.
            serializer.flush();

            outputStream.write(stringWriter.toString().getBytes());

            outputStream.close();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            taxRecord.setOutputPath(null); // no file: the report leaves it out
        }
    }

    /**
     * Write single KZ field if it has amount.
     *
     * @throws IOException on write error
     */
    private void writeKzField(XmlSerializer serializer, String kzKey) throws IOException {
        // Scans every index. For each index with an amount above zero whose key text occurs inside
        // kzKey, it writes an element named kzKey with type="kz" and the amount to two decimals.
        // For example, kzKeys[i] "730" with 125.5 turns the "KZ730" call into a KZ730 element
        // holding 125.50. Nothing is written when no index matches, and every matching index adds
        // its own element.
        for (int i = 0; i < kzAmounts.length; i++) {
            if (kzAmounts[i] > 0 && kzKey.contains(kzKeys[i])) {
                serializer.startTag(null, kzKey);
                serializer.attribute(null, "type", "kz");
                // Locale.US keeps a dot as the decimal separator whatever the device locale; %.2f
                // adds no grouping, so 1234.5 becomes 1234.50.
                serializer.text(String.format(Locale.US, "%.2f", kzAmounts[i]));
                serializer.endTag(null, kzKey);
            }
        }
    }

    /**
     * Writes the element unconditionally, zero included, unlike writeKzField, which skips amounts
     * that are not above zero.
     */
    private void writeAmount(XmlSerializer xml, String type, double value) throws IOException {
        xml.startTag(null, type);
        xml.attribute(null, "type", "kz");
        xml.text(String.format(Locale.US, "%.2f", value));
        xml.endTag(null, type);
    }

    /**
     * Groups the listed amount keys under ALLGEMEIN and adds OPFERAUS with "J" only when
     * hasVictimCard is true; a missing element means no positive amount or an unset flag.
     */
    private void writeExtraordinaryBurdens(XmlSerializer xml) throws IOException {
        xml.startTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");

        xml.startTag(null, "ALLGEMEIN");
        writeKzField(xml, "KZ730");
        writeKzField(xml, "KZ731");
        writeKzField(xml, "KZ734");
        writeKzField(xml, "KZ735");
        writeKzField(xml, "KZ475");

        if (record.hasVictimCard()) {
            xml.startTag(null, "OPFERAUS");

            xml.text("J");

            xml.endTag(null, "OPFERAUS");
        }

        xml.endTag(null, "ALLGEMEIN");

        xml.endTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
    }

    /**
     * FREIBETRAGSBESCHEID is always written; INDFB with "J" is added only when
     * wantsExemptionNotice returns false, leaving the section empty otherwise.
     */
    private void writeExemptionNotice(XmlSerializer xml) throws IOException {
        xml.startTag(null, "FREIBETRAGSBESCHEID");

        if (!record.wantsExemptionNotice()) {
            xml.startTag(null, "INDFB");

            xml.text("J");

            xml.endTag(null, "INDFB");
        }

        xml.endTag(null, "FREIBETRAGSBESCHEID");
    }

    /**
     * SATZNR is a sibling placed before ALLGEMEINE_DATEN. Inside it, ZR comes from the record's
     * year while KUNDENINFO is fixed text, and each flag below adds a "J" element only when true.
     */
    private void writeGeneralData(XmlSerializer xml) throws IOException {
        xml.startTag(null, "SATZNR");
        xml.text("1");
        xml.endTag(null, "SATZNR");

        xml.startTag(null, "ALLGEMEINE_DATEN");

        xml.startTag(null, "ANBRINGEN");
        xml.text("L1");
        xml.endTag(null, "ANBRINGEN");

        xml.startTag(null, "ZR");
        xml.text(String.valueOf(record.getYear()));
        xml.endTag(null, "ZR");

        xml.startTag(null, "FASTNR");
        xml.text(record.getTaxNumber());
        xml.endTag(null, "FASTNR");

        xml.startTag(null, "KUNDENINFO");
        xml.text("Arbeitnehmerveranlagung 2017");
        xml.endTag(null, "KUNDENINFO");

        xml.startTag(null, "ANZBEZ");
        xml.text(String.valueOf(record.getPayerCount()));
        xml.endTag(null, "ANZBEZ");

        if (record.isSoleEarner()) {
            xml.startTag(null, "AVAB");

            xml.text("J");

            xml.endTag(null, "AVAB");
        }

        if (record.isSingleParent()) {
            xml.startTag(null, "AEAB");

            xml.text("J");

            xml.endTag(null, "AEAB");
        }

        // KINDFB carries the child count whenever either flag above is set, so a single parent
        // with 2 children gives 2; with neither flag it is left out.
        if (record.isSingleParent() || record.isSoleEarner()) {
            xml.startTag(null, "KINDFB");

            xml.text(String.valueOf(record.getChildCount()));

            xml.endTag(null, "KINDFB");
        }

        if (record.hasPartnerBurden()) {
            xml.startTag(null, "AGBEL_P");

            xml.text("J");

            xml.endTag(null, "AGBEL_P");
        }

        if (record.isPensionShare()) {
            xml.startTag(null, "ERH_PAB");

            xml.text("J");

            xml.endTag(null, "ERH_PAB");
        }

        if (record.isMultiChild()) {
            xml.startTag(null, "MEHRKI");

            xml.text("J");

            xml.endTag(null, "MEHRKI");
        }

        xml.endTag(null, "ALLGEMEINE_DATEN");
    }

    /**
     * Creating info data for the xml file
     *
     * @param xml XML serializer
     * @throws IOException on write error
     */
    private void writeInfoData(XmlSerializer xml) throws IOException {
        xml.startTag(null, "INFO_DATEN");

        xml.startTag(null, "ART_IDENTIFIKATIONSBEGRIFF");
        // Names the tax number as the identification kind; the next element carries that same
        // number, which also appears as FASTNR in the general data.
        xml.text("FASTNR");
        xml.endTag(null, "ART_IDENTIFIKATIONSBEGRIFF");

        xml.startTag(null, "IDENTIFIKATIONSBEGRIFF");
        xml.text(record.getTaxNumber());
        xml.endTag(null, "IDENTIFIKATIONSBEGRIFF");

        xml.startTag(null, "PAKET_NR");
        // The package number is fixed text and does not follow record.getYear().
        xml.text("2017");
        xml.endTag(null, "PAKET_NR");

        xml.startTag(null, "DATUM_ERSTELLUNG");
        xml.attribute(null, "type", "datum");
        // Date and time are formatted in the device's default time zone, as yyyy-MM-dd and as
        // 24-hour HH:mm:ss.
        xml.text(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        xml.endTag(null, "DATUM_ERSTELLUNG");

        xml.startTag(null, "UHRZEIT_ERSTELLUNG");
        xml.attribute(null, "type", "uhrzeit");
        xml.text(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
        xml.endTag(null, "UHRZEIT_ERSTELLUNG");

        xml.startTag(null, "ANZAHL_ERKLAERUNGEN");
        xml.text("1");
        xml.endTag(null, "ANZAHL_ERKLAERUNGEN");

        xml.endTag(null, "INFO_DATEN");
    }

    /**
     * SONDERAUSGABEN is always written, and stays empty when none of the four keys has a positive
     * amount.
     */
    private void writeSpecialExpenses(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "SONDERAUSGABEN");

        writeKzField(serializer, "KZ455");
        writeKzField(serializer, "KZ456");
        writeKzField(serializer, "KZ280");
        writeKzField(serializer, "KZ460");

        serializer.endTag(null, "SONDERAUSGABEN");
    }

    private void writeProfessionalExpenses(XmlSerializer xml) throws IOException {
        xml.startTag(null, "WERBUNGSKOSTEN");

        // The commuter amounts go through writeAmount, so they are written even when zero, but
        // only when isCommuter is true.
        if (record.isCommuter()) {
            writeAmount(xml, "KZ718", record.getCommuterAllowance());

            writeAmount(xml, "KZ916", record.getCommuterEuro());
        }

        writeKzField(xml, "KZ717");
        writeKzField(xml, "KZ274");

        // BERUF is always written between the KZ274 and KZ719 fields; the serializer escapes the
        // occupation text.
        xml.startTag(null, "BERUF");
        xml.text(record.getOccupation());
        xml.endTag(null, "BERUF");

        writeKzField(xml, "KZ719");
        writeKzField(xml, "KZ720");
        writeKzField(xml, "KZ721");
        writeKzField(xml, "KZ722");
        writeKzField(xml, "KZ300");
        writeKzField(xml, "KZ723");
        writeKzField(xml, "KZ724");

        xml.endTag(null, "WERBUNGSKOSTEN");
    }

}
