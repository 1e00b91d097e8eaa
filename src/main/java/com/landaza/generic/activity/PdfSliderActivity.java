/*
 * Pages through PDF files passed by path in the launching intent, starting at the given position.
 * The adapter builds an ImageView for a page when the pager asks, fills it by calling render on
 * that file's first page, and removes it when the pager drops it, so a page that comes back is
 * rendered again.
 */
package com.landaza.generic.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.landaza.generic.R;

/**
 * Slides through downloaded PDF files, the first page of each, opened at the tapped one.
 */
public class PdfSliderActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_slider);

        final List<String> filePaths = getIntent().getStringArrayListExtra("Intent.filePaths");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return filePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                // Renders on the main thread each time; a null bitmap leaves the view blank.
                page.setImageBitmap(render(filePaths.get(position)));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // With no extra the first file shows.
        pager.setCurrentItem(getIntent().getIntExtra("Intent.position", 0));
    }

    /**
     * The first page on white, at twice its size in points; null when the file can't be read.
     */
    private static Bitmap render(String filePath) {
        // The resources close in reverse order, page first, then renderer, then descriptor; the
        // bitmap outlives them.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor);
             PdfRenderer.Page page = renderer.openPage(0)) {
            // Page size is in points: a 300×400 page gives a 600×800 ARGB_8888 bitmap, 4 bytes per
            // pixel.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // A new bitmap is transparent and render paints only the page's content, so white is
            // laid under it.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (IOException | RuntimeException e) {
            // Also catches unchecked errors, such as openPage(0) on a file with no pages.
            return null;
        }
    }

    @Override
    public boolean needAnimation() {
        return true;
    }
}
