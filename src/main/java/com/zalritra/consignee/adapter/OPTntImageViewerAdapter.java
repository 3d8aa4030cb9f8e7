package com.zalritra.consignee.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalritra.consignee.R;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.shipment.OPSkuPhotoItem;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Pager over SKU photos. Each page shows one item, using its local file path if that is non-empty
 * and otherwise its remote URL.
 */
public class OPTntImageViewerAdapter extends PagerAdapter {

    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/consignee/photo/sku/";
    private Context context;
    private List<OPSkuPhotoItem> images;
    private LayoutInflater inflater;
    // one loader for the pages' server photos, built at the first one; shutdown() ends it
    private Picasso picasso;
    public static final String TAG = "OPTntImageViewerAdapter";

    public OPTntImageViewerAdapter(Context context, List<OPSkuPhotoItem> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem: IKT-Res-Id: " + images.get(position).getResImage());
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        PhotoView myImage = view.findViewById(R.id.photo_view);

        // A non-empty local path wins over the URL. If both are null or empty, the page keeps an
        // empty PhotoView with no placeholder.
        if (images.get(position).getPath() != null && !images.get(position).getPath().equals("")) {
            String path = images.get(position).getPath();
            Picasso.get()
                    .load(new File (path))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(myImage);

        } else if (images.get(position).getUrl() != null && !images.get(position).getUrl().equals("")) {
            if (picasso == null) {
                //token load
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain ->
                                chain.proceed(chain.request().newBuilder()
                                        .addHeader("x-openport-token", OPUserInfo.getUserLoginInfo(context).getToken())
                                        .addHeader("photoId", chain.request().url().fragment())
                                        .build())
                        ).build();
                // A separate Picasso instance carries the auth headers only for these requests,
                // leaving the shared Picasso.get() untouched. The interceptor reads the token on
                // each request, and photoId from the url's fragment (which is not sent), where
                // each page puts its own, so each photo has its own cache key too.
                picasso = new Picasso.Builder(context)
                        .downloader(new OkHttp3Downloader(client))
                        .build();
            }
            picasso.load(images.get(position).getUrl() + "#" + images.get(position).getPhotoId())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(myImage);

        }

        // The inflated view itself is the page key returned to the pager. Both destroyItem and
        // isViewFromObject rely on that.
        container.addView(view, 0);
        return view;
    }

    /** Ends the loader of the server photos; the pager's owner calls it once it is destroyed. */
    public void shutdown() {
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Matches only when the view is the one instantiateItem returned for the page.
        return view.equals(o);
    }
}
