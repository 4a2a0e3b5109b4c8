/*
 * Turns one tax record into an XML declaration and saves it as a document, and all of this happens
 * inside the constructor. The constructor first opens an output stream: through the MediaStore on
 * Android 11 and later, or straight to the record's output path on older releases. It then builds
 * the whole XML tree in memory with an XmlSerializer and writes the finished text to that stream
 * in a single call. The private section writers only append to whatever element is open, so the
 * order in which the constructor calls them is the order of the output. The code and amount arrays
 * taken from the record are read by every section through writeKzIfPresent. If an I/O, argument or
 * state error occurs, the record's output path is cleared.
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

class TaxXmlExporter {

    /**
     * Source of every value written; on failure its output path is set to null.
     */
    private final TaxRecord record;

    /**
     * Codes matched against tag names in writeKzIfPresent; entry i here belongs to amount i in
     * kzAmounts.
     */
    private final String[] kzKeys;
    private final double[] kzAmounts;

    /**
     * Building an instance is the export itself, so callers need no further call. The context is
     * used only on the MediaStore branch.
     */
    TaxXmlExporter(TaxRecord record, Context context) {
        this.record = record;
        kzKeys = record.getNumbers();
        kzAmounts = record.getAmounts();
        try {
            String targetPath = record.getOutputPath();
            OutputStream fos;
            // Keeps the text after the last slash, so "dir/ret.xml" gives "ret.xml". With no
            // slash, lastIndexOf returns -1 and the whole path is kept.
            String filename = targetPath.substring(targetPath.lastIndexOf("/") + 1);
            // From Android 11 the directory part of targetPath is not used: only the file name
            // reaches the MediaStore entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                // Files the entry under Documents/TaxAtHome/ in shared storage.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome" + File.separator);

                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);

                fos = resolver.openOutputStream(uri);
            } else {

                File target = new File(targetPath);
                if (!target.exists()) {
                    target.delete();
                }

                // On older releases the full output path is written, and FileOutputStream
                // truncates any existing file there.
                fos = new FileOutputStream(target);
            }

            // Serializing into a StringWriter means the target stream gets no bytes until the
            // whole document has been built.
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            xmlSerializer.setOutput(stringWriter);
            // The header declares UTF-8 encoding and standalone="yes".
            xmlSerializer.startDocument ("UTF-8", true);

            xmlSerializer.startTag(null, "ERKLAERUNGS_UEBERMITTLUNG");

            writeInfoData(xmlSerializer);

            // ERKLAERUNG stays open while the four section writers add their children, so
            // reordering these calls reorders the XML.
            xmlSerializer.startTag(null, "ERKLAERUNG");
            xmlSerializer.attribute(null, "art", "L1");

            writeGeneralData(xmlSerializer);

            this.writeSpecialExpenses(xmlSerializer);
            this.writeProfessionalExpenses(xmlSerializer);
            this.writeExtraordinaryBurdens(xmlSerializer);
            this.writeExemptionNotice(xmlSerializer);

            xmlSerializer.endTag(null, "ERKLAERUNG");



            xmlSerializer.endTag(null, "ERKLAERUNGS_UEBERMITTLUNG");



            // endDocument closes any elements still open, and flush moves buffered text into the
            // StringWriter before toString reads it.
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            fos.write(stringWriter.toString().getBytes());
            fos.close();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // After any of these exceptions, the XML built so far is dropped and the path is
            // cleared.
            e.printStackTrace();
            record.setOutputPath(null); // no file: the report leaves it out
        }
    }

    // Writes the value of every positive entry whose code is contained in the given tag name.
    private void writeKzIfPresent(XmlSerializer serializer, String kz) throws IOException {
        // Scans every entry rather than stopping at the first match, so a code stored twice with
        // positive amounts produces the tag twice. Amounts of zero or less produce nothing.
        // Example: key "730" with 125.5 and tag "KZ730" gives <KZ730 type="kz">125.50</KZ730>.
        for (int i = 0; i < kzAmounts.length; i++) {
            if (kzAmounts[i] > 0 && kz.contains(kzKeys[i])) {
                serializer.startTag(null, kz);
                serializer.attribute(null, "type", "kz");
                // Locale.US gives a dot as decimal separator on any device locale; "%.2f" rounds,
                // so 1234.567 becomes "1234.57".
                serializer.text(String.format(Locale.US, "%.2f", kzAmounts[i]));
                serializer.endTag(null, kz);
            }
        }
    }

    /**
     * Unlike writeKzIfPresent, this writes the tag whatever the value, so 0 appears as "0.00".
     */
    private void writeAmount(XmlSerializer serializer, String kz, double amount) throws IOException {
        serializer.startTag(null, kz);
        serializer.attribute(null, "type", "kz");
        serializer.text(String.format(Locale.US, "%.2f", amount));
        serializer.endTag(null, kz);
    }

    /**
     * The ALLGEMEIN wrapper is always written, even when none of the listed codes has a positive
     * amount.
     */
    private void writeExtraordinaryBurdens(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
        serializer.startTag(null, "ALLGEMEIN");

        writeKzIfPresent(serializer, "KZ730");
        writeKzIfPresent(serializer, "KZ731");
        writeKzIfPresent(serializer, "KZ734");
        writeKzIfPresent(serializer, "KZ735");
        writeKzIfPresent(serializer, "KZ475");

        // OPFERAUS appears with "J" only when the flag is set; otherwise the tag is left out
        // rather than given another value.
        if (record.hasVictimCard()) {
            serializer.startTag(null, "OPFERAUS");
            serializer.text("J");
            serializer.endTag(null, "OPFERAUS");
        }

        serializer.endTag(null, "ALLGEMEIN");
        serializer.endTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
    }

    /**
     * FREIBETRAGSBESCHEID is always emitted, with INDFB inside it only when wantsExemptionNotice
     * returns false.
     */
    private void writeExemptionNotice(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "FREIBETRAGSBESCHEID");

        if (!record.wantsExemptionNotice()) {
            serializer.startTag(null, "INDFB");
            serializer.text("J");
            serializer.endTag(null, "INDFB");
        }

        serializer.endTag(null, "FREIBETRAGSBESCHEID");
    }

    /**
     * SATZNR is written as a sibling before ALLGEMEINE_DATEN, directly under ERKLAERUNG.
     */
    private void writeGeneralData(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "SATZNR");
        serializer.text("1");
        serializer.endTag(null, "SATZNR");

        serializer.startTag(null, "ALLGEMEINE_DATEN");

        serializer.startTag(null, "ANBRINGEN");
        serializer.text("L1");
        serializer.endTag(null, "ANBRINGEN");

        serializer.startTag(null, "ZR");
        serializer.text(String.valueOf(record.getYear()));
        serializer.endTag(null, "ZR");

        serializer.startTag(null, "FASTNR");
        serializer.text(record.getTaxNumber());
        serializer.endTag(null, "FASTNR");

        serializer.startTag(null, "KUNDENINFO");
        serializer.text("Arbeitnehmerveranlagung 2021");
        serializer.endTag(null, "KUNDENINFO");

        serializer.startTag(null, "ANZBEZ");
        serializer.text(String.valueOf(record.getPayerCount()));
        serializer.endTag(null, "ANZBEZ");

        // Each yes/no flag in this block is written as "J" when true and omitted when false.
        if (record.isSoleEarner()) {
            serializer.startTag(null, "AVAB");
            serializer.text("J");
            serializer.endTag(null, "AVAB");
        }
        if (record.isSingleParent()) {
            serializer.startTag(null, "AEAB");
            serializer.text("J");
            serializer.endTag(null, "AEAB");
        }

        // KINDFB appears once when either flag holds, even if both do; with neither, the child
        // count is not written.
        if (record.isSingleParent() || record.isSoleEarner()) {
            serializer.startTag(null, "KINDFB");
            serializer.text(String.valueOf(record.getChildCount()));
            serializer.endTag(null, "KINDFB");
        }

        if (record.hasPartnerBurden()) {
            serializer.startTag(null, "AGBEL_P");
            serializer.text("J");
            serializer.endTag(null, "AGBEL_P");
        }

        if (record.isPensionShare()) {
            serializer.startTag(null, "ERH_PAB");
            serializer.text("J");
            serializer.endTag(null, "ERH_PAB");
        }

        if (record.isMultiChild()) {
            serializer.startTag(null, "MEHRKI");
            serializer.text("J");
            serializer.endTag(null, "MEHRKI");
        }

        serializer.endTag(null, "ALLGEMEINE_DATEN");
    }

    /**
     * The header names the tax number as the identifier type and then gives that number, which
     * writeGeneralData writes again as FASTNR.
     */
    private void writeInfoData(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "INFO_DATEN");
        serializer.startTag(null, "ART_IDENTIFIKATIONSBEGRIFF");
        serializer.text("FASTNR");
        serializer.endTag(null, "ART_IDENTIFIKATIONSBEGRIFF");

        serializer.startTag(null, "IDENTIFIKATIONSBEGRIFF");
        serializer.text(record.getTaxNumber());
        serializer.endTag(null, "IDENTIFIKATIONSBEGRIFF");

        serializer.startTag(null, "PAKET_NR");
        serializer.text("2021");
        serializer.endTag(null, "PAKET_NR");

        serializer.startTag(null, "DATUM_ERSTELLUNG");
        serializer.attribute(null, "type", "datum");
        // Date and time use the device's default time zone; Locale.US keeps the digits ASCII.
        serializer.text(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        serializer.endTag(null, "DATUM_ERSTELLUNG");

        serializer.startTag(null, "UHRZEIT_ERSTELLUNG");
        serializer.attribute(null, "type", "uhrzeit");
        serializer.text(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
        serializer.endTag(null, "UHRZEIT_ERSTELLUNG");

        serializer.startTag(null, "ANZAHL_ERKLAERUNGEN");
        serializer.text("1");
        serializer.endTag(null, "ANZAHL_ERKLAERUNGEN");

        serializer.endTag(null, "INFO_DATEN");
    }

    private void writeSpecialExpenses(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "SONDERAUSGABEN");
        writeKzIfPresent(serializer, "KZ455");
        writeKzIfPresent(serializer, "KZ456");
        writeKzIfPresent(serializer, "KZ280");
        writeKzIfPresent(serializer, "KZ460");
        serializer.endTag(null, "SONDERAUSGABEN");
    }

    /**
     * Commuter amounts are written whenever isCommuter is true, even when zero; the other codes
     * need a positive amount.
     */
    private void writeProfessionalExpenses(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "WERBUNGSKOSTEN");
        if (record.isCommuter()) {
            writeAmount(serializer, "KZ718", record.getCommuterAllowance());
            writeAmount(serializer, "KZ916", record.getCommuterEuro());
        }
        this.writeKzIfPresent(serializer, "KZ717");
        this.writeKzIfPresent(serializer, "KZ158");
        this.writeKzIfPresent(serializer, "KZ274");
        // BERUF is always written, placed between KZ274 and KZ169. The serializer escapes markup
        // characters in the occupation text.
        serializer.startTag(null, "BERUF");
        serializer.text(record.getOccupation());
        serializer.endTag(null, "BERUF");
        this.writeKzIfPresent(serializer, "KZ169");
        this.writeKzIfPresent(serializer, "KZ719");
        this.writeKzIfPresent(serializer, "KZ720");
        this.writeKzIfPresent(serializer, "KZ721");
        this.writeKzIfPresent(serializer, "KZ722");
        this.writeKzIfPresent(serializer, "KZ300");
        this.writeKzIfPresent(serializer, "KZ723");
        this.writeKzIfPresent(serializer, "KZ159");
        this.writeKzIfPresent(serializer, "KZ724");
        serializer.endTag(null, "WERBUNGSKOSTEN");
    }
}
