/*
 * Creates Fresco drawee views in code, setting the layout params, scale type and placeholder that
 * would otherwise come from XML.
 */
package com.lormevio.utils;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.fundgz.R;

/**
 * Image views built in code.
 */
public class ImageUtils {

    /** A full-size view loading the image at url, cropped to fill, grey until it arrives. */
    public static SimpleDraweeView createDraweeView(Context context, String url) {
        SimpleDraweeView view = new SimpleDraweeView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // The image and the placeholder are both center-cropped, so neither is stretched when the
        // view's shape differs.
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        hierarchy.setPlaceholderImage(R.drawable.default_around_service2, ScalingUtils.ScaleType.CENTER_CROP);
        // When StringUtils.isEmpty is true for url, no URI is set and only the placeholder shows.
        if (!StringUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
        return view;
    }
}
