/*
 * Supplies sticky section headers for an order list built with FastAdapter. Rows are grouped by
 * order number through getHeaderId. The sticky-headers library then inflates a header view and
 * binds it from the order item at a given position, showing a highlighted title, a date and an
 * optional link. The AbstractAdapter item methods report no items of their own, so this adapter
 * only adds headers over rows held by other adapters.
 */
package com.landaza.generic.fastitem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.IItem;
import com.landaza.generic.R;
import com.landaza.generic.utils.StringUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class OrderStickyHeaderAdapter extends AbstractAdapter implements StickyRecyclerHeadersAdapter {
    /**
     * The header id is the order number, so consecutive rows that share an order number share one
     * header. For example, three rows of order 1042 appear under a single header.
     */
    private static long getHeaderIdForItem(OrderFastItem item) {
        return item.getOrderNumber();
    }

    @Override
    public long getHeaderId(int position) {
        // The position is one in the full list, so the item can come from any adapter.
        IItem item = getItem(position);

        if (item instanceof OrderFastItem) {
            return getHeaderIdForItem((OrderFastItem) item);
        }
        // Any row that is not an OrderFastItem gets a negative id, which the sticky-headers
        // library treats as having no header.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // attachToRoot is false because the sticky-headers library attaches and draws the header
        // view itself.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_header, parent, false);

        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(headerView) {};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {
        TextView title = (TextView) vh.itemView.findViewById(R.id.title);
        TextView date = (TextView) vh.itemView.findViewById(R.id.date);

        IItem item = getItem(position);

        if (item instanceof OrderFastItem) {
            OrderFastItem orderItem = (OrderFastItem) item;
            // Builds the title from the raw and treated header titles plus the current search
            // string, using black as the base colour and the primary colour as the second colour.
            title.setText(StringUtils.getSpannableStringNew(vh.itemView.getContext(), orderItem.mHeaderTitle, orderItem.mHeaderTitleTreated, orderItem.getSearchString(), android.R.color.black, R.color.colorPrimary));
            date.setText(orderItem.getHeaderDate());
            // A null or empty URL leaves the header without a click listener.
            if (orderItem.getHeaderUrl() != null && !orderItem.getHeaderUrl().equals("")) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web view gets an empty title and both flags false.
                        orderItem.getButtonListener().openWebView("", orderItem.getHeaderUrl(), false, false);
                    }
                });
            }
        }
    }

    @Override
    public int getOrder() {
        return -100;
    }

    @Override
    public IItem getAdapterItem(int position) {
        return null;
    }

    @Override
    public List getAdapterItems() {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        // Reports zero rows, so FastAdapter places no rows of its own for this adapter.
        return 0;
    }

    @Override
    public int getGlobalPosition(int position) {
        return -1;
    }

    @Override
    public int getAdapterPosition(long identifier) {
        return -1;
    }

    @Override
    public int getAdapterPosition(IItem item) {
        return -1;
    }
}
