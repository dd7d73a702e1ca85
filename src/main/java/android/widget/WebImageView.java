/*
 * ImageView that shows an image fetched by URL through WebImageUtil. The XML attributes default,
 * loading and url, read without a namespace, name drawable resources in the app package and the
 * starting URL. While a URL loads, the loading drawable is shown with CENTER_INSIDE; receive then
 * restores the saved scale type and shows the result, or the default drawable when the result is
 * null. Results whose URL differs from the current one are dropped, so only the latest request can
 * change the image.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelritix.util.WebImageUtil;

/**
 * ImageView支持网络图片
 *
 * 设置FromXML,如: <br/>
 * &lt;android.widget.WebImageView <br/>
 * android:src="drawable/baby"<br/>
 * default="baby" /&gt;<br/>
 */
public class WebImageView extends ImageView implements WebImageUtil.ImageReceiveListener {

    private Drawable defDrawable, loading;
    private ScaleType scaleType;
    private String url;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String def = attrs.getAttributeValue(null, "default");
            if (def != null && !"".equals(def)) {
                defDrawable = context.getResources().getDrawable(context.getResources().getIdentifier(def, "drawable", context.getPackageName()));
            }
            String processing = attrs.getAttributeValue(null, "loading");
            if (processing != null && !"".equals(processing)) {
                loading = context.getResources().getDrawable(context.getResources().getIdentifier(processing, "drawable", context.getPackageName()));
            }
            setImageUrl(attrs.getAttributeValue(null, "url"));
        }

    }

    public WebImageView(Context context) {
        this(context, null);
    }

    public void receive(String url, Drawable result) {

        // Example: after setImageUrl(a) and then setImageUrl(b), a late result for a is ignored.
        if (url != null && url.equals(this.url)) {
            Drawable d = result == null ? defDrawable : result;
            super.setScaleType(scaleType);
            setImageDrawable(d);
        }
    }

    public String getImageUrl() {
        return url;
    }

    public void setImageUrl(String url) {
        this.url = url;
        if (url != null && !"".equals(url)) {
            // Saved only once, so a second call during loading does not record the forced
            // CENTER_INSIDE as the chosen scale type.
            if (scaleType == null)
                this.scaleType = getScaleType();
            super.setScaleType(ScaleType.CENTER_INSIDE);
            setImageDrawable(loading);
            WebImageUtil.vist(url, this);
        } else {
            // An empty or null URL shows the default drawable at once and starts no request.
            setImageDrawable(defDrawable);
        }
    }

    public Drawable getDefaultDrawable() {
        return defDrawable;
    }

    public void setDefaultDrawable(Drawable d) {
        defDrawable = d;
    }

    public Drawable getLoadingDrawable() {
        return loading;
    }

    public void setLoadingDrawable(Drawable d) {
        loading = d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An animated loading drawable is started from here whenever it is the drawable currently
        // displayed.
        if (loading != null && loading instanceof AnimationDrawable && loading.equals(getDrawable())) {
            ((AnimationDrawable) loading).start();
        }
    }

    @Override
    public void setScaleType(ScaleType st) {
        // Records the requested type so receive can restore it after loading; setImageUrl calls
        // super.setScaleType directly so that this saved value is not overwritten.
        scaleType = st;
        super.setScaleType(st);
    }

}
