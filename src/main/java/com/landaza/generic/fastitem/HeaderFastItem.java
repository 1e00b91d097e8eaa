/*
 * Shows a home page header row. A Glide image fills the top, or a plain colour view is shown when
 * there is no image. Below come a title, a content text and an optional button that opens a web
 * view. The with methods must supply the header before bindView runs, and the listener before the
 * button is tapped. unbindView clears the image, the texts and the button's listener so a reused
 * holder starts empty.
 */
package com.landaza.generic.fastitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.landaza.generic.R;
import com.landaza.generic.interfaces.ButtonListener;
import com.landaza.generic.manager.EventLogManager;
import com.landaza.generic.model.HomePageHeader;

import java.util.List;

public class HeaderFastItem extends AbstractItem<HeaderFastItem, HeaderFastItem.ViewHolder> {

    private HomePageHeader mHeader;
    private ButtonListener mButtonListener;
    /**
     * Shared by all header items. It holds no state and only wraps the inflated view.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    /**
     * Returns this so calls chain. The header is read in bindView and again when the button is
     * tapped.
     */
    public HeaderFastItem withHomePageHeader(HomePageHeader header) {
        mHeader = header;
        return this;
    }

    public HeaderFastItem withOnClick(ButtonListener buttonListener) {
        mButtonListener = buttonListener;
        return this;
    }

    //The unique ID for this type of item
    @Override
    public int getType() {
        return R.id.item_header_id;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.item_header;
    }

    //The logic to bind your data to the view
    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // With an image URL, Glide center-crops it into the image view. Without one, the colour
        // view is made visible instead, and the image view is left as it is.
        if (mHeader.getImage() != null) {
            Glide.with(viewHolder.itemView.getContext()).load(mHeader.getImage()).centerCrop().crossFade().into(viewHolder.image);
        } else {
            viewHolder.colorView.setVisibility(View.VISIBLE);
        }
        // Null title or content hides that text view rather than showing an empty line.
        if (mHeader.getTitle() != null) viewHolder.title.setText(mHeader.getTitle());
        else viewHolder.title.setVisibility(View.GONE);
        if (mHeader.getContent() != null) viewHolder.content.setText(mHeader.getContent());
        else viewHolder.content.setVisibility(View.GONE);
        // The button needs both a link and a title. For example, a link with a null title hides
        // the button, so it is never shown without a label.
        if (mHeader.getButtonLink() != null && mHeader.getButtonTitle() != null) {
            viewHolder.button.setText(mHeader.getButtonTitle());
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the button tap before the web view opens.
                    EventLogManager.INSTANCE.logNewsHeaderButtonTap();
                    // The header title, not the button title, becomes the web view title, and both
                    // flags are false.
                    mButtonListener.openWebView(mHeader.getTitle(), mHeader.getButtonLink(), false, false);
                }
            });
        } else {
            viewHolder.button.setVisibility(View.GONE);
        }
    }

    //reset the view here
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Clears the previous bitmap so an old header image does not show while a new one loads.
        holder.image.setImageBitmap(null);
        holder.title.setText(null);
        holder.content.setText(null);
        holder.button.setText(null);
        // Removes the click handler so a reused holder whose next header has no button does not
        // open the old link.
        holder.button.setOnClickListener(null);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this item
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View colorView;
        TextView title;
        TextView content;
        Button button;

        ViewHolder(View view) {
            super(view);
            // Kept as a plain View because bindView only toggles its visibility.
            colorView = view.findViewById(R.id.color_view);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text);
            content = (TextView) view.findViewById(R.id.content);
            // The cast requires the layout's button id to be a Button.
            button = (Button) view.findViewById(R.id.button);
        }
    }

    //The factory used for creating the viewHolder instances
    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        /**
         * Called by FastAdapter each time a new holder is needed for this layout.
         */
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
