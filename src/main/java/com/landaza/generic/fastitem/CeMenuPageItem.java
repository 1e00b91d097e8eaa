/*
 * Shows one menu page entry as a FastAdapter row. The with methods store the page model and a tap
 * listener. bindView copies the icon, tint colour, title and subtitle into the holder and wires a
 * row tap. unbindView undoes that before the holder is reused for another entry. Views whose data
 * is null are set to GONE, which is why unbindView restores visibility. withCeMenuPage must be
 * called before the row is bound, because bindView reads the page without a null check.
 */
package com.landaza.generic.fastitem;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.landaza.generic.R;
import com.landaza.generic.interfaces.ButtonListener;
import com.landaza.generic.manager.EventLogManager;
import com.landaza.generic.model.CeMenuPage;

import java.util.List;

public class CeMenuPageItem extends AbstractItem<CeMenuPageItem, CeMenuPageItem.ViewHolder> {

    /**
     * One stateless factory is shared by every instance, since it only wraps an inflated view in a
     * ViewHolder.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();
    private CeMenuPage mCeMenuPage;
    private ButtonListener mButtonListener;

    /**
     * Returns this so setup calls chain. The page is read at bind time and again inside the tap
     * listener, so it must stay set for as long as the row is shown.
     */
    public CeMenuPageItem withCeMenuPage(CeMenuPage ceMenuPage) {
        mCeMenuPage = ceMenuPage;
        return this;
    }

    /**
     * Only reached when the bound page has a URL and the row is tapped, so it may be left unset
     * for rows without a URL.
     */
    public CeMenuPageItem withOnClick(ButtonListener buttonListener) {
        mButtonListener = buttonListener;
        return this;
    }

    //The unique ID for this type of item
    @Override
    public int getType() {
        return R.id.item_cemenupage_id;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.item_cemenupage;
    }

    //The logic to bind your data to the view
    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        // Icon and colour are needed together. If either is null, only the image is hidden and the
        // circle keeps its untinted background. Color.parseColor throws IllegalArgumentException
        // on a string it cannot read, such as an empty one.
        if (mCeMenuPage.getIcon() != null && mCeMenuPage.getColor() != null) {
            // SRC_ATOP keeps the drawable's shape and alpha but paints it in the page colour, so
            // "#FF0000" turns the circle solid red.
            viewHolder.circle.getBackground().setColorFilter(Color.parseColor(mCeMenuPage.getColor()), PorterDuff.Mode.SRC_ATOP);
            // Glide loads the icon asynchronously, tied to the row's context, and fades it in once
            // it arrives.
            Glide.with(viewHolder.itemView.getContext()).load(mCeMenuPage.getIcon()).crossFade().into(viewHolder.image);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        if (mCeMenuPage.getTitle() != null) viewHolder.title.setText(mCeMenuPage.getTitle());
        else viewHolder.title.setVisibility(View.GONE);

        if (mCeMenuPage.getSubTitle() != null)
            viewHolder.subtitle.setText(mCeMenuPage.getSubTitle());
        else viewHolder.subtitle.setVisibility(View.GONE);

        // No listener is set when the URL is null, so the reset in unbindView is what keeps a
        // recycled row from reacting to an earlier page's tap.
        if (mCeMenuPage.getUrl() != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is logged before the web view opens, so it is recorded even if
                    // opening fails.
                    EventLogManager.INSTANCE.logActivitiesTap(mCeMenuPage.getUrl());
                    // The page title becomes the web view title. The page's own external flag is
                    // passed on, and the third argument is always false here.
                    mButtonListener.openWebView(mCeMenuPage.getTitle(), mCeMenuPage.getUrl(), false, mCeMenuPage.isExternalLink());
                }
            });
        }
    }

    //reset the view here
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Texts are cleared so a reused holder never briefly shows the previous row's title or
        // subtitle.
        holder.title.setText(null);
        holder.subtitle.setText(null);
        // bindView only hides these, so a recycled holder shows them again for a row that has them.
        holder.image.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.VISIBLE);
        // Removes the row tap set in bindView, since the next bound page may have no URL.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this item
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView circle;
        TextView title;
        TextView subtitle;

        ViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, so repeated binds skip findViewById.
            circle = (ImageView) view.findViewById(R.id.circle);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    //The factory used for creating the viewHolder instances
    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        /**
         * Called by FastAdapter whenever it needs a new holder for this item type.
         */
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
