/*
 * Maps layout resources to generated data binding classes, and covers only the episode_detail_page
 * layout. The static layoutIds table turns a layout resource id into a local index. getDataBinder
 * uses that index together with the root view's tag to build the binding, and getLayoutId turns a
 * tag back into the layout id. collectDependencies also hands the framework the library's base
 * adapters mapper.
 */
package com.obrivia.communityconnect;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import binding.EpisodeDetailPageBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key. Local indexes therefore start at 1, and 0
     * means the layout is not handled here.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.episode_detail_page, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    // The tag must equal this exact string. Any other tag on this layout throws
                    // instead of returning null.
                    if ("layout/episode_detail_page_0".equals(tag)) {
                        return new EpisodeDetailPageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for episode_detail_page is invalid. Received: " + tag);
                }
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        // After the same tag check on the first view, this method returns null for every layout
        // id.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Any other tag gives 0.
        return "layout/episode_detail_page_0".equals(tag) ? R.layout.episode_detail_page : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
