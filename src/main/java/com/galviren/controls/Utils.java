package com.galviren.controls;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.Log;

import com.beldero.beldero1.R;

/**
 * Text and message helpers shared by the screens.
 */
public class Utils {

    /**
     * The text with the typeface tf over [start, end). A range outside the text is logged under
     * the caller's name and the text comes back without the span.
     */
    public static Spannable spannabletext(String text, int start, int end, String fontFamily, Typeface tf, Class<?> caller) {
        Spannable spannable = new SpannableString(text);
        try {
            spannable.setSpan(new CustomTypefaceSpan(fontFamily, tf), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            Log.e(caller.getSimpleName(), "spannabletext: " + e.getMessage());
        }
        return spannable;
    }

    /**
     * Shows msg in a DialogInformation titled with the notice label; its OK button calls listener.
     */
    public static void showMessage(Activity activity, String msg, DialogInformation.DialogInformationListener listener) {
        DialogInformation dialog = new DialogInformation().newInstance();
        dialog.setTitulo(activity.getString(R.string.labelaviso));
        dialog.setContent(msg);
        dialog.setDialogInformationListener(listener);
        dialog.show(activity.getFragmentManager(), "info");
    }

    /**
     * A TypefaceSpan that draws with a given Typeface (TypefaceSpan(Typeface) needs API 28).
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface typeface;

        CustomTypefaceSpan(String family, Typeface typeface) {
            super(family);
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
