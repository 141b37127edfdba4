/*
 * Shows an intro pager before login, in a language chosen earlier and stored in preferences.
 * onCreate applies that language to the default locale and to the resources before inflating the
 * layout, so the layout and page strings resolve in it. It then binds the pager and gives it an
 * adapter. Data.getIntroWebActivada() decides whether there is one page or three. The adapter
 * hands this activity to each page as its click listener, so onClick routes the page buttons to
 * login, web registration or the registration screen.
 */
package com.beldero.beldero1.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.fragments.SliderIntroButtonFragment;
import com.galviren.library.log.LogManager.Logger;
import com.galviren.library.resource.GeneralConfiguration.Data;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.KeyTranslateManager;

import java.util.Locale;

public class SliderActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * This is the name of the private SharedPreferences file that holds the "idioma" key;
     * SoporteActivity opens the same file name.
     */
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
    SharedPreferences sharedPref;
    SettingApp settings;
    public SliderActivity.MyPagerAdapter myPagerAdapter;
    @BindView(R.id.viewPager) ViewPager pager;
    String idioma;
    /**
     * Filled by displayGpsStatus() in onCreate: true when the GPS provider is enabled.
     */
    private Boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SettingApp();
        sharedPref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
        // An empty default means no language has been stored.
        idioma = sharedPref.getString("idioma", "");
        Locale locale;
        // A stored code becomes a language-only locale: for example, "es" gives new Locale("es")
        // with no country.
        if (!idioma.equals("")) {
            locale = new Locale(idioma);
        } else {
            // With nothing stored, the locale already in the activity's resource configuration is
            // kept.
            locale = getResources().getConfiguration().locale;
        }
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // The JVM default locale is changed too, so later Locale-dependent formatting follows the
        // same language.
        Locale.setDefault(locale);
        // API 24 and later use setLocale; older versions write the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // On API 24 and later, both the application's resources and the activity's own resources
        // are updated; older versions update only the application's resources. This must happen
        // before setContentView so that inflated strings use the chosen locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getApplicationContext().createConfigurationContext(config);
            resources.updateConfiguration(config, dm);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            resources.updateConfiguration(config, dm);
        }
        setContentView(R.layout.slideractivity);
        // Binding comes after setContentView, because the pager is looked up in the window's decor
        // view.
        ButterKnife.bind(this);
        // The offscreen limit follows the page count. With three pages, a limit of 3 keeps every
        // page alive once it has been created.
        if (Data.getIntroWebActivada()) {
            pager.setOffscreenPageLimit(1);
        } else {
            pager.setOffscreenPageLimit(3);
        }
        // The activity is passed as the click listener; the adapter forwards it to every page it
        // creates.
        myPagerAdapter = new SliderActivity.MyPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(myPagerAdapter);

        Logger.sendLogScreen("Slider");
        flag = displayGpsStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The id of the clicked view picks the route; other ids do nothing.
        switch (view.getId()) {
            case R.id.loginSlider:
                iniciarApp();
                break;
            case R.id.registroSlider:
                // In web intro mode, registration opens the web URL. Otherwise, if
                // Data.getLoginenBotonRegistro() is set, it goes to login like the login button,
                // and if not, it opens RegistroActivity.
                if (Data.getIntroWebActivada()) {
                    irWebRegistro();
                } else {
                    if (Data.getLoginenBotonRegistro()){
                        iniciarApp();
                    } else {
                        irRegistro();
                    }
                }
                break;
        }
    }
    /**
     * Asks the user to turn location on. The positive button opens the system location settings,
     * and the negative button only closes the dialog. setCancelable(false) stops back or an
     * outside tap from dismissing it.
     */
    protected void alertbox() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.gpsContentDialog)).setCancelable(false).setTitle(getResources().getString(R.string.gpsStatusDialog))
                    .setPositiveButton(getResources().getString(R.string.gpsButtonOn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    final Intent myIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(myIntent);
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.gpsContentDialog),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads from secure settings whether the GPS location provider is enabled, and returns that
     * value boxed as a Boolean.
     */
    private Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure
                .isLocationProviderEnabled(contentResolver,
                        LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the web activation URL in whatever app handles ACTION_VIEW. This activity is not
     * finished, so back returns to the intro.
     */
    private void irWebRegistro() {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Data.getActivacionWebUrl())));
    }

    /**
     * finish() removes the slider from the back stack, so back from registration does not return
     * to the intro.
     */
    private void irRegistro() {
        startActivity(new Intent(SliderActivity.this, RegistroActivity.class));
        finish();
    }

    private void iniciarApp() {
        Intent i = new Intent(this, LoginPacienteActivity.class);
        // With CLEAR_TOP, if a LoginPacienteActivity is already in the task, the activities above
        // it are removed and that instance is reused.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    /**
     * These string fields are read once, when the adapter is built in onCreate, which happens
     * after the locale change, so they come out in the chosen language.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        String from_any_place = getResources().getString(R.string.intro1_any_place);
        String intro1 = getResources().getString(R.string.intro1);
        String intro2 = KeyTranslateManager.getMessageWithTermino("intro2");
        String free = getResources().getString(R.string.intro4_free);
        /**
         * The intro4 template is formatted with the intro4_free string as its single argument.
         */
        String intro4 = String.format(getResources().getString(R.string.intro4),free);
        private View.OnClickListener mOnClickListener;
        public MyPagerAdapter(FragmentManager fm, View.OnClickListener onClickListener) {
            super(fm);
            mOnClickListener = onClickListener;
        }
        @Override
        public int getCount() {
            if(Data.getIntroWebActivada()){
                return 1;
            }else{
                return 3;
            }
        }
        @Override
        public Fragment getItem(int pos) {
            // When the registration button leads to login, the field is overwritten with
            // intro4_login, so the formatted intro4 text is gone for the rest of the adapter's
            // life.
            if (Data.getLoginenBotonRegistro()) {
                intro4 = getResources().getString(R.string.intro4_login);
            }
            switch (pos) {
                case 0: {
                    // In web intro mode, the single page reads intro1 again and passes true as the
                    // fourth argument, the same value the last page gets.
                    if(Data.getIntroWebActivada()){
                        String intro1_aux = getResources().getString(R.string.intro1);
                        return SliderIntroButtonFragment.newInstance(getApplicationContext(), "intro1", intro1_aux,true,mOnClickListener);
                    }else{
                        return SliderIntroButtonFragment.newInstance(getApplicationContext(), "intro1", intro1,false,mOnClickListener);
                    }

                }
                case 1: {
                    return SliderIntroButtonFragment.newInstance(getApplicationContext(), "intro2", intro2,false,mOnClickListener);
                }
                case 2: {
                    // The third page uses the key "intro3" but shows the intro4 text.
                    return SliderIntroButtonFragment.newInstance(getApplicationContext(), "intro3", intro4,true, mOnClickListener);
                }
            }
            // Only positions outside the cases reach this line, and getCount never reports such
            // positions.
            return null;
        }
    }
}
