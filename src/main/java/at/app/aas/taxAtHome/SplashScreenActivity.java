/*
 * Shows a zooming splash view, then starts the main activity after a short delay that the user can
 * cut short. Before that, onCreate handles what the launch intent carries: push-message extras are
 * stored as a news item, shared plain text with enough fields becomes a receipt, and certain
 * article links set flags in shared preferences. The splash thread starts last, after all intent
 * handling.
 */
package at.app.aas.taxAtHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import db.TaxDatabase;
import app.tax.ExpenseEntry;
import app.tax.ReportItem;

public class SplashScreenActivity extends AppCompatActivity {
	/** Das dauert in ms **/
	private final int splashDelayMs = 400;
	private final int initialFlag = 1;
	/**
	 * Waits up to splashDelayMs on its own monitor. skipSplash ends the wait early through
	 * notifyAll on the same object, and an interrupt is ignored, so every path then opens
	 * MainActivity and finishes the splash.
	 */
	private final Thread splashThread = new Thread(){
		@Override
		public void run() {
			try {
				synchronized (this) {
					wait(splashDelayMs);
				}

			} catch (InterruptedException e) {
			}
			// create a new intent
			// starten
			startActivity(new Intent(splashActivity, MainActivity.class));
			finish();
		}
		
	};
	/**
	 * Used only inside run, which starts after onCreate, so this field is already set even though
	 * it is declared after the thread.
	 */
	final Activity splashActivity = this;
	/**
	 * Must hold the thread's monitor, the same object run waits on, or notifyAll throws
	 * IllegalMonitorStateException.
	 */
	private void wakeSplashThread(){
		synchronized(splashThread){
			splashThread.notifyAll();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_splash_screen);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// animation setting
		View splashLayout = findViewById(R.id.mySplashView);
		// Create the animation
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		splashLayout.startAnimation(animation);
		// Store a news message passed in the launch intent extras
		Intent intent = getIntent();
		// A push message arrives as extras; only a present Nachricht key counts as news.
		if(intent != null && intent.getExtras() != null) {
			TaxDatabase db = new TaxDatabase(getBaseContext());
			BaseBundle data = intent.getExtras();
			Log.i("FCM background",String.valueOf(data.get("Nachricht")));
			if (data.get("Nachricht") != null) {
				String info=String.valueOf(data.get("Nachricht"));
				StringBuilder text = new StringBuilder(info);
				// Numbered parts are appended with spaces until the first missing key. For
				// example, Nachricht A, Nachricht1 B, Nachricht2 C and no Nachricht3 give "A B C".
				int i = 1;
				String news = "Nachricht" + i;
				while (data.get(news) != null) {
					text.append(" ").append(data.get(news));
					i++;
					news = "Nachricht" + i;
				}
				int newsId = db.nextNewsId();
				// Missing extras fall back to defaults, and both description fields receive the
				// full joined text.
				String header = data.get("Titel") == null ? "Steuernachricht" : String.valueOf(data.get("Titel"));
				String description = text.toString();
				String descriptionShort = text.toString();
				String category = data.get("Kategorie") == null ? "Allgemein" : String.valueOf(data.get("Kategorie"));
				String company = data.get("Firma") == null ? getString(R.string.fuerw) : String.valueOf(data.get("Firma"));
				String link = data.get("Link") == null ? "" : String.valueOf(data.get("Link"));
				String linkName = data.get("Linkname") == null ? "" : String.valueOf(data.get("Linkname"));
				ReportItem item = new ReportItem(newsId, header, description, descriptionShort, category, company, link, linkName);

				db.insertNews(item);
				editor.putBoolean("gotNews", true);
				editor.apply();
				// finish does not end onCreate, so the checks below and the splash thread still
				// run.
				finish();

			}
		}
		if(intent != null) {
			String action = intent.getAction();
			String type = intent.getType();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("text/plain")) {
					TaxDatabase db = new TaxDatabase(getBaseContext());
					String dateDB;
					String label;
					String amount;
					String number;
					String category;
					String dateIn;
					int receiptId;
					SimpleDateFormat dateDBFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat transactionDateFormat = new SimpleDateFormat("dd.MM.yyyy");
					Date dateDBD = Calendar.getInstance().getTime();
					String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
					// Shared text is split on semicolons and needs at least five fields: a
					// yyyy-MM-dd date, a label, an amount, an unused field and a category.
					String[] elements = sharedText == null ? new String[0] : sharedText.split(";");
					double value = Double.NaN;
					if (elements.length > 4) {
						try {
							// The amount is stored as its absolute value, for example -12.5
							// becomes 12.5. A parse failure leaves NaN, so no receipt is made.
							value = Math.abs(Double.parseDouble(elements[2]));
						} catch (NumberFormatException e) {
							Log.w("Splash", "Shared text has no valid amount", e);
						}
					}
					// parseDouble also accepts NaN and Infinity text, so those values are rejected
					// here as well.
					if (elements.length > 4 && !Double.isNaN(value) && !Double.isInfinite(value)) {
						try {
							// If the date does not parse, dateDBD keeps the current time, so the
							// receipt is dated today.
							dateDBD = dateDBFormat.parse(elements[0]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Both date fields get the same dd.MM.yyyy text.
						dateDB = transactionDateFormat.format(Objects.requireNonNull(dateDBD));
						label = elements[1];
						amount = String.valueOf(value);
						number = "/KeinBeleg";
						category = elements[4];
						dateIn = transactionDateFormat.format(dateDBD);
						receiptId = db.nextReceiptId();
						ExpenseEntry receipt = new ExpenseEntry(receiptId, number, label, dateDB, category, Double.parseDouble(amount), 0, 0, true, dateIn);
						db.insertReceipt(receipt);
						Toast.makeText(this, "Neuen Beleg hinzugefügt!", Toast.LENGTH_LONG).show();
					}
				}
			}
			// handle Links auf Artikel
			if (intent.getData() != null) {
				// Article links store the trimmed link under Site and set showInfo. Two other
				// prefixes set showMaps or showFriends instead, and any other link sets nothing.
				// commit also writes the edits from the earlier apply.
				if (intent.getData().toString().startsWith("https://www.company-site.example/blog") || intent.getData().toString().startsWith("https://www.company-site.example/post")
						|| intent.getData().toString().startsWith("https://mirror-site.example/website/blog") ||
						intent.getData().toString().startsWith("https://mirror-site.example/website/post")) {
					editor.putString("Site", intent.getData().toString().trim());
					editor.apply();
					editor.putBoolean("showInfo", true);
					editor.commit();
					finish();
				} else if (intent.getData().toString().startsWith("https://www.company-site.example/tax-home-business")) {
					editor.putBoolean("showMaps", true);
					editor.commit();
					finish();
				} else if (intent.getData().toString().startsWith("https://www.company-site.example/steuer")) {
					editor.putBoolean("showFriends", true);
					editor.commit();
					finish();
				}
			}
		}
		// Start the thread that waits for the timeout
		splashThread.start();
	}
	public void skipSplash(View view) {
		wakeSplashThread();
	}
	
}
