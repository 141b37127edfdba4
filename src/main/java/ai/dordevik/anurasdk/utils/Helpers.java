package ai.dordevik.anurasdk.utils;

import ai.dordevik.anurasdk.output.format.MessageUtils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for clamping, byte concatenation, files in the app's private files directory,
 * HTTP status text and the QAS score.
 */
public class Helpers {

    private static final String TAG = Helpers.class.getSimpleName();

    /**
     * @param values The value to check for boundaries
     * @param minVal The minimum allowable value
     * @param maxVal The maximum allowable value
     * @return The bounded value
     */
    public static double clampValue(double values, double minVal, double maxVal) {
        // Below minVal returns minVal, above maxVal returns maxVal. If minVal > maxVal the result
        // is always maxVal.
        return Math.min(Math.max(values, minVal), maxVal);
    }

    /**
     * @param src1 The first array to concatenate
     * @param src2 The second array to concatenate
     * @return The concatenated byte array
     */
    public static byte[] concat(byte[] src1, byte[] src2) {
        int src1Len = src1.length;
        int src2Len = src2.length;
        // Result is src1 followed by src2. Either may be empty, but a null array throws
        // NullPointerException.
        byte[] result = new byte[src1Len + src2Len];
        System.arraycopy(src1, 0, result, 0, src1Len);
        System.arraycopy(src2, 0, result, src1Len, src2Len);
        return result;
    }

    /**
     * @param context  The application context
     * @param fileName The name of the file
     * @return Returns a boolean of result of operation.
     */
    public static boolean deleteFile(Context context, String fileName) {
        // Path is filesDir + separator + fileName, with fileName used as given. Returns false if
        // the file is absent or cannot be deleted.
        String filePath = MessageUtils.appendBoth(new StringBuilder().append(context.getFilesDir().getAbsolutePath()),
                File.separator, fileName);
        File fDelete = new File(filePath);
        return fDelete.delete();
    }

    /**
     * @param context  The application context
     * @param fileName The name of the file
     * @return Returns a string of the contents of the file specified.
     */
    public static String readStringFromFile(Context context, String fileName) {
        StringBuilder fileData = new StringBuilder();
        String filePath = MessageUtils.appendBoth(new StringBuilder().append(context.getFilesDir().getAbsolutePath()),
                File.separator, fileName);
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int tempNum;
            // read returns -1 at end of file, and only the first tempNum bytes of each chunk are
            // valid.
            while ((tempNum = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, tempNum);
            }
            // Bytes are decoded with the platform default charset, the same one writeStringToFile
            // encodes with.
            fileData = new StringBuilder(byteArrayOutputStream.toString());
            fileInputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            AnuLogUtil.e(TAG, "Failed on writing to file: " + fileName + " " + e.getMessage());
        }
        // On any IOException, including a missing file, this returns an empty string instead of
        // throwing.
        return fileData.toString();
    }

    /**
     * @param context   The application context
     * @param imageName The name of the image file
     * @param imageData The base64 string of the image
     * @return The file path of the image
     */
    public static String saveImageStream(Context context, String imageName, String imageData) {
        String filePath = MessageUtils.appendBoth(new StringBuilder().append(context.getFilesDir().getAbsolutePath()),
                File.separator, imageName);
        // Decoding happens before the file is opened. Malformed base64 throws
        // IllegalArgumentException, which is not caught here.
        byte[] decodedString = Base64.decode(imageData, Base64.NO_WRAP);
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            fileOutputStream.write(decodedString, 0, decodedString.length);
        } catch (IOException e) {
            AnuLogUtil.e(TAG, "Failed on writing to file: " + imageName + " " + e.getMessage());
        }
        // The path is returned even when writing failed, so it does not prove the file exists.
        return filePath;
    }


    /**
     * @param context  The application context
     * @param fileName Name of the file to write to
     * @param data     Data to write to the file
     */
    public static void writeStringToFile(Context context, String fileName, String data) {
        String filePath = MessageUtils.appendBoth(new StringBuilder().append(context.getFilesDir().getAbsolutePath()),
                File.separator, fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            // getBytes uses the platform default charset, matching the decoding in
            // readStringFromFile.
            fileOutputStream.write(data.getBytes());
        } catch (IOException e) {
            AnuLogUtil.e(TAG, "Failed on writing to file: " + fileName + " " + e.getMessage());
        }
    }

    /**
     * @param httpCode The HTTP Status Code of the message
     * @return The description for the code
     */
    public static String HttpCodeToDescription(int httpCode) {
        // Only the listed codes are known. Any other code, including other 2xx values, maps to
        // "Unknown".
        switch (httpCode) {
            case 200:
                return "The request was successful";
            case 201:
                return "The request was successful and a resource was created";
            case 204:
                return "The request was successful but there is no representation to return (i.e. the response is empty)";
            case 400:
                return "The request could not be understood or was missing required parameters";
            case 401:
                return "Authentication failed or user doesn't have permissions for requested " +
                        "operation";
            case 403:
                return "Access denied";
            case 404:
                return "Resource was not found";
            case 405:
                return "Requested method is not supported for resource";
            default:
                return "Unknown";
        }
    }

    /**
     * @param httpCode The HTTP Status Code of the message
     * @return The title for the code
     */
    public static String HttpCodeToTitle(int httpCode) {
        switch (httpCode) {
            case 200:
                return "OK";
            case 201:
                return "Created";
            case 204:
                return "No Content";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            default:
                return "Unknown";
        }
    }

    /**
     * Scales value * confidence linearly onto 0..5 between lower and higher, clamped at both ends.
     * Example: lower 0.2, higher 0.8, value 0.9, confidence 0.5 gives 0.45, then 5 * 0.25 / 0.6 ≈
     * 2.08.
     */
    public static float calculateQAS(float lower, float higher, float value, float confidence) {
        float valToBeCalculated = value * confidence;

        if (valToBeCalculated <= lower) {
            return 0.0f;
        } else if (valToBeCalculated >= higher) {
            return 5.0f;
        } else {
            // Reached only when lower < product < higher, so higher - lower is positive here.
            return (5.0f * (valToBeCalculated - lower)) / (higher - lower);
        }
    }
}
