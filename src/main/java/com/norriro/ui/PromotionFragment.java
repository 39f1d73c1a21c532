/*
 * Shows the promotion list in a fragment. onCreateView inflates the screen, sets the list's click
 * listener and starts a PromotionLoadTask. The task's result becomes both the adapter's data and
 * the promotions field, so a click position indexes the same items that are shown. A click tries
 * to open the named activity of the promoted package and, if that fails, starts the intent
 * IntentHelper returns for that package.
 */
package com.norriro.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norriro.res.ResourceIds;
import com.sisfun.util.intent.IntentHelper;

import java.util.ArrayList;

public class PromotionFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Starts empty and is replaced by the loaded list once the task finishes.
     */
    private ArrayList<PromotionItem> promotions = new ArrayList<PromotionItem>();
    private ListView listView;

    private View headerBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.LayoutRes.activity_promotion, null);

        headerBar = root.findViewById(ResourceIds.IdRes.ll_header_bar);

        listView = (ListView) root.findViewById(ResourceIds.IdRes.lv_promotion);
        listView.setOnItemClickListener(this);

        loadPromotions();

        return root;
    }

    /**
     * Depends on headerBar, which is set only in onCreateView, so it must be called after the view
     * is created.
     */
    protected void hideHeader() {
        headerBar.setVisibility(View.GONE);
    }

    private void loadPromotions() {
        PromotionLoadTask promotionLoad = new PromotionLoadTask() {
            @Override
            protected void onPostExecute(Object result) {
                // The raw AsyncTask hands over an Object, so the result is cast back to the
                // promotion list.
                showPromotions((ArrayList<PromotionItem>) result);
            }

            protected void showPromotions(ArrayList<PromotionItem> promos) {
                super.onPostExecute(promos);
                // If the fragment has lost its activity before loading finished, the result is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                promotions = promos;

                PromotionAdapter adapter = new PromotionAdapter(getActivity(), promos);
                listView.setAdapter(adapter);
            }
        };
        // Passing a Context array makes the task's Object varargs be that same Context[], which is
        // what the cast in doInBackground requires.
        promotionLoad.execute(new Context[]{getActivity()});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes promotions, the same list object the adapter was given.
        PromotionItem item = promotions.get(position);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(item.packageName, item.className));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // When the named activity cannot be started, the package intent is tried instead;
                // if that also throws, the error is only printed and the click does nothing.
                startActivity(IntentHelper.getPackageIntent(intent.getComponent().getPackageName()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
