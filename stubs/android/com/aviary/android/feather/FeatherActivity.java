/*
 * Stand-in for Aviary's photo editor (FeatherActivity), whose library can't be had: it edits nothing,
 * copies the image it is given (intent data) to its "output" uri and returns RESULT_OK with that uri
 * as data and the "captionextra" it got, as the editor does when the user saves.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra("output");
        try {
            Files.copy(Paths.get(intent.getData().getPath()), Paths.get(output.getPath()),
                    StandardCopyOption.REPLACE_EXISTING);
            Intent result = new Intent();
            result.setData(output);
            result.putExtra("captionextra", intent.getStringExtra("captionextra"));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Log.e(getClass().getName(), "copy", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
