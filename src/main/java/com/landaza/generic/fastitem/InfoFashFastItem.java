/*
 * Shows an info flash card. The card holds an optional image, title, content, a button with its
 * own link, and an optional tap on the whole card. bindView sets every optional view to VISIBLE or
 * GONE in both branches, so a recycled holder always reflects the current flash whatever it showed
 * before. unbindView clears images, texts and both click listeners. There are two separate tap
 * paths, the button and the whole row, and each logs its own event before calling the shared
 * ButtonListener. withInfoFlash must be called before the row is bound.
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
import com.landaza.generic.model.InfoFlash;

import java.util.List;

public class InfoFashFastItem extends AbstractItem<InfoFashFastItem, InfoFashFastItem.ViewHolder> {

    /**
     * One stateless factory is shared by all info flash items.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();
    private InfoFlash mInfoFlash;
    private ButtonListener mButtonListener;

    /**
     * Returns this so calls chain. The flash is also read inside both click listeners, so it must
     * not be swapped while the row is visible.
     */
    public InfoFashFastItem withInfoFlash(InfoFlash infoFlash){
        this.mInfoFlash = infoFlash;
        return this;
    }

    /**
     * Used by both the button and the row tap, so it must be set whenever the flash has a button
     * link or a URL.
     */
    public InfoFashFastItem withOnClick(ButtonListener buttonListener){
        mButtonListener = buttonListener;
        return this;
    }

    //The unique ID for this type of item
    public int getType() {
        return R.id.item_infoflash_id;
    }

    //The layout to be used for this type of item
    public int getLayoutRes() {
        return R.layout.item_infoflash;
    }

    //The logic to bind your data to the view
    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        if(mInfoFlash.getImage() != null){
            // Glide center-crops the image and fades it in. The view is made visible explicitly
            // because an earlier bind of this holder may have hidden it.
            Glide.with(viewHolder.itemView.getContext()).load(mInfoFlash.getImage()).centerCrop().crossFade().into(viewHolder.image);
            viewHolder.image.setVisibility(View.VISIBLE);
        }else{
            viewHolder.image.setVisibility(View.GONE);
        }

        // Title and content follow the same rule: the text is set and shown when present, and
        // hidden when null.
        if(mInfoFlash.getTitle() != null){
            viewHolder.title.setText(mInfoFlash.getTitle());
            viewHolder.title.setVisibility(View.VISIBLE);
        }else{
            viewHolder.title.setVisibility(View.GONE);
        }

        if(mInfoFlash.getContent() != null){
            viewHolder.content.setText(mInfoFlash.getContent());
            viewHolder.content.setVisibility(View.VISIBLE);
        }else{
            viewHolder.content.setVisibility(View.GONE);
        }

        // Three values must all be present for the button to appear: getButton, the button title
        // and the button link. If any one is null, the button is hidden through one of the two
        // else branches.
        if(mInfoFlash.getButton() != null){
            if(mInfoFlash.getButtonTitle() != null && mInfoFlash.getButtonLink() != null){
                viewHolder.button.setText(mInfoFlash.getButtonTitle());
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flash title, not the button title, is logged for this tap.
                        EventLogManager.INSTANCE.logLearnMoreButtonTap(mInfoFlash.getTitle());
                        // Unlike the row tap, the button title becomes the web view title, and the
                        // link is never treated as external.
                        mButtonListener.openWebView(mInfoFlash.getButtonTitle(), mInfoFlash.getButtonLink(), false, false);
                    }
                });
                viewHolder.button.setVisibility(View.VISIBLE);
            }else{
                viewHolder.button.setVisibility(View.GONE);
            }
        }else{
            viewHolder.button.setVisibility(View.GONE);
        }

        // There is no else branch here, so a row without a URL only loses an earlier listener
        // through unbindView.
        if(mInfoFlash.getUrl() != null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogManager.INSTANCE.logFlashInfoTap(mInfoFlash.getUrl());
                    // The flash title and its own external flag are passed, so the listener
                    // decides how to open the URL.
                    mButtonListener.openWebView(mInfoFlash.getTitle(), mInfoFlash.getUrl(), false, mInfoFlash.isExternalLink());
                }
            });
        }
    }

    //reset the view here
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Clears the previous bitmap so a card without an image does not keep an old one while
        // hidden.
        holder.image.setImageBitmap(null);
        holder.title.setText(null);
        holder.content.setText(null);
        holder.button.setText(null);
        // Both listeners are removed so the next flash bound to this holder gets only the taps it
        // defines.
        holder.button.setOnClickListener(null);
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this item
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView externalUrlArrow;
        private ImageView image;
        private TextView title;
        private TextView content;
        private Button button;
        private View selectableContainer;

        ViewHolder(View view) {
            super(view);
            externalUrlArrow = (ImageView) view.findViewById(R.id.external_url_arrow);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text);
            content = (TextView) view.findViewById(R.id.content);
            button = (Button) view.findViewById(R.id.button);
            selectableContainer = view.findViewById(R.id.selectable_container);
        }
    }

    //The factory used for creating the viewHolder instances
    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            // Creates the holder whose views bindView reads.
            return new ViewHolder(v);
        }
    }
}
