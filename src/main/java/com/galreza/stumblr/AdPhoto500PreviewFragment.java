/*
 * Fragment that shows a single promotional image. Tapping the image opens a store listing address
 * through an ACTION_VIEW intent, which the system routes to whatever app handles it.
 */
package com.galreza.stumblr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdPhoto500PreviewFragment extends BasicFragment implements View.OnClickListener {

    private View mContentView;
    private ImageView preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied here;
        // the framework attaches the returned view itself.
        mContentView = inflater.inflate(R.layout.brilliance_adpreviewfragment, null);

        preview = (ImageView) mContentView.findViewById(R.id.preview);
        preview.setOnClickListener(this);

        return mContentView;
    }

    @Override
    public void onClick(View v) {
        // Only the preview image reacts, even if this listener is set on other views.
        if (v == preview) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.galroto.tablet");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
