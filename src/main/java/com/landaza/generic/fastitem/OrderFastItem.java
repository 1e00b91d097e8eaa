package com.landaza.generic.fastitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.landaza.generic.R;
import com.landaza.generic.interfaces.ButtonListener;
import com.landaza.generic.manager.TicketDownloadManager;
import com.landaza.generic.model.Product;
import com.landaza.generic.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One product of an order: its label, highlighted by the search, and one entry per e-ticket. The
 * order's header (title, date, URL) is drawn by OrderStickyHeaderAdapter.
 */
public class OrderFastItem extends AbstractItem<OrderFastItem, OrderFastItem.ViewHolder> {

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    /**
     * The treated texts are lowercased without accents, letter for letter with the originals, as
     * the search compares them and StringUtils.getSpannableStringNew highlights them.
     */
    public String mHeaderTitle;
    public String mHeaderTitleTreated;
    public String mTitleTreated;
    private String mTitle;
    private String mSearchString = "";
    private List<String> mTickets;
    private ButtonListener mButtonListener;
    private int mOrderNumber;
    private String mHeaderDate;
    private String mHeaderUrl;

    public OrderFastItem withTitle(String title) {
        mTitle = title;
        mTitleTreated = treat(title);
        return this;
    }

    public OrderFastItem withTickets(List<String> tickets) {
        mTickets = tickets;
        return this;
    }

    public OrderFastItem withButtonListener(ButtonListener buttonListener) {
        mButtonListener = buttonListener;
        return this;
    }

    public OrderFastItem withOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
        return this;
    }

    public OrderFastItem withHeaderTitle(String headerTitle) {
        mHeaderTitle = headerTitle;
        mHeaderTitleTreated = treat(headerTitle);
        return this;
    }

    public OrderFastItem withHeaderDate(String headerDate) {
        mHeaderDate = headerDate;
        return this;
    }

    public OrderFastItem withHeaderUrl(String headerUrl) {
        mHeaderUrl = headerUrl;
        return this;
    }

    public OrderFastItem withSearchString(String searchString) {
        mSearchString = searchString;
        return this;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public String getHeaderDate() {
        return mHeaderDate;
    }

    public String getHeaderUrl() {
        return mHeaderUrl;
    }

    public ButtonListener getButtonListener() {
        return mButtonListener;
    }

    private static String treat(String text) {
        return StringUtils.removeDiacriticalMarks(text.toLowerCase());
    }

    //The unique ID for this type of item
    @Override
    public int getType() {
        return R.id.item_order_id;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.item_order;
    }

    //The logic to bind your data to the view
    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        Context context = viewHolder.itemView.getContext();
        viewHolder.title.setText(StringUtils.getSpannableStringNew(context, mTitle, mTitleTreated, mSearchString, android.R.color.black, R.color.colorPrimary));
        viewHolder.tickets.removeAllViews();
        // Every ticket opens the slider on all of this product's files, at its own position.
        final ArrayList<String> localPaths = new ArrayList<>();
        for (String url : mTickets) {
            localPaths.add(TicketDownloadManager.getLocalPathForUrl(context, url));
        }
        for (int i = 0; i < mTickets.size(); i++) {
            Button ticket = new Button(context);
            ticket.setText(Product.getEBilletName(mTickets.get(i)));
            // A ticket that is not downloaded yet stays disabled until the download redraws the list.
            ticket.setEnabled(TicketDownloadManager.isAlreadyDownloaded(context, mTickets.get(i)));
            if (ticket.isEnabled()) {
                final int position = i;
                ticket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mButtonListener.openPDF(position, localPaths);
                    }
                });
            }
            viewHolder.tickets.addView(ticket);
        }
    }

    //reset the view here
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        holder.title.setText(null);
        holder.tickets.removeAllViews();
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this item
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout tickets;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            tickets = (LinearLayout) view.findViewById(R.id.container);
        }
    }

    //The factory used for creating the viewHolder instances
    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
