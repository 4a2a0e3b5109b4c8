/*
 * Writes the record's values as a 2016 declaration XML document of type L1, all from the
 * constructor. The codes and amounts that TaxFormBuilder filled in beforehand are read once into
 * fields. The document is built in memory with an XmlSerializer, one section after another in a
 * fixed order. Its bytes are then written through MediaStore or straight to the file path,
 * depending on the Android version. Amount sections emit a code element only for slots whose
 * amount is positive and whose code name occurs in the requested tag.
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

class XmlExporter2016 {
  private final String[] kzNames;
  private final double[] kzAmounts;
  private final TaxRecord form;

  /**
   * Codes and amounts are read here, so computeAmounts must already have run on this record.
   */
  XmlExporter2016(TaxRecord form, Context context) {
    this.form = form;
    this.kzNames = form.getNumbers();
    this.kzAmounts = form.getAmounts();

    try {
      String output = form.getOutputPath();

      /* Get output stream (path) */
      OutputStream fos;

      // Keeps the text after the last slash, e.g. ".../TaxAtHome/form.xml" gives "form.xml"; with
      // no slash, lastIndexOf is -1 and the whole string is kept.
      String fileName = (output.substring(output.lastIndexOf("/") + 1));

      // From API 30 on, the file is created through MediaStore under Documents/TaxAtHome using
      // only the display name; older versions write to the full path directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome" + File.separator);
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
        fos = resolver.openOutputStream(uri);
      } else {
        File file = new File(output);
        if (!file.exists()) {
          file.delete();
        }
        fos = new FileOutputStream(file);
      }

      XmlSerializer serializer = Xml.newSerializer();
      // The whole document is built into a string first, so a serializer error is raised before
      // any bytes reach the output stream.
      StringWriter writer = new StringWriter();
      serializer.setOutput(writer);
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, "ERKLAERUNGS_UEBERMITTLUNG");
      writeInfoData(serializer);
      // ERKLAERUNG stays open across the section writers, which append their elements in the order
      // they are called.
      serializer.startTag(null, "ERKLAERUNG");
      serializer.attribute(null, "art", "L1");
      writeGeneralData(serializer);
      /* Write special expenses, advertising costs, etc. */
      writeSpecialExpenses(serializer);
      writeAdvertisingCosts(serializer);
      writeExtraordinaryBurdens(serializer);
      writeExemption(serializer);

      serializer.endTag(null, "ERKLAERUNG");
      serializer.endTag(null, "ERKLAERUNGS_UEBERMITTLUNG");
      serializer.endDocument();


      serializer.flush();
      fos.write(writer.toString().getBytes());
      fos.close();
    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
      e.printStackTrace();
      form.setOutputPath(null); // no file: the report leaves it out
    }
  }

  /**
   * Scans every slot instead of stopping at the first hit, so the tag is written once for each
   * matching slot. The match tests whether the slot's code is a substring of kz, and zero or
   * negative amounts are skipped.
   */
  private void writeNonZeroKz(XmlSerializer serializer, String kz) throws IOException {
    for (int i = 0; i < kzAmounts.length; i++) {
      if ((kzAmounts[i] > 0.0D) && (kz.contains(kzNames[i]))) {
        serializer.startTag(null, kz);
        serializer.attribute(null, "type", "kz");
        // Locale.US forces a dot as the decimal separator with two places, e.g. 12.5 becomes
        // "12.50".
        serializer.text(String.format(Locale.US, "%.2f", kzAmounts[i]));
        serializer.endTag(null, kz);
      }
    }
  }

  /**
   * Unlike writeNonZeroKz, this always writes the element, even for a value of zero.
   */
  private void writeKz(XmlSerializer serializer, String kz, double value)
      throws IOException {
    serializer.startTag(null, kz);
    serializer.attribute(null, "type", "kz");
    serializer.text(String.format(Locale.US, "%.2f", value));
    serializer.endTag(null, kz);
  }

  private void writeExtraordinaryBurdens(XmlSerializer serializer)
      throws IOException {
    serializer.startTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
    serializer.startTag(null, "ALLGEMEIN");
    writeNonZeroKz(serializer, "KZ730");
    writeNonZeroKz(serializer, "KZ731");
    writeNonZeroKz(serializer, "KZ734");
    writeNonZeroKz(serializer, "KZ735");

    writeNonZeroKz(serializer, "KZ475");
    // OPFERAUS with "J" is written only when the record has a victim card; otherwise the element
    // is left out.
    if (form.hasVictimCard()) {
      serializer.startTag(null, "OPFERAUS");
      serializer.text("J");
      serializer.endTag(null, "OPFERAUS");
    }
    serializer.endTag(null, "ALLGEMEIN");
    serializer.endTag(null, "AUSSERGEWOEHNLICHE_BELASTUNGEN");
  }

  private void writeExemption(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "FREIBETRAGSBESCHEID");
    // INDFB with "J" is written only when wantsExemptionNotice() returns false; the enclosing
    // FREIBETRAGSBESCHEID element is written either way, possibly empty.
    if (!form.wantsExemptionNotice()) {
      serializer.startTag(null, "INDFB");
      serializer.text("J");
      serializer.endTag(null, "INDFB");
    }
    serializer.endTag(null, "FREIBETRAGSBESCHEID");
  }

  private void writeGeneralData(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "SATZNR");
    serializer.text("1");
    serializer.endTag(null, "SATZNR");
    serializer.startTag(null, "ALLGEMEINE_DATEN");
    serializer.startTag(null, "ANBRINGEN");
    serializer.text("L1");
    serializer.endTag(null, "ANBRINGEN");
    serializer.startTag(null, "ZR");
    // ZR carries the record's year, while KUNDENINFO below is fixed text.
    serializer.text(String.valueOf(form.getYear()));
    serializer.endTag(null, "ZR");
    serializer.startTag(null, "FASTNR");
    serializer.text(form.getTaxNumber());
    serializer.endTag(null, "FASTNR");
    serializer.startTag(null, "KUNDENINFO");
    serializer.text("Arbeitnehmerveranlagung 2016");
    serializer.endTag(null, "KUNDENINFO");
    serializer.startTag(null, "ANZBEZ");
    serializer.text(String.valueOf(form.getPayerCount()));
    serializer.endTag(null, "ANZBEZ");
    if (form.isSoleEarner()) {
      serializer.startTag(null, "AVAB");
      serializer.text("J");
      serializer.endTag(null, "AVAB");
    }
    if (form.isSingleParent()) {
      serializer.startTag(null, "AEAB");
      serializer.text("J");
      serializer.endTag(null, "AEAB");
    }
    // KINDFB, the child count, appears when either of the two flags above is set.
    if ((form.isSingleParent()) || (form.isSoleEarner())) {
      serializer.startTag(null, "KINDFB");
      serializer.text(String.valueOf(form.getChildCount()));
      serializer.endTag(null, "KINDFB");
    }
    if (form.hasPartnerBurden()) {
      serializer.startTag(null, "AGBEL_P");
      serializer.text("J");
      serializer.endTag(null, "AGBEL_P");
    }
    if (form.isPensionShare()) {
      serializer.startTag(null, "ERH_PAB");
      serializer.text("J");
      serializer.endTag(null, "ERH_PAB");
    }
    if (form.isMultiChild()) {
      serializer.startTag(null, "MEHRKI");
      serializer.text("J");
      serializer.endTag(null, "MEHRKI");
    }
    serializer.endTag(null, "ALLGEMEINE_DATEN");
  }

  private void writeInfoData(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "INFO_DATEN");
    serializer.startTag(null, "ART_IDENTIFIKATIONSBEGRIFF");
    serializer.text("FASTNR");
    serializer.endTag(null, "ART_IDENTIFIKATIONSBEGRIFF");
    serializer.startTag(null, "IDENTIFIKATIONSBEGRIFF");
    serializer.text(form.getTaxNumber());
    serializer.endTag(null, "IDENTIFIKATIONSBEGRIFF");
    // PAKET_NR is fixed text, not taken from the record.
    serializer.startTag(null, "PAKET_NR");
    serializer.text("2016");
    serializer.endTag(null, "PAKET_NR");
    serializer.startTag(null, "DATUM_ERSTELLUNG");
    serializer.attribute(null, "type", "datum");
    // Date and time are formatted as yyyy-MM-dd and HH:mm:ss with Locale.US, so the digits stay
    // ASCII.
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

  private void writeSpecialExpenses(XmlSerializer serializer)
      throws IOException {
    serializer.startTag(null, "SONDERAUSGABEN");
    writeNonZeroKz(serializer, "KZ455");
    writeNonZeroKz(serializer, "KZ456");
    writeNonZeroKz(serializer, "KZ458");
    writeNonZeroKz(serializer, "KZ451");
    writeNonZeroKz(serializer, "KZ462");
    writeNonZeroKz(serializer, "KZ463");
    writeNonZeroKz(serializer, "KZ459");
    writeNonZeroKz(serializer, "KZ464");
    writeNonZeroKz(serializer, "KZ460");
    serializer.endTag(null, "SONDERAUSGABEN");
  }

  private void writeAdvertisingCosts(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "WERBUNGSKOSTEN");
    // The two commuter values go through writeKz, so they appear even when zero, but only for
    // commuters.
    if (form.isCommuter()) {
      writeKz(serializer, "KZ718", form.getCommuterAllowance());
      writeKz(serializer, "KZ916", form.getCommuterEuro());
    }
    writeNonZeroKz(serializer, "KZ717");
    writeNonZeroKz(serializer, "KZ274");
    // BERUF is written unconditionally, between the code elements, with the record's occupation
    // text.
    serializer.startTag(null, "BERUF");
    serializer.text(form.getOccupation());
    serializer.endTag(null, "BERUF");
    writeNonZeroKz(serializer, "KZ719");
    writeNonZeroKz(serializer, "KZ720");
    writeNonZeroKz(serializer, "KZ721");
    writeNonZeroKz(serializer, "KZ722");
    writeNonZeroKz(serializer, "KZ300");
    writeNonZeroKz(serializer, "KZ723");
    writeNonZeroKz(serializer, "KZ724");
    serializer.endTag(null, "WERBUNGSKOSTEN");
  }
}
