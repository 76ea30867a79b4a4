package com.ixtavan.tata.library.widget.recyclerview.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A paged adapter with several row types. Each type registered with addItemType has a layout and
 * an inner holder class, built per item (by key) with the adapter as its constructor argument.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends BaseFetchLoadAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<?>> holderClasses = new SparseArray<>();
    private final Map<String, Object> holders = new HashMap<>();
    private boolean isMoreSelectPattern;

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, 0, data);
    }

    protected abstract int getViewType(T item);

    protected abstract String getItemKey(T item);

    protected void addItemType(int type, int layoutResId, Class<?> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    @Override
    protected int getDefItemViewType(int dataPosition) {
        return getViewType(mData.get(dataPosition));
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(layouts.get(viewType), parent));
    }

    /**
     * Rows are bound by subclasses, usually through getRecyclerViewHolder.
     */
    @Override
    protected void convert(K helper, T item, int position, boolean isScrolling) {
    }

    /**
     * The inner holder of this item and type, made on first use; null when the type has none.
     */
    public Object getRecyclerViewHolder(String itemKey, int viewType) {
        String key = viewType + "_" + itemKey;
        Object holder = holders.get(key);
        if (holder != null) {
            return holder;
        }
        Class<?> holderClass = holderClasses.get(viewType);
        if (holderClass == null) {
            return null;
        }
        try {
            for (Constructor<?> c : holderClass.getDeclaredConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                if (params.length == 1 && params[0].isAssignableFrom(getClass())) {
                    c.setAccessible(true);
                    holder = c.newInstance(this);
                    holders.put(key, holder);
                    return holder;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean getIsMoreSelectPattern() {
        return isMoreSelectPattern;
    }

    public void setIsMoreSelectPattern(boolean moreSelectPattern) {
        isMoreSelectPattern = moreSelectPattern;
    }
}
