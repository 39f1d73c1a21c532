/*
 * Feeds a ListView from a list of PromotionItem, one row per item with an icon, a title and a
 * description. Rows are recycled: a new row is inflated only when the list supplies no old view,
 * and a ViewHolder kept in the view's tag holds that row's child views. The icon comes from a
 * drawable named by the item when the app has one. Otherwise the image loader fetches the item's
 * icon URL into a cache directory named after the app's package.
 */
package com.norriro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriro.res.ResourceIds;
import com.sisfun.util.image.ImageCacheLoader;

import java.io.IOException;
import java.util.ArrayList;

public class PromotionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's own list object, so changes to that list are seen by getCount and
     * getView.
     */
    private ArrayList<PromotionItem> items;
    private LayoutInflater inflater;
    private ImageCacheLoader imageLoader;

    public PromotionAdapter(Context context, ArrayList<PromotionItem> promotions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = promotions;
        // The cache path is built from the package name; for a package com.example.app it is
        // /sdcard/com.example.app/img/.
        this.imageLoader = ImageCacheLoader.getInstance("/sdcard/" + context.getPackageName() + "/img/");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getPromotion(i);
    }

    public PromotionItem getPromotion(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to reuse; otherwise the holder stored on the old row
        // is taken back instead of searching for its views again.
        if (view == null) {
            view = inflater.inflate(ResourceIds.LayoutRes.item_promotion_list, viewGroup, false);
            holder = new ViewHolder();
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PromotionItem item = getPromotion(position);

        holder.title.setText(item.title);
        holder.description.setText(item.description);

        // use a bundled drawable if present, otherwise load the icon from its URL
        int iconId = context.getResources().getIdentifier(item.iconResName, "drawable", context.getPackageName());
        if (iconId != 0) {
            holder.icon.setImageResource(iconId);
        }
        else {
            holder.icon.setTag(item.icon);
            // A failed load is only printed, and the row is still returned with its title and
            // description set.
            try {
                imageLoader.loadImage(context, item.icon, holder.icon);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return view;
    }



    /**
     * Holds one row's three child views so each bind reuses them.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;

        public void bindViews(View view) {
            icon = (ImageView) view.findViewById(ResourceIds.IdRes.iv_icon);
            title = (TextView) view.findViewById(ResourceIds.IdRes.tv_title);
            description = (TextView) view.findViewById(ResourceIds.IdRes.tv_description);
        }
    }
}
