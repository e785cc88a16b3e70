/*
 * Reads a text asset, parses it as JSON into the runtime class of a sample instance, and passes
 * the result to a FinishReadFile callback. All the work runs inside the constructor, so the
 * callback fires synchronously on the calling thread before the constructor returns.
 */
package com.valdedex.masjidku.readtxt;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadTxtFile<T> {
    Context context;
    FinishReadFile finishReadFile;
    String fileName;
    T t;

    /**
     * The t argument is used only for its runtime class, so it must be non-null.
     */
    public ReadTxtFile(Context context, String fileName, FinishReadFile finishReadKota, T t) {
        this.finishReadFile = finishReadKota;
        this.context = context;
        this.t = t;
        this.fileName = fileName;
        getDataFromAssets();
    }

    private void getDataFromAssets() {
        try {
            // If the asset cannot be opened, the callback is never called.
            InputStream inputStream = context.getAssets().open(fileName);
            String result = convertStreamToString(inputStream);
            Gson gson = new GsonBuilder().create();
            // The callback gets a plain Object, which callers must cast to the sample's class.
            finishReadFile.onFinishReadFile(gson.fromJson(result, t.getClass()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline, so the text always ends with one.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
