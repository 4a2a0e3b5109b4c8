/*
 * Builds an XML employee tax declaration for 2020 from a TaxRecord and saves it, doing all of the
 * work in the constructor. The constructor opens an output stream, either a MediaStore entry in
 * Documents/TaxAtHome/ from Android 11 (API 30) on, or a file at the record's path on older
 * versions. It then fills an in-memory StringWriter by calling the private writers in a fixed
 * order and writes the complete text out in one step. All writers read the shared record and its
 * parallel key and amount arrays; writeKzIfPositive turns each positive amount whose key matches a
 * tag into a kz-typed element. If one of the caught exceptions is thrown, the record's output path
 * is set to null.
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

class Declaration2020Export {

    private final TaxRecord taxData;

    /**
     * Field keys taken from the record at construction. They are read at every index of kzAmounts,
     * so this array must be at least as long as that one.
     */
    private final String[] kzKeys;

    /**
     * Amounts matched to kzKeys by index. Values of zero or below are never written.
     */
    private final double[] kzAmounts;

    /**
     * The constructor is the export. The output path must be set on the record, and its last
     * '/'-separated segment becomes the file name, e.g. "x/y/out.xml" gives "out.xml". The context
     * is needed only for MediaStore.
     */
    Declaration2020Export(TaxRecord record, Context context) {
        taxData = record;
        kzKeys = taxData.getNumbers();
        kzAmounts = taxData.getAmounts();
        try {
            String filePath = taxData.getOutputPath();
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

            OutputStream stream;
            // On API 30 (R) and later, only the file name is kept and the folder comes from
            // RELATIVE_PATH. Before that, the full path is written to directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome" + File.separator);
                // insert adds the MediaStore entry and returns the URI that is then opened for
                // writing.
                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                stream = resolver.openOutputStream(uri);
            } else {
                File outputFile = new File(filePath);
                if (!outputFile.exists()) {
                    outputFile.delete();
                }
                stream = new FileOutputStream(outputFile);
            }

            XmlSerializer serializer = Xml.newSerializer();
            // Serializing into memory means the stream receives nothing until the document is
            // complete. A failure during serialization therefore leaves no XML in the output.
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // The header declares UTF-8 and standalone="yes".
            serializer.startDocument("UTF-8", true);
            // Output order follows the calls: INFO_DATEN, then an ERKLAERUNG with art="L1" holding
            // SATZNR, ALLGEMEINE_DATEN, SONDERAUSGABEN, WERBUNGSKOSTEN,
            // AUSSERGEWOEHNLICHE_BELASTUNGEN and FREIBETRAGSBESCHEID.
            serializer.startTag(null, "ERKLAERUNGS_UEBERMITTLUNG");
            writeInfoData(serializer);
            serializer.startTag(null, "ERKLAERUNG");
            serializer.attribute(null, "art", "L1");
            writeGeneralData(serializer);
            writeSpecialExpenses(serializer);
            writeProfessionalExpenses(serializer);
            writeExceptionalBurdens(serializer);
            writeFreibetrag(serializer);
            serializer.endTag(null, "ERKLAERUNG");
            serializer.endTag(null, "ERKLAERUNGS_UEBERMITTLUNG");
            serializer.endDocument();
            // Flushing moves pending serializer output into the writer before its contents are
            // read. getBytes() with no charset uses the platform default.
            serializer.flush();
            stream.write(writer.toString().getBytes());
            stream.close();
        } catch (IllegalArgumentException | IllegalStateException | IOException ioE) {
            // Runs for IllegalArgumentException, IllegalStateException or IOException only. Other
            // exceptions leave the constructor.
            ioE.printStackTrace();
            record.setOutputPath(null); // no file: the report leaves it out
        }
    }

    /**
     * Checks every index, so a single tag can yield several elements. Each index adds one element
     * when its amount is above zero and its key is a substring of tagName. For example, for tag
     * "KZ158" with keys {"KZ158","KZ274"} and amounts {40, 15}, only index 0 matches, giving
     * <KZ158 type="kz">40.00</KZ158>.
     */
    private void writeKzIfPositive(XmlSerializer serializer, String tagName) throws IOException {
        for (int i = 0; i < kzAmounts.length; i++) {
            if (kzAmounts[i] > 0 && tagName.contains(kzKeys[i])) {
                serializer.startTag(null, tagName);
                serializer.attribute(null, "type", "kz");
                // Locale.US fixes the dot as the decimal separator, and %.2f always gives two
                // decimals, e.g. 7.5 becomes "7.50".
                serializer.text(String.format(Locale.US, "%.2f", kzAmounts[i]));
                serializer.endTag(null, tagName);
            }
        }
    }

    /**
     * Always writes the element, so zero or negative amounts are kept (0 becomes "0.00").
     * Attribute and number format match writeKzIfPositive.
     */
    private void writeAmount(XmlSerializer serializer, String tagName, double amount) throws IOException {
        serializer.startTag(null, tagName);
        serializer.attribute(null, "type", "kz");
        serializer.text(String.format(Locale.US, "%.2f", amount));
        serializer.endTag(null, tagName);
    }

    /**
     * The outer and ALLGEMEIN elements are always present, and stay empty if no listed amount is
     * positive and there is no victim card.
     */
    private void writeExceptionalBurdens(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
        serializer.startTag(null, "ALLGEMEIN");
        writeKzIfPositive(serializer, "KZ730");
        writeKzIfPositive(serializer, "KZ731");
        writeKzIfPositive(serializer, "KZ734");
        writeKzIfPositive(serializer, "KZ735");
        writeKzIfPositive(serializer, "KZ475");
        // Written only as "J"; when the flag is false, the element is absent.
        if (taxData.hasVictimCard()) {
            serializer.startTag(null, "OPFERAUS");
            serializer.text("J");
            serializer.endTag(null, "OPFERAUS");
        }
        serializer.endTag(null, "ALLGEMEIN");
        serializer.endTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
    }

    /**
     * The outer element is always written. INDFB "J" is added only when wantsExemptionNotice() is
     * false, opposite to how the other flags are tested, so a true result produces an empty
     * FREIBETRAGSBESCHEID.
     */
    private void writeFreibetrag(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "FREIBETRAGSBESCHEID");
        if (!taxData.wantsExemptionNotice()) {
            serializer.startTag(null, "INDFB");
            serializer.text("J");
            serializer.endTag(null, "INDFB");
        }
        serializer.endTag(null, "FREIBETRAGSBESCHEID");
    }

    private void writeGeneralData(XmlSerializer serializer) throws IOException {
        // SATZNR is a sibling placed just before ALLGEMEINE_DATEN, inside ERKLAERUNG.
        serializer.startTag(null, "SATZNR");
        serializer.text("1");
        serializer.endTag(null, "SATZNR");
        // Start Allgemeine Daten
        serializer.startTag(null, "ALLGEMEINE_DATEN");
        serializer.startTag(null, "ANBRINGEN");
        serializer.text("L1");
        serializer.endTag(null, "ANBRINGEN");
        serializer.startTag(null, "ZR");
        // ZR takes the record's year, whereas KUNDENINFO and PAKET_NR carry fixed text.
        serializer.text(String.valueOf(taxData.getYear()));
        serializer.endTag(null, "ZR");
        serializer.startTag(null, "FASTNR");
        // This tax number is also written as IDENTIFIKATIONSBEGRIFF in INFO_DATEN.
        serializer.text(taxData.getTaxNumber());
        serializer.endTag(null, "FASTNR");
        serializer.startTag(null, "KUNDENINFO");
        serializer.text("Arbeitnehmerveranlagung 2020");
        serializer.endTag(null, "KUNDENINFO");
        serializer.startTag(null, "ANZBEZ");
        serializer.text(String.valueOf(taxData.getPayerCount()));
        serializer.endTag(null, "ANZBEZ");
        // Each boolean below produces an element with text "J" only when true. A false value omits
        // the element rather than writing a negative.
        if (taxData.isSoleEarner()) {
            serializer.startTag(null, "AVAB");
            serializer.text("J");
            serializer.endTag(null, "AVAB");
        }
        if (taxData.isSingleParent()) {
            serializer.startTag(null, "AEAB");
            serializer.text("J");
            serializer.endTag(null, "AEAB");
        }
        // The child count is written once when either flag holds, even if both do. For example, a
        // single parent with 3 children gives <KINDFB>3</KINDFB>; if neither flag holds, there is
        // no count.
        if (taxData.isSingleParent() || taxData.isSoleEarner()) {
            serializer.startTag(null, "KINDFB");
            serializer.text(String.valueOf(taxData.getChildCount()));
            serializer.endTag(null, "KINDFB");
        }
        if (taxData.hasPartnerBurden()) {
            serializer.startTag(null, "AGBEL_P");
            serializer.text("J");
            serializer.endTag(null, "AGBEL_P");
        }
        if (taxData.isPensionShare()) {
            serializer.startTag(null, "ERH_PAB");
            serializer.text("J");
            serializer.endTag(null, "ERH_PAB");
        }
        if (taxData.isMultiChild()) {
            serializer.startTag(null, "MEHRKI");
            serializer.text("J");
            serializer.endTag(null, "MEHRKI");
        }
        // End Allgemeine Daten
        serializer.endTag(null, "ALLGEMEINE_DATEN");
    }

    private void writeInfoData(XmlSerializer serializer) throws IOException {
        // Allgemeine Informationen
        serializer.startTag(null, "INFO_DATEN");
        // The identifier is the tax number, with FASTNR given as its kind.
        serializer.startTag(null, "ART_IDENTIFIKATIONSBEGRIFF");
        serializer.text("FASTNR");
        serializer.endTag(null, "ART_IDENTIFIKATIONSBEGRIFF");
        serializer.startTag(null, "IDENTIFIKATIONSBEGRIFF");
        serializer.text(taxData.getTaxNumber());
        serializer.endTag(null, "IDENTIFIKATIONSBEGRIFF");
        serializer.startTag(null, "PAKET_NR");
        serializer.text("2020");
        serializer.endTag(null, "PAKET_NR");
        serializer.startTag(null, "DATUM_ERSTELLUNG");
        serializer.attribute(null, "type", "datum");
        // Date and time use the device clock and default time zone, each from a separate new
        // Date().
        serializer.text(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        serializer.endTag(null, "DATUM_ERSTELLUNG");
        serializer.startTag(null, "UHRZEIT_ERSTELLUNG");
        serializer.attribute(null, "type", "uhrzeit");
        serializer.text(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
        serializer.endTag(null, "UHRZEIT_ERSTELLUNG");
        // States one declaration, matching the single ERKLAERUNG written by the constructor.
        serializer.startTag(null, "ANZAHL_ERKLAERUNGEN");
        serializer.text("1");
        serializer.endTag(null, "ANZAHL_ERKLAERUNGEN");
        // End Allgemeine Informationen
        serializer.endTag(null, "INFO_DATEN");
    }

    /**
     * SONDERAUSGABEN is always written. Each field inside appears only for a positive amount under
     * a key contained in its tag name.
     */
    private void writeSpecialExpenses(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "SONDERAUSGABEN");
        writeKzIfPositive(serializer, "KZ455");
        writeKzIfPositive(serializer, "KZ456");
        writeKzIfPositive(serializer, "KZ280");
        writeKzIfPositive(serializer, "KZ460");
        serializer.endTag(null, "SONDERAUSGABEN");
    }

    private void writeProfessionalExpenses(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "WERBUNGSKOSTEN");
        // Commuter values use writeAmount, so for commuters they appear even at zero. Otherwise
        // both are left out, and KZ718 and KZ916 are never looked up in the key arrays.
        if (taxData.isCommuter()) {
            writeAmount(serializer, "KZ718", taxData.getCommuterAllowance());
            writeAmount(serializer, "KZ916", taxData.getCommuterEuro());
        }
        writeKzIfPositive(serializer, "KZ717");
        // Sits between KZ717 and KZ274, so when its amount is positive it is emitted at that
        // position.
        writeKzIfPositive(serializer, "KZ158");
        writeKzIfPositive(serializer, "KZ274");
        // BERUF is always written with the record's occupation text, separating the first fields
        // from the remaining ones.
        serializer.startTag(null, "BERUF");
        serializer.text(taxData.getOccupation());
        serializer.endTag(null, "BERUF");
        writeKzIfPositive(serializer, "KZ719");
        writeKzIfPositive(serializer, "KZ720");
        writeKzIfPositive(serializer, "KZ721");
        writeKzIfPositive(serializer, "KZ722");
        writeKzIfPositive(serializer, "KZ300");
        writeKzIfPositive(serializer, "KZ723");
        writeKzIfPositive(serializer, "KZ724");
        serializer.endTag(null, "WERBUNGSKOSTEN");
    }

}
