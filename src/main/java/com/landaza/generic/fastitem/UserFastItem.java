/*
 * Shows a titled account block in a FastAdapter list, filled with a variable number of label/value
 * rows. Each bind empties the holder's LinearLayout and inflates one include_user_data row for
 * every data entry whose text is not empty. The inflater, title and data come through the chained
 * with methods. The inflater must be set before binding whenever any entry has text.
 */
package com.landaza.generic.fastitem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.landaza.generic.R;
import com.landaza.generic.fragment.MonCompteFragment;
import com.landaza.generic.utils.StringUtils;

import java.util.List;

public class UserFastItem extends AbstractItem<UserFastItem, UserFastItem.ViewHolder> {
    /**
     * Shared, stateless factory that wraps each inflated item_user view in a ViewHolder.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new UserFastItem.ItemFactory();
    private String mTitle;
    private List<MonCompteFragment.Data> mData;
    /**
     * Supplied by the caller because bindView inflates child rows itself and has no other context
     * to inflate them with.
     */
    private LayoutInflater mInflater;

    public UserFastItem withInflater(LayoutInflater inflater) {
        mInflater = inflater;
        return this;
    }

    public UserFastItem withTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The list is kept as given and walked on every bind, so changes to it show up the next time
     * the row is bound.
     */
    public UserFastItem withData(List<MonCompteFragment.Data> data) {
        mData = data;
        return this;
    }

    //The unique ID for this type of item
    @Override
    public int getType() {
        return R.id.item_user_id;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.item_user;
    }

    //The logic to bind your data to the view
    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // The title is set even when null, which leaves the text view empty.
        viewHolder.title.setText(mTitle);
        if (mData != null) {
            // The rows are rebuilt on each bind, so a reused holder does not add a new set of rows
            // on top of the old one.
            viewHolder.container.removeAllViews();
            for (MonCompteFragment.Data data : mData) {
                // Entries that StringUtils.isEmpty reports as empty are skipped. For example,
                // three entries where one has no text produce two rows.
                if (!StringUtils.isEmpty(data.getText())) {
                    // Inflated without a parent, so the include's root layout attributes are not
                    // applied. addView then gives the row the container's default layout params.
                    View dataView = mInflater.inflate(R.layout.include_user_data, null);
                    ((TextView) dataView.findViewById(R.id.text)).setText(data.getText());
                    // The row's title view is only made visible when the entry has a title.
                    // Otherwise its visibility stays as the layout defines it.
                    if (data.getTitle() != null) {
                        ((TextView) dataView.findViewById(R.id.title)).setText(data.getTitle());
                        dataView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    }
                    viewHolder.container.addView(dataView);
                }
            }
        }
    }

    //reset the view here
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Only the title is cleared here, because the container's rows are removed and rebuilt at
        // the start of the next bind.
        holder.title.setText(null);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this item
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }

    //The factory used for creating the viewHolder instances
    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
