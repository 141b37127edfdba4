package materialdesign.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypeFaceUtil {

    /**
     * Replaces a static default Typeface field of the given name with a font loaded from the assets.
     *
     * @param context The context to get the assets from.
     * @param defaultFontNameToOverride The name of the default font to override.
     * @param customFontFileNameInAssets The custom font file to be applied.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            // The field is static, so set() takes a null target.
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);

        } catch (Exception e) {
            // Any failure, such as a missing asset or unknown field name, is only printed and
            // leaves the existing typeface in place.
            e.printStackTrace();
        }
    }
}
