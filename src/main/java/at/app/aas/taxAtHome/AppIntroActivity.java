/*
 * Shows a seven-page swipeable introduction. A ViewPager backed by IntroPagerAdapter creates one
 * IntroSlideFragment per page, and each fragment fills its headline, text and image from resources
 * chosen by its 1-based section number. A row of seven dot images marks the selected page. The
 * next button advances the pager and reads "finish" on the last page, while a page transformer
 * fades and shifts slides during swipes. When the default shared preferences lack a "setLocal"
 * key, the device country is stored as "DE" or "AT", and that value chooses the image variant of
 * the seventh slide.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import at.app.aas.taxAtHome.modules.LockableViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Simple Activity that shows the Intro to the user.
 */
public class AppIntroActivity extends androidx.appcompat.app.AppCompatActivity {
    private IntroPagerAdapter pagerAdapter;
    private LockableViewPager pager;
    SharedPreferences prefs;
    private List<ImageView> dots;


    /**
     * Takes the first entry of the resource configuration's locale list, which is the locale the
     * resources are currently resolved for.
     */
    private Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.getLocales().get(0);
    }

    public static class IntroSlideFragment extends Fragment {
        /**
         * This field is static, so every slide reads the language given to the most recent
         * newInstance call rather than a value stored per fragment.
         */
        private static String currentLanguage = "AT";

        /**
         * The section number goes into the arguments bundle, which the framework restores when it
         * recreates the fragment.
         */
        public static IntroSlideFragment newInstance(int sectionNumber, String language) {
            IntroSlideFragment introSlideFragment = new IntroSlideFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            IntroSlideFragment.currentLanguage = language;
            introSlideFragment.setArguments(args);
            return introSlideFragment;
        }

        public IntroSlideFragment() {

        }


        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_intro, container, false);

            // Converts the 1-based section number to a 0-based index into both string arrays. For
            // example, the page at pager position 2 is section 3 and reads index 2, so each array
            // needs at least seven entries.
            int index = requireArguments().getInt("section_number") - 1;

            TextView textView = rootView.findViewById(R.id.section_label);
            textView.setText(getResources().getStringArray(R.array.intro_headlines)[index]);

            TextView contentText = rootView.findViewById(R.id.section_text);
            contentText.setText(getResources().getStringArray(R.array.intro_texts)[index]);

            ImageView imageView = rootView.findViewById(R.id.image_section);

            // Chooses the image by section number. Values outside 1 to 7 keep whatever image the
            // layout defines.
            switch (getArguments().getInt("section_number")) {
                case 1:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_welcome_cats_thqn));
                    break;
                case 2:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_warning_cyit));
                    break;
                case 3:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_delivery_address));
                    break;
                case 4:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_celebration_b9z7));
                    break;
                case 5:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_true_friends_fx20));
                    break;
                case 6:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_thank_you_lj8u));
                    break;
                case 7:
                    // Only the seventh slide depends on the language: "AT" gets one picture and
                    // any other stored value gets the other.
                    if (currentLanguage.equals("AT")) {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_thank_you_884k));
                    } else {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.undraw_thank_you_2w6r));
                    }
                    break;
                default:
                    break;

            }

            return rootView;
        }

    }

    public static class IntroPagerAdapter extends FragmentPagerAdapter {

        /**
         * Starts as "AT" until setLanguage runs. getItem reads it each time it creates a page
         * fragment.
         */
        private String  language = "AT";

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return IntroSlideFragment.newInstance(position + 1, language );
        }

        @Override
        public int getCount () {

            // The page count is fixed at seven, and addDots and selectDot also loop exactly seven
            // times, so all three must change together.
            return 7;
        }

        public void setLanguage(String  language) {
            this.language = language;
        }

    }
    /**
     * Here position is the page's offset from the centre: 0 is centred, -1 is one page to the left
     * and 1 is one page to the right. Alpha falls linearly to 0.5 at ±1, and the image moves
     * against the swipe by half the page width per page. For example, at 0.5 on a 1000 px page,
     * alpha is 0.75 and the image moves by -250 px. Pages beyond 1 are left unchanged.
     */
    private static void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        View imageView =  page.findViewById(R.id.image_section);

        if (position < 0) {
            page.setAlpha(1 + 0.5f * position);
            imageView.setTranslationX(-position * (pageWidth / 2f));
        } else if (position <= 1) {
            page.setAlpha(1 - 0.5f * position);
            imageView.setTranslationX(-position * (pageWidth / 2f));
        }
    }

    /**
     * Moves one page forward without smooth scrolling. On the last index (count - 1, which is 6)
     * it calls finish.
     */
    private void onNextClicked(View view) {

        if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
            finish();
        }

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
    }

    /**
     * Creates the seven dot views and keeps them in dots. It must run before any selectDot call,
     * because selectDot indexes that list, and it ends by highlighting page 0.
     */
    public void addDots() {
        dots = new ArrayList<>();
        LinearLayout dotholder = findViewById(R.id.dotholder);

        for (int i = 0; i < 7; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.nonactive_dot));
            // Dot size comes from dimension resources and is converted to whole pixels by
            // truncation.
            int dotWidth = (int) this.getResources().getDimension(R.dimen.imgdot_width);
            int dotHeight = (int) this.getResources().getDimension(R.dimen.imgdot_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            dotholder.addView(dot, params);
            dots.add(dot);
        }
        selectDot(0);
    }

    public void selectDot(int position) {
        Resources res = getResources();
        for(int i = 0; i < 7; i++) {
            // Gives only the dot at position the active drawable. A position outside 0 to 6 leaves
            // every dot inactive.
            int drawableId = (i == position) ? (R.drawable.active_dot): (R.drawable.nonactive_dot);
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.intro_pager);
        pager.setAdapter(pagerAdapter);
        addDots();

        Button nextButton = findViewById(R.id.next_button);
        nextButton.setText(R.string.next);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item to switch the label: the last page shows finish
                // and every other page shows next.
                if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    nextButton.setText(R.string.finish);
                } else {
                    nextButton.setText(R.string.next);
                }

                selectDot(position);
            }
        });

        // Passing true reverses the drawing order of pages while the transformer runs.
        pager.setPageTransformer(true, AppIntroActivity::transformPage);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = getLocale(this).getCountry();

        // Runs only until the "setLocal" marker exists. Country "DE" is stored as is and every
        // other country is stored as "AT". Later starts keep whatever "locale" value is saved.
        if (!prefs.contains("setLocal")) {
            SharedPreferences.Editor editor = prefs.edit();
            if(locale.equals("DE")) {
                editor.putString("locale", locale);
            } else {
                editor.putString("locale", "AT");
            }

            editor.apply();
            editor.putString("setLocal", "isSet");
            editor.apply();
        }

        // Falls back to "AT" if no locale has been saved.
        String language = prefs.getString("locale", "AT");
        pagerAdapter.setLanguage(language);
        nextButton.setOnClickListener(this::onNextClicked);

        // report the intro result code to the caller.
        this.setResult(27);

    }


}
